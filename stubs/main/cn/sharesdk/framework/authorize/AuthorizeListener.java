package cn.sharesdk.framework.authorize;

import android.os.Bundle;

/** Stand-in for the framework's listener of an authorization. */
public interface AuthorizeListener {
	void onComplete(Bundle values);

	void onError(Throwable t);

	void onCancel();
}
