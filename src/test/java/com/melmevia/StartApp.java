/*
 * Follows the same guide, login and main path as LauncherTest, but it begins from the manifest's
 * launch Intent. Each next activity is built from whatever class the recorded Intent names. NATIVE
 * graphics mode and the fixed w360dp-h640dp-xhdpi qualifiers make the view drawing produce real
 * pixels at a fixed screen size for the PNGs.
 */
package com.melmevia;

import static com.melmevia.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): starts the backend stand-in, launches the manifest's
 * launcher activity under Robolectric, taps through the guide and the login with the seeded
 * student, and writes a PNG of each screen reached to target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startBackend();
		System.out.println("Backend stand-in at " + UrlUtil.BASE_URL_NEW);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// getLaunchIntentForPackage resolves the launcher activity declared in the manifest, so
		// the walk starts wherever the app itself starts.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);

		final Activity guide = start(launch);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The entry image exists only after the pager has laid out page 2, so wait before taking
		// the shot and clicking.
		waitFor(() -> guide.findViewById(R.id.guide_pages_img) != null);
		shot(guide, "1-guide");
		guide.findViewById(R.id.guide_pages_img).performClick();

		final Activity login = start(shadowOf(guide).getNextStartedActivity());
		((EditText) login.findViewById(R.id.textview_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.textview_passwd)).setText("123456");
		shot(login, "2-login");
		login.findViewById(R.id.button_login).performClick();
		// Login answers on a worker thread and finishes the screen in its main-looper update; only
		// then is the next Intent recorded.
		waitFor(() -> login.isFinishing());

		Activity main = start(shadowOf(login).getNextStartedActivity());
		// let the home tab's requests and images arrive
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// idleFor moves the fake clock so delayed main-looper work runs. The sleep gives worker
		// threads real time to finish, and the final idle runs the updates they posted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		shot(main, "3-main");
	}

	private static Activity start(Intent intent) throws Exception {
		// The class comes from the Intent's component name, so any screen the app starts can be
		// followed. asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Started " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; if the width or height were zero, createBitmap
		// would throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens under the working directory on first use. The result of mkdirs is
		// not checked because the directory may already exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}
