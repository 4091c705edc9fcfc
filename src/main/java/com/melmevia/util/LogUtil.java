/*
 * Writes error-level log lines, under the fixed app tag or a given tag. String.valueOf turns a
 * null message into the text null.
 */
package com.melmevia.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "ExclusiveTeacher";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void ee(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
