package cn.sharesdk.framework.authorize;

import android.content.Context;

/** Stand-in for the framework's SSO page: it shows nothing and gives the host's Context. */
public class SSOAuthorizeActivity {
	private final Context context;

	public SSOAuthorizeActivity(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Nothing is shown, so nothing is left to close. */
	public void finish() {
	}
}
