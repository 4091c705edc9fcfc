/*
 * Robolectric tests of the student's profile editor, run against the local backend with the
 * student logged in. Field edits go through one input dialog per row. The tests check that the
 * edits reach the backend's user 1, show up in a newly loaded editor, and appear in the personal
 * centre of the main screen. The avatar tests walk the album pick and crop results by hand through
 * pickAvatar, then compare the file saved under dcim/avatar with the bytes the backend serves at
 * the profile's photo URL. They also cover an empty crop and an upload after the first profile
 * load has failed.
 */
package com.melmevia.demands;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMoreSTU;
import com.melmevia.ui.ActivityMain;
import com.melmevia.pojo.StudentInfoVo;
import com.melmevia.ui.EditPersonInfoSTUActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.UrlUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the pending main-looper tasks, then moves the looper clock forward by ms so that
	 * delayed posts also run.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Types into the screen's input dialog for one row and confirms it. */
	private static void editRow(EditPersonInfoSTUActivity edit, int row, int label, String value) {
		edit.findViewById(row).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.iid_et)).setText(value);
		input.findViewById(R.id.iid_certain).performClick();
		waitFor(() -> value.equals(text(edit, label)));
	}

	private static EditPersonInfoSTUActivity openEditor() {
		EditPersonInfoSTUActivity edit = Robolectric.buildActivity(EditPersonInfoSTUActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditPersonInfoSTUActivity.class)).setup().get();
		// The username shows "未填写" until the profile request answers, so a different text means
		// the fields are loaded.
		waitFor(() -> !"未填写".equals(text(edit, R.id.edittext_username)));
		return edit;
	}

	@Test
	public void editedFieldsAreSavedShownAfterReloadAndInTheCentre() {
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		main.findViewById(R.id.layout_bottom_groups4).performClick();
		// The tab switch needs time on the main looper to run before the centre's views exist,
		// hence the second of idle time before the wait.
		idleFor(1000);
		waitFor(() -> main.findViewById(R.id.studentcenter_name) != null
				&& "李明".equals(text(main, R.id.studentcenter_name)));
		main.findViewById(R.id.fm_personinfo).performClick();
		Intent toEdit = shadowOf(main).getNextStartedActivity();
		assertEquals(EditPersonInfoSTUActivity.class.getName(), toEdit.getComponent().getClassName());

		EditPersonInfoSTUActivity edit = Robolectric.buildActivity(EditPersonInfoSTUActivity.class, toEdit).setup().get();
		waitFor(() -> "李明".equals(text(edit, R.id.edittext_username)));
		assertEquals("小明", text(edit, R.id.edittext_nickname));

		editRow(edit, R.id.pi_name_ll, R.id.edittext_username, "李晓明");
		editRow(edit, R.id.pi_nickname_ll, R.id.edittext_nickname, "明明");
		editRow(edit, R.id.pi_school_ll, R.id.edittext_schoolname, "南山中学");
		editRow(edit, R.id.pi_signature_ll, R.id.edittext_signature, "天天向上");
		edit.findViewById(R.id.pi_sex_ll).performClick();
		// The second item of the sex dialog sets "女".
		ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_item2).performClick();
		waitFor(() -> "女".equals(text(edit, R.id.spinner_sex)));

		// Each field was saved to the backend as it was confirmed; there is no separate save step.
		User me = Backend.store().user(1);
		assertEquals("李晓明", me.Name);
		assertEquals("明明", me.Alias);
		assertEquals("南山中学", me.SchoolName);
		assertEquals("天天向上", me.Signature);
		assertEquals("女", me.Sex);

		// A second editor loads the profile again from the backend, so these values come from the
		// server and not from the first screen.
		EditPersonInfoSTUActivity reloaded = openEditor();
		assertEquals("李晓明", text(reloaded, R.id.edittext_username));
		assertEquals("明明", text(reloaded, R.id.edittext_nickname));
		assertEquals("南山中学", text(reloaded, R.id.edittext_schoolname));
		assertEquals("天天向上", text(reloaded, R.id.edittext_signature));
		assertEquals("女", text(reloaded, R.id.spinner_sex));

		// After the back button, the main screen refreshes the centre; the fragment must still be
		// the student's centre afterwards.
		edit.findViewById(R.id.left_btn).performClick();
		assertTrue(edit.isFinishing());
		idleFor(400);
		waitFor(() -> "天天向上".equals(text(main, R.id.studentcenter_signature)));
		assertEquals("李晓明", text(main, R.id.studentcenter_name));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMoreSTU);
	}

	/** Picks from the album, then hands the crop's result back as the crop app would. */
	private static void pickAvatar(EditPersonInfoSTUActivity edit, File png, Parcelable cropped) {
		edit.findViewById(R.id.pi_head_rl).performClick();
		// Item 1 of the dialog is the album choice; the pick Intent asserted next confirms it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is asked to work on the exact file the album returned.
		assertEquals(Uri.fromFile(png), crop.intent.getData());
		// The cropped image travels as the "data" extra; passing null models a crop that returned
		// no image.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static File writePng() throws Exception {
		// An 8×8 RGB image with one coloured pixel, written with ImageIO on the JVM, so the file
		// is a valid PNG.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		img.setRGB(2, 2, 0x22c1e3);
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png");
		ImageIO.write(img, "png", png);
		return png;
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** MyPhoto of the profile, as GetStudentInfo hands it to the app. */
	private static String profilePhoto() {
		HttpClientUtil hcu = new HttpClientUtil(UrlUtil.GetStudentInfoURL(null), HttpClientUtil.METHOD_GET);
		hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
		hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
		String json = hcu.syncConnectNew(null).getResponseString();
		return JsonUtils.getGson().fromJson(json, StudentInfoVo.class).getData().getMyPhoto();
	}

	private static File savedAvatar() {
		// Expects exactly one file in the folder. listFiles returns null when the folder does not
		// exist, and the length check then throws.
		File[] files = new File(Environment.getExternalStorageDirectory(), "dcim/avatar").listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void avatarIsUploadedAndServedAtTheProfileUrl() throws Exception {
		EditPersonInfoSTUActivity edit = openEditor();
		File png = writePng();
		Bitmap cropped = BitmapFactory.decodeFile(png.getPath());
		pickAvatar(edit, png, cropped);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// The file saved on the device is what was sent; it is compared byte for byte with what
		// the backend serves.
		byte[] sent = Files.readAllBytes(savedAvatar().toPath());
		assertTrue(sent.length > 0);
		String photo = Backend.store().user(1).MyPhoto;
		// The backend stores the photo as a path under /upload/ ending in .png.
		assertTrue(photo, photo.startsWith("/upload/") && photo.endsWith(".png"));
		String url = profilePhoto();
		assertTrue(url, url.endsWith(photo));
		assertArrayEquals(sent, get(url));
	}

	@Test
	public void anEmptyCropIsNotUploaded() throws Exception {
		EditPersonInfoSTUActivity edit = openEditor();
		String before = Backend.store().user(1).MyPhoto;
		pickAvatar(edit, writePng(), null);
		waitFor(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
		// With no image, the saved file is empty, and nothing is uploaded or changed on the user.
		assertEquals(0, savedAvatar().length());
		assertEquals(before, Backend.store().user(1).MyPhoto);
		assertTrue(Backend.store().uploads.isEmpty());
	}

	@Test
	public void afterAFailedLoadTheAvatarStillUploads() throws Exception {
		ActivityController<EditPersonInfoSTUActivity> c = Robolectric.buildActivity(EditPersonInfoSTUActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditPersonInfoSTUActivity.class));
		// setup runs with the network cut, so the first profile load fails.
		TestSupport.offline(() -> c.setup());
		assertEquals("请求失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		EditPersonInfoSTUActivity edit = c.get();

		File png = writePng();
		// Once the network is back, the avatar still uploads, although the profile never loaded on
		// this screen.
		pickAvatar(edit, png, BitmapFactory.decodeFile(png.getPath()));
		waitFor(() -> Backend.store().user(1).MyPhoto.startsWith("/upload/")
				&& "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
