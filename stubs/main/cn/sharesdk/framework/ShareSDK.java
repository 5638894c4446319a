package cn.sharesdk.framework;

import android.util.Log;

/** Stand-in for the framework's entry point: only its API event log. */
public class ShareSDK {
	public static void logApiEvent(String api, int platformId) {
		Log.i("ShareSDK", "api " + api + " of platform " + platformId);
	}
}
