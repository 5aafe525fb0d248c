/*
 * Logging for the bridge layer, silent until enableLog(true). Log writes at debug level under the
 * fixed DodLog tag, while i and d use the caller's tag.
 */
package com.galrodex.utils;

import android.util.Log;

/**
 * 平台桥接层日志，enableLog(true) 后才输出
 */
public class DodLog {

	public static final String TAG = "DodLog";

	private static boolean sEnable = false;

	public static void enableLog(boolean enable) {
		sEnable = enable;
	}

	public static void Log(String msg) {
		if (sEnable) {
			// String.valueOf passes a null msg through as "null".
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (sEnable) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sEnable) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
