package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.SSOAuthorizeActivity;
import cn.sharesdk.framework.authorize.SSOListener;
import cn.sharesdk.framework.authorize.WebAuthorizeActivity;
import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.c;

/**
 * Stand-in for the framework's base of a platform's API: it opens the platform's SSO processor and
 * its authorization page over the host's Context.
 */
public abstract class f {
	private final Platform platform;

	public f(Platform platform) {
		this.platform = platform;
	}

	/** The platform's id. */
	protected int b() {
		return platform.getId();
	}

	/** Starts SSO authorization with the platform's processor. */
	protected void a(SSOListener listener) {
		c processor = getSSOProcessor(new SSOAuthorizeActivity(platform.getContext()));
		processor.a(listener);
		processor.a();
	}

	/** Opens the authorization page with the platform's web view client. */
	protected void b(AuthorizeListener listener) {
		WebAuthorizeActivity page = new WebAuthorizeActivity(platform.getContext(), listener);
		page.show(getAuthorizeWebviewClient(page), getAuthorizeUrl());
	}

	public abstract String getAuthorizeUrl();

	public abstract String getRedirectUri();

	public abstract b getAuthorizeWebviewClient(WebAuthorizeActivity webAct);

	public abstract c getSSOProcessor(SSOAuthorizeActivity ssoAct);
}
