/*
 * Each call fetches the default SharedPreferences through MainApplication.mContext, so that field
 * must be set before first use. Writes go through commit, which stores to disk before returning.
 */
package com.melmevia.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melmevia.ui.MainApplication;

/**
 * Keys and values in the app's default SharedPreferences, which other code also reads directly.
 */
public class SharedPreferencesUtils {

	private static final SharedPreferencesUtils instance = new SharedPreferencesUtils();

	public static SharedPreferencesUtils getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MainApplication.mContext);
	}

	public String getStringValByKey(String key, String def) {
		return prefs().getString(key, def);
	}

	public void setStringValByKey(String key, String value) {
		// commit blocks the calling thread until the value is written, and its boolean result is
		// not checked.
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * Returns def when the key is missing; a key stored with another type makes getInt throw
	 * ClassCastException.
	 */
	public int getIntValByKey(String key, int def) {
		return prefs().getInt(key, def);
	}

	public void setIntValByKey(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public void setBooleanValByKey(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
