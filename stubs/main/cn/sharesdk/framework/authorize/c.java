package cn.sharesdk.framework.authorize;

/** Stand-in for the framework's SSO processor: its page, its listener, and a() that starts it. */
public abstract class c {
	protected SSOAuthorizeActivity a;
	protected SSOListener c_2;

	public c(SSOAuthorizeActivity activity) {
		a = activity;
	}

	public void a(SSOListener listener) {
		c_2 = listener;
	}

	public abstract void a();
}
