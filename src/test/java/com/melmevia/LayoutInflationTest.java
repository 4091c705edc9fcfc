/*
 * Uses reflection on the generated R.layout fields to get every layout id. Each one is inflated
 * with a throwaway FrameLayout as parent but not attached, so the parent's LayoutParams apply and
 * nothing is added to it. Any RuntimeException during inflation is rethrown as an AssertionError
 * that names the failing layout.
 */
package com.melmevia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melmevia.exclusiveteacher.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout in R.layout, so a missing view class or a bad attribute fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout parent = new FrameLayout(context);
		Field[] layouts = R.layout.class.getFields();
		// Guards against an empty R.layout, which would let the loop pass without checking
		// anything.
		assertTrue(layouts.length > 0);
		for (Field layout : layouts) {
			try {
				assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), parent, false));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + layout.getName() + " does not inflate", e);
			}
		}
	}
}
