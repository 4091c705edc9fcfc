package com.melmevia.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.ActivityMain;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Calls to the stand-in for what other users do, and small lookups on the tab host. */
final class Tabs {

	/** Activities started by the running test, destroyed after it so that they leave the bus. */
	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	private Tabs() {
	}

	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		STARTED.add(c);
		return c;
	}

	/** Starts the activity that the last startActivity of from asked for. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent).get();
	}

	static void destroyAll() {
		for (int i = STARTED.size() - 1; i >= 0; i--) {
			try {
				STARTED.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the test
			}
		}
		STARTED.clear();
	}

	/** POSTs to the stand-in; kv = name, value, ...; returns the answer. */
	static JSONObject call(String path, String... kv) {
		HttpClientUtil hcu = new HttpClientUtil(UrlUtil.BASE_URL_NEW + path, HttpClientUtil.METHOD_POST);
		for (int i = 0; i < kv.length; i += 2) {
			hcu.addParam(kv[i], kv[i + 1]);
		}
		try {
			return new JSONObject(hcu.syncConnectNew(null).getResponseString());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in without touching the app's stored session; returns {UserId, token}. */
	static String[] session(String phone) {
		JSONObject r = call("/api/Register/PostLogin", "telno", phone, "password", "123456");
		return new String[] {r.optString("UserId"), r.optString("Token")};
	}

	/** A teacher invites the student: an offer and a type-1 message to the student. */
	static long invite(String teacherPhone, int studentId) {
		String[] t = session(teacherPhone);
		return call("/api/Message/SendMessage", "UserId", t[0], "token", t[1], "ContactId", String.valueOf(studentId),
				"SendMessage", "邀请您试听").optJSONObject("Data").optLong("OfferId");
	}

	/** The tab fragment added last (each tab's fragment is added on its first visit). */
	static Fragment lastTab(ActivityMain main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
