package com.mob.tools.utils;

import android.content.Context;

/** Stand-in for the maker's resource tool: number parsing and the screen's size in pixels. */
public class ResHelper {
	public static int parseInt(String value) {
		return Integer.parseInt(value);
	}

	public static long parseLong(String value) {
		return Long.parseLong(value);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
