/*
 * Wraps the Renren OAuth and REST endpoints behind one shared instance that holds the API key,
 * secret, access token and optional scope list. Authorization either builds a WAP authorize URL or
 * configures an SSO processor from the same scopes, and the web path checks both keys before it
 * starts. The data methods attach the token as a Bearer header, send a GET or POST through
 * SSDKNetworkHelper, and turn a non-empty JSON reply into a HashMap with Hashon, returning null
 * for an empty or missing reply. setKeys and setAccessToken must run before the calls that read
 * those fields.
 */
package cn.sharesdk.renren;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.SSOAuthorizeActivity;
import cn.sharesdk.framework.authorize.SSOListener;
import cn.sharesdk.framework.authorize.WebAuthorizeActivity;
import cn.sharesdk.framework.f;
import cn.sharesdk.framework.network.SSDKNetworkHelper;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 人人网网API**/ 
@SuppressWarnings("unchecked")
public class RenrenApi extends f {
	/**
	 * Created on the first getInstance call and then returned on every later call, so the Platform
	 * passed on later calls is not used.
	 */
	private static RenrenApi instance;
	/**
	 * Used by both getAuthorizeUrl and getSSOProcessor whenever setScopes has not supplied an
	 * array.
	 */
	private static final String[] DEFAULT_SCOPES = new String[] {
		"read_user_blog", "read_user_photo", "read_user_status", "read_user_album", "read_user_comment",
		"read_user_share", "read_user_feed", "publish_blog", "publish_share", "send_notification",
		"photo_upload", "status_update", "create_album", "publish_comment", "publish_feed"
	};

	/**
	 * Stays null until setAccessToken; string concatenation then turns the header into "Bearer
	 * null".
	 */
	private String accessToken;
	private String apiKey;
	private String secretKey;
	private SSDKNetworkHelper networkHelper;
	/**
	 * Null means DEFAULT_SCOPES. An empty array is kept as it is and yields an empty scope value.
	 */
	private String[] scopes;

