package cn.sharesdk.framework.utils;

import android.util.Log;

/** Stand-in for the framework's log: b() gives it, a(Throwable) writes to Android's log. */
public class SSDKLog {
	private static final SSDKLog log = new SSDKLog();

	public static SSDKLog b() {
		return log;
	}

	public void a(Throwable t) {
		Log.w("ShareSDK", t);
	}
}
