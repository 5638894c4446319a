package cn.sharesdk.framework.authorize;

import android.os.Bundle;

/** Stand-in for the framework's listener of an SSO authorization. */
public interface SSOListener {
	void onComplete(Bundle values);

	void onFailed(Throwable t);

	void onCancel();
}
