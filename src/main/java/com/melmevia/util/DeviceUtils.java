/*
 * Reads the device's ANDROID_ID setting and turns a null answer into an empty string, so callers
 * never get null.
 */
package com.melmevia.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
