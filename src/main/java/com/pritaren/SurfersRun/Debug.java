/*
 * Wraps android.util.Log at info, warning and error levels under one fixed tag, and holds string
 * key constants.
 */
package com.pritaren.SurfersRun;

import android.util.Log;

public class Debug {
	/**
	 * Every message from the three methods is logged under this tag.
	 */
	public static final String TAG = "Unity android";
	public static final String TitleKey = "GameTitle";
	public static final String PhysicalKey = "PowerStrength";
	public static final String PowerStrengthPs = "PowerStrengthPs";
	public static final String LeaveGameForLongTimeKey = "LeaveGameForLongTimeKey";
	public static final String LeaveGameForOneDayKey = "LeaveGameForOneDayKey";

	public static void Log(String msg) {
		Log.i(TAG, msg);
	}

	public static void Warning(String msg) {
		Log.w(TAG, msg);
	}

	public static void Error(String msg) {
		Log.e(TAG, msg);
	}
}
