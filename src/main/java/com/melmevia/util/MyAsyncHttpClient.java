/*
 * One AsyncHttpClient is made at class load and shared by every caller. init only sets its timeout
 * to 30 seconds, which then applies to every request sent through it.
 */
package com.melmevia.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The shared loopj client for file uploads.
 */
public class MyAsyncHttpClient extends AsyncHttpClient {

	private static final MyAsyncHttpClient instance = new MyAsyncHttpClient();

	public static MyAsyncHttpClient getInstance() {
		return instance;
	}

	public void init(Context context) {
		setTimeout(30 * 1000);
	}
}
