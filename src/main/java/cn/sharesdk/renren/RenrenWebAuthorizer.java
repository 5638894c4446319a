package cn.sharesdk.renren;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.WebAuthorizeActivity;

/** 网页授权：页面转到重定向地址时，从#之后读出授权结果 */
public class RenrenWebAuthorizer extends cn.sharesdk.framework.authorize.b {

	public RenrenWebAuthorizer(WebAuthorizeActivity webAct) {
		super(webAct);
	}

	/**
	 * The redirect address is not loaded: its values after '#' (access_token, expires_in, scope,
	 * or error and error_description) go to the listener, and the page finishes. Any other address
	 * loads as usual.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The only RenrenApi exists already, since it made this client.
		if (!url.startsWith(RenrenApi.getInstance(null).getRedirectUri())) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		Bundle values = new Bundle();
		int start = url.indexOf('#');
		if (start > -1) {
			for (String pair : url.substring(start + 1).split("&")) {
				int split = pair.indexOf('=');
				if (split > 0) {
					values.putString(pair.substring(0, split), Uri.decode(pair.substring(split + 1)));
				}
			}
		}
		activity.finish();
		if (listener != null) {
			String error = values.getString("error");
			if (error == null) {
				listener.onComplete(values);
			} else {
				listener.onError(new Throwable(error + ": " + values.getString("error_description")));
			}
		}
		return true;
	}
}
