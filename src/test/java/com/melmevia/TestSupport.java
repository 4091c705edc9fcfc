package com.melmevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melmevia.util.UrlUtil;

import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Shared test helpers: a fresh backend stand-in, and waiting for work on other threads.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in if needed, re-seeds it and points the app at it. */
	public static void startBackend() {
		UrlUtil.BASE_URL_NEW = Backend.start();
		Backend.reset();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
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
