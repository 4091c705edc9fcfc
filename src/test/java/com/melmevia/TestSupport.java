package com.melmevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmevia.Bean.LoginBean;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.UrlUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Shared test helpers: a fresh backend stand-in, and waiting for work on other threads.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the stand-in if needed, re-seeds it and points the app at it. Screens of earlier tests
	 * leave the shared bus, so that only this test's application and screens get its events.
	 */
	public static void startBackend() {
		UrlUtil.BASE_URL_NEW = Backend.start();
		Backend.reset();
		try {
			Field field = org.simple.eventbus.EventBus.class.getDeclaredField("subscribers");
			field.setAccessible(true);
			((List<?>) field.get(org.simple.eventbus.EventBus.getDefault())).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		org.simple.eventbus.EventBus.getDefault().register(RuntimeEnvironment.getApplication());
	}

	/**
	 * Logs in through the stand-in (role 1 teacher, 2 student) and stores the session as the login
	 * screen does.
	 */
	public static void login(String phone, int role) {
		HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postLoginUrl(null), HttpClientUtil.METHOD_POST);
		hcu.addParam("telno", phone);
		hcu.addParam("password", "123456");
		hcu.addParam("CurrRole", String.valueOf(role));
		X2HttpResultVo result = hcu.syncConnectNew(null);
		LoginBean bean = JsonUtils.getGson().fromJson(result.getResponseString(), LoginBean.class);
		SharedPreferencesUtils.getInstance().setStringValByKey("UserId", bean.getUserId());
		SharedPreferencesUtils.getInstance().setStringValByKey("token", bean.getToken());
		SharedPreferencesUtils.getInstance().setIntValByKey("CurrRole", bean.getCurrRole());
	}

	/** POSTs to the stand-in with the stored session; params = name, value, ...; returns the answer. */
	public static JsonObject post(String url, String... params) {
		HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
		hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
		hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
		for (int i = 0; i < params.length; i += 2) {
			hcu.addParam(params[i], params[i + 1]);
		}
		return JsonParser.parseString(hcu.syncConnectNew(null).getResponseString()).getAsJsonObject();
	}

	/**
	 * Points the app at a closed port, runs the step and waits for its server calls, then points it
	 * back at the stand-in and runs their updates.
	 */
	public static void offline(Runnable step) {
		String server = UrlUtil.BASE_URL_NEW;
		UrlUtil.BASE_URL_NEW = "http://127.0.0.1:1";
		step.run();
		waitForWorkers();
		UrlUtil.BASE_URL_NEW = server;
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until no server call of the app is still running, so their updates are done. */
	public static void waitForWorkers() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof KstThread));
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
