package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the framework's Platform: a platform's id, and the host's Context. The framework
 * keeps one Context for all its platforms, so each new Platform hands its Context to every one.
 */
public class Platform {
	private static Context context;
	private final int id;

	public Platform(Context context, int id) {
		Platform.context = context;
		this.id = id;
	}

	public Context getContext() {
		return context;
	}

	public int getId() {
		return id;
	}
}
