/*
 * showToast shows a short toast at once. makeText only builds one, leaving the caller to pick the
 * duration and call show().
 */
package com.melmevia.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static final ToastUtil instance = new ToastUtil();

	public static ToastUtil getInstance() {
		return instance;
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
