package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.webkit.WebView;

import com.mob.tools.network.NetworkHelper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the framework's authorization page, a browser in short: it loads the page on a
 * WebView with the platform's client, fetches it without following redirects itself, and hands
 * each redirect address to the client, loading it only when the client does not take it.
 */
public class WebAuthorizeActivity {
	private final Context context;
	private final AuthorizeListener listener;
	private boolean finished;

	public WebAuthorizeActivity(Context context, AuthorizeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public AuthorizeListener getListener() {
		return listener;
	}

	public void finish() {
		finished = true;
	}

	public void show(b client, String url) {
		WebView view = new WebView(context);
		view.setWebViewClient(client);
		try {
			while (url != null && !finished) {
				view.loadUrl(url);
				HttpURLConnection conn = (HttpURLConnection) new URL(NetworkHelper.address(url)).openConnection();
				conn.setInstanceFollowRedirects(false);
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				url = location == null || client.shouldOverrideUrlLoading(view, location) ? null : location;
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(t);
			}
		}
	}
}
