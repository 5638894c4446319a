package cn.sharesdk.framework.network;

import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import java.util.ArrayList;

/** Stand-in for the framework's network helper: logs each API event, then sends the request. */
public class SSDKNetworkHelper extends NetworkHelper {
	private static SSDKNetworkHelper instance;

	public static SSDKNetworkHelper getInstance() {
		if (instance == null) {
			instance = new SSDKNetworkHelper();
		}
		return instance;
	}

	public String httpGet(String url, ArrayList<KVPair<String>> values, ArrayList<KVPair<String>> headers,
			NetworkTimeOut timeout, String apiName, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiName, platformId);
		return httpGet(url, values, headers, timeout);
	}

	public String httpPost(String url, ArrayList<KVPair<String>> values, KVPair<String> file,
			ArrayList<KVPair<String>> headers, String apiName, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiName, platformId);
		return httpPost(url, values, file, headers, null);
	}

	public String httpPost(String url, ArrayList<KVPair<String>> values, String apiName, int platformId) throws Throwable {
		return httpPost(url, values, null, null, apiName, platformId);
	}
}
