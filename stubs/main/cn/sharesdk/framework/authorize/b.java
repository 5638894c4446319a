package cn.sharesdk.framework.authorize;

import android.webkit.WebViewClient;

/** Stand-in for the framework's web view client of an authorization page: the page and its listener. */
public class b extends WebViewClient {
	protected final WebAuthorizeActivity activity;
	protected final AuthorizeListener listener;

	public b(WebAuthorizeActivity activity) {
		this.activity = activity;
		listener = activity.getListener();
	}
}
