package com.melmevia.util;

import com.google.gson.Gson;

/**
 * The shared Gson: plain settings, JSON keys equal to field names.
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}
}
