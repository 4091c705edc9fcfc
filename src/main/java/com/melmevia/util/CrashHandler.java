/*
 * The crash is logged with the thread name and full stack trace through LogUtil, then passed on to
 * the default handler that existed when this object was built.
 */
package com.melmevia.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * This is captured at construction, so build the handler before installing it; when it is
	 * null, the crash is only logged.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public CrashHandler(Context context) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		LogUtil.e("crash in " + thread.getName() + ": " + Log.getStackTraceString(e));
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