	public static RenrenApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new RenrenApi(platform);
		}
		return instance;
	}

	private RenrenApi(Platform platform) {
		super(platform);
		networkHelper = SSDKNetworkHelper.getInstance();
	}

	public void setKeys(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	/**
	 * Only null counts as missing, so an empty key passes this check.
	 */
	public void validateKeys()  throws Throwable{
		if (this.apiKey == null) {
			throw new NullPointerException("apiKey is null");
		}
		if (this.secretKey == null) {
			throw new NullPointerException("secretKey is null");
		}
	}

	/** 设置授权作用域 */
	public void setScopes(String[] scopes) {
		this.scopes = scopes;
	}

	/**
	 * 返回用于授权的Url
	 */
	public String getAuthorizeUrl() {
		// The path and query are built relative to the graph host, and the host is prefixed on
		// return. Values are appended as they are, with no encoding step here.
		StringBuilder sb = new StringBuilder();
		sb.append("/oauth/v2/wap/authorize").append('?');
		sb.append("client_id=").append(apiKey).append('&');
		sb.append("redirect_uri=").append(getRedirectUri()).append('&');
		sb.append("response_type=").append("token").append('&');
		sb.append("display=").append("touch").append('&');

		sb.append("scope=");
		String[] scopes = this.scopes;
		if (scopes == null) {
			scopes = DEFAULT_SCOPES;
		}
		// Scopes are joined with commas, e.g. {"a","b"} gives scope=a,b; getSSOProcessor joins the
		// same list with spaces instead.
		for(int i = 0; i<scopes.length; i++ ){
			if (i > 0) {
				sb.append(',');
			}
			sb.append(scopes[i]);
		}
		ShareSDK.logApiEvent("/oauth/v2/wap/authorize", b());
		return "https://graph.renren.com" + sb.toString();
	}

	/** 人人网用于重定向的Url总是固定的 */
	public String getRedirectUri() {
		return "http://graph.renren.com/oauth/login_success.html";
	}

	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(WebAuthorizeActivity webAct) {
		return new RenrenWebAuthorizer(webAct);
	}

	public cn.sharesdk.framework.authorize.c getSSOProcessor(SSOAuthorizeActivity ssoAct) {
		RenrenSSOAuthorizer authorizer = new RenrenSSOAuthorizer(ssoAct);
		authorizer.setClientId(apiKey);
		String[] scopes = this.scopes;
		if (scopes == null) {
			scopes = DEFAULT_SCOPES;
		}
		// Joins scopes with single spaces, e.g. {"a","b"} gives "a b"; i only marks whether a
		// separator is needed before the next scope.
		StringBuilder scopeField = new StringBuilder();
		int i = 0;
		for (String scope : scopes) {
			if (i > 0) {
				scopeField.append(' ');
			}
			scopeField.append(scope);
			++i;
		}
		authorizer.setScope(scopeField.toString());
		return authorizer;
	}

	/**
	 * When webAuthOnly is true, startAuthorize runs directly. Otherwise keys are validated only if
	 * the SSO attempt fails and falls back to the web flow with the same listener.
	 */
	public void authorize(final AuthorizeListener listener, boolean webAuthOnly) {
		if (webAuthOnly) {
			startAuthorize(listener);
		} else {
			// 先尝试SSO授权，失败时改用网页授权
			a(new SSOListener() {
				
				public void onFailed(Throwable t) {
					// The SSO failure is only logged; the listener receives the outcome of the web
					// flow instead of this error.
					SSDKLog.b().a(t);
					startAuthorize(listener);
				}
				
				public void onComplete(Bundle values) {
					listener.onComplete(values);
				}
				
				public void onCancel() {
					listener.onCancel();
				}
			});
		}
	}

	/**
	 * A missing key is reported through onError only when listener is not null, and the page is
	 * not opened.
	 */
	private void startAuthorize(AuthorizeListener listener) {
		// On a missing key the flow stops here, so b(listener) is reached only when both keys are
		// non-null.
		try {
			validateKeys();
		} catch(Throwable throwable){
			if (listener != null){
				listener.onError(throwable);
			}
			return;
		}
		b(listener);
	}


	/** 获取用户信息接口 */
	public HashMap<String, Object> getUserInfo(String userId)  throws Throwable {
		// The token goes into both the Authorization header and the access_token query parameter.
		// Network exceptions propagate to the caller, and an empty or null body returns null
		// rather than an empty map.
		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		rawParams.add(new KVPair<String>("access_token", accessToken));
		rawParams.add(new KVPair<String>("userId", userId));
		String apiName = "/v2/user/get";
		String url = "https://api.renren.com" + apiName;
		String res = networkHelper.httpGet(url, rawParams, headList, null, apiName, b());
		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(res);
		}
		return null;
	}

	/** 获取用户好友列表 */
	public HashMap<String, Object> getFriendList(int pageSize, int pageNum, String userId)  throws Throwable {
		// userId必须是数字
		try{
			// If ResHelper.parseLong throws for userId, the method returns null without sending a
			// request. The parsed value itself is discarded.
			ResHelper.parseLong(userId);
		} catch(Throwable t){
			return null;
		}
		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		rawParams.add(new KVPair<String>("access_token", accessToken));
		rawParams.add(new KVPair<String>("userId", userId));
		// pageSize and pageNum are sent exactly as given; no range check happens here.
		rawParams.add(new KVPair<String>("pageSize", String.valueOf(pageSize)));
		rawParams.add(new KVPair<String>("pageNumber", String.valueOf(pageNum)));
		String apiName = "/v2/user/friend/list";
		String url = "https://api.renren.com" + apiName;
		String res = networkHelper.httpGet(url, rawParams, headList, null, apiName, b());
		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(res);
		}
		return null;
	}

	/** 发送Feed信息 */
	public HashMap<String, Object> publishFeed(String message, String name, String imageUrl,
			String summary, String url)  throws Throwable {
		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		// message, title, description and targetUrl are added unconditionally, even when null.
		// Only imageUrl is optional and is dropped when null or empty.
		rawParams.add(new KVPair<String>("message", message));
		rawParams.add(new KVPair<String>("title", name));
		rawParams.add(new KVPair<String>("description", summary));
		rawParams.add(new KVPair<String>("targetUrl", url));
		if (!TextUtils.isEmpty(imageUrl)) {
			rawParams.add(new KVPair<String>("imageUrl", imageUrl));
		}
		String apiName = "/v2/feed/put";
		String requestUrl = "https://api.renren.com" + apiName;
		// A POST with a null file pair; unlike the user queries, the token travels only in the
		// header.
		String res = networkHelper.httpPost(requestUrl, rawParams, null, headList, apiName, b());
		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(res);
		}
		return null;
	}

	/** 发送状态 */
	public HashMap<String, Object> publishStatus(String status)  throws Throwable {
		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		rawParams.add(new KVPair<String>("content", status));
		String apiName = "/v2/status/put";
		String url = "https://api.renren.com" + apiName;
		String res = networkHelper.httpPost(url, rawParams, null, headList, apiName, b());
		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(res);
		}
		return null;
	}

	/**上传图片*/
	public HashMap<String, Object> uploadPhoto(String caption, String filePath)  throws Throwable {
		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		// An empty caption is left out rather than sent as an empty description.
		if(!TextUtils.isEmpty(caption)){
			rawParams.add(new KVPair<String>("description", caption));
		}
		// The local path is passed as the file pair of httpPost under the key "file", separate
		// from the ordinary parameters.
		KVPair<String> pair = new KVPair<String>("file", filePath);
		String apiName = "/v2/photo/upload";
		String url = "https://api.renren.com" + apiName;
		String res = networkHelper.httpPost(url, rawParams, pair, headList, apiName, b());
		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(res);
		}
		return null;
	}

	/**分享链接*/
	public HashMap<String, Object> shareUrl(String comment, String url)  throws Throwable {
		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		// url is sent on every call, while comment is sent only when it is non-empty.
		rawParams.add(new KVPair<String>("url", url));
		if (!TextUtils.isEmpty(comment)) {
			rawParams.add(new KVPair<String>("comment", comment));
		}
		String apiName = "/v2/share/url/put";
		String requestUrl = "https://api.renren.com" + apiName;
		String res = networkHelper.httpPost(requestUrl, rawParams, null, headList, apiName, b());
		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			return hashon.fromJson(res);
		}
		return null;
	}


	/**
	 * Uses the token passed as the argument, not the stored field. Network errors are logged and
	 * swallowed, and an empty or failed reply comes back as "{}", so the result is never null or
	 * empty.
	 */
	public String getSessionKey(String accessToken) {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new  KVPair<String>("oauth_token", accessToken));
		String res = null;
		try {
			String apiName = "/renren_api/session_key";
			String url = "https://graph.renren.com" + apiName;
			res = networkHelper.httpPost(url, params, apiName, b());
		} catch (Throwable t) {
			SSDKLog.b().a(t);
		}
		return res != null && res.length() > 0 ? res : "{}";
	}

	/**
	 * A null httpMethod returns null at once. The method name is upper-cased and matched against
	 * GET and POST; any other name sends nothing and returns null. Parameter values go through
	 * String.valueOf, so a null value is sent as "null".
	 */
	public HashMap<String, Object> request(String url, String httpMethod, HashMap<String, Object> params, HashMap<String, String> files){
		HashMap<String, Object> resMap = null;
		if (httpMethod == null) {
			return resMap;
		}

		ArrayList<KVPair<String>> headList = new ArrayList<KVPair<String>>();
		headList.add(new KVPair<String>("Authorization", "Bearer " + accessToken));

		ArrayList<KVPair<String>> rawParams = new ArrayList<KVPair<String>>();
		if (params != null && params.size() > 0) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				rawParams.add(new KVPair<String>(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}

		// 只上传最后一个文件
		KVPair<String> filesParams = null;
		// Each entry overwrites filesParams, and HashMap iteration order is unspecified, so with
		// several files it is not fixed which one is sent. A GET ignores files entirely.
		if (files != null && files.size() > 0) {
			for (Map.Entry<String, String> entry : files.entrySet()) {
				filesParams = new KVPair<String>(entry.getKey(), entry.getValue());
			}
		}

		String res = null;
		NetworkHelper.NetworkTimeOut networkTimeOut = null;
		try {
			// Exceptions from either call are logged and leave res null, so this method returns
			// null instead of throwing.
			if ("GET".equals(httpMethod.toUpperCase())) {
				res = networkHelper.httpGet(url, rawParams, headList, networkTimeOut);
			} else if ("POST".equals(httpMethod.toUpperCase())) {
				res = networkHelper.httpPost(url, rawParams, filesParams, headList, networkTimeOut);
			}
		} catch (Throwable t) {
			SSDKLog.b().a(t);
		}

		if (res != null && res.length() > 0) {
			Hashon hashon = new Hashon();
			resMap = hashon.fromJson(res);
		}
		return resMap;
	}


}
