/*
 * Walks the first-run path end to end. The guide's last page shows the entry image, and tapping it
 * starts the login screen. Logging in with the seeded student starts ActivityMain, which shows the
 * student home fragment. Robolectric records the Intents a screen starts but does not launch them,
 * so each step builds the next activity from the Intent the previous one recorded.
 */
package com.melmevia;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentHomeSTU;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.GuidePagesActivity;
import com.melmevia.ui.LoginActivityN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void guideThenLoginReachesTheHomeTab() {
		final GuidePagesActivity guide = Robolectric.setupActivity(GuidePagesActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The entry image is looked up only after the pager has laid out its third page, so wait
		// for it before clicking.
		waitFor(() -> guide.findViewById(R.id.guide_pages_img) != null);
		guide.findViewById(R.id.guide_pages_img).performClick();
		Intent toLogin = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivityN.class.getName(), toLogin.getComponent().getClassName());

		final LoginActivityN login = Robolectric.buildActivity(LoginActivityN.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.textview_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.textview_passwd)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		// The login answer arrives on a worker thread. The screen finishes only after the update
		// runs on the main looper, which waitFor drives.
		waitFor(() -> login.isFinishing());
		Intent toMain = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), toMain.getComponent().getClassName());

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, toMain).setup().get();
		// The visible tab lives in fragment_container, and for a student it must be
		// FragmentHomeSTU.
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(home instanceof FragmentHomeSTU);
		assertTrue(home.isVisible());
	}
}
