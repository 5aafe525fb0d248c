/*
 * Wraps android.util.Log so that debug and info lines appear only after setDebugOpen has found the
 * app debuggable, while errors are always logged.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志类：d、i 只在调试模式下输出，e 总是输出
 */
public class DodSdkLogger {

	private static boolean debugOpen = false;

	/**
	 * 应用为 debuggable 时打开调试日志
	 */
	public static void setDebugOpen(Context context) {
		// The flag is reset first, so a null context or a missing ApplicationInfo leaves debug
		// logging off.
		debugOpen = false;
		if (context != null) {
			ApplicationInfo info = context.getApplicationInfo();
			debugOpen = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}

	public static void d(String tag, String msg) {
		if (debugOpen) {
			// String.valueOf prints a null msg as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debugOpen) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
