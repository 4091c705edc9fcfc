/*
 * Exercises the teacher's photo album: the gallery grid, the local image picker that uploads
 * chosen files, and the pager that deletes a photo and hands the remaining ids back. Each test
 * logs in, resets the gallery's static isflag and writes five image files where the picker looks.
 * It then opens the gallery and follows the intents it records to build the picker or pager by
 * hand. Results are checked both on screen and in the backend store, where albumIds lists the
 * photos of user 11.
 */
package com.melmevia.teacher1;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.ImageGridActivity;
import com.melmevia.ui.LookPhotoDetailsActivity;
import com.melmevia.ui.MyGalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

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
import backend.Store;

/** The album: the gallery, adding local images and deleting one in the pager. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAlbumTest {

	/**
	 * Decoded once and written unchanged into each of the five picker files.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		TestSupport.login("13900000001", 1);
		// isflag is static, so a value left by an earlier test would carry over; each test starts
		// with it false.
		MyGalleryActivity.isflag = false;
		// Five pictures in the folder that the picker lists.
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Five files, one more than the picker's limit of four, so that the last selection can be
		// refused.
		for (int i = 1; i <= 5; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"));
			out.write(PNG);
			out.close();
		}
	}

	/**
	 * Ids of user 11's photos in store order. The album starts with 41 and 42, so any other list
	 * shows what an upload or a delete changed.
	 */
	private static List<Long> albumIds() {
		List<Long> ids = new ArrayList<Long>();
		for (Store.Photo p : Backend.store().photos) {
			if (p.UserId == 11) {
				ids.add((long) p.Id);
			}
		}
		return ids;
	}

	/** The gallery as EditPersonInfoActivity opens it, once the album is shown (photos + add tile). */
	private static ActivityController<MyGalleryActivity> openGallery(final int tiles) {
		ActivityController<MyGalleryActivity> controller = Robolectric.buildActivity(MyGalleryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyGalleryActivity.class)).setup();
		final GridView grid = (GridView) controller.get().findViewById(R.id.release_mess_gridview);
		// The album arrives after setup returns, so this blocks until the grid's adapter has the
		// expected tile count.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
		return controller;
	}

	private static ImageGridActivity openPicker(MyGalleryActivity gallery, int addTile) {
		GridView grid = (GridView) gallery.findViewById(R.id.release_mess_gridview);
		// Clicking the add tile only records the start intent; the picker is built from that
		// intent so it gets the same extras.
		grid.performItemClick(null, addTile, addTile);
		Intent toPicker = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), toPicker.getComponent().getClassName());
		return Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
	}

	@Test
	public void pickedImagesAreUploadedAndTheGalleryReloads() {
		// Two photos plus the add tile make 3 tiles, with the add tile at position 2.
		ActivityController<MyGalleryActivity> controller = openGallery(3);
		final ImageGridActivity picker = openPicker(controller.get(), 2);
		GridView images = (GridView) picker.findViewById(R.id.gv_images);
		assertEquals(5, images.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			// Clicking all five selects the first four and refuses the fifth with the limit toast,
			// leaving the title at 4 of 4.
			images.performItemClick(null, i, i);
		}
		assertEquals("最多只能选择4张", ShadowToast.getTextOfLatestToast());
		assertEquals("选择图片(4/4)", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());

		picker.findViewById(R.id.btn_upload).performClick();
		// The upload ends by finishing the picker. The store then holds the 2 earlier photos plus
		// the 4 uploaded, 6 in all, and isflag is set.
		waitFor(() -> picker.isFinishing());
		assertEquals(6, albumIds().size());
		assertTrue(MyGalleryActivity.isflag);

		// Pausing and resuming the gallery makes it load again, so the grid shows the new photos,
		// with an uploaded path at tile 5.
		controller.pause().resume();
		final GridView grid = (GridView) controller.get().findViewById(R.id.release_mess_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 6);
		assertTrue(((String) grid.getAdapter().getItem(5)).contains("/upload/"));
	}

	@Test
	public void refusedUploadShowsTheReasonAndKeepsThePicker() {
		final ImageGridActivity picker = openPicker(openGallery(3).get(), 2);
		// Removing every token makes the backend refuse the upload with a token-timeout message,
		// which the picker shows after its failure prefix.
		Backend.store().tokens.clear();
		((GridView) picker.findViewById(R.id.gv_images)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.btn_upload).performClick();
		waitFor(() -> "上传失败：Token超时错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused upload the picker stays open, isflag stays false and the album still
		// holds only 41 and 42.
		assertFalse(picker.isFinishing());
		assertFalse(MyGalleryActivity.isflag);
		assertEquals(Arrays.asList(41L, 42L), albumIds());
	}

	@Test
	public void photoDeletedInThePagerComesBackWithCode1003() {
		MyGalleryActivity gallery = openGallery(3).get();
		final GridView grid = (GridView) gallery.findViewById(R.id.release_mess_gridview);
		// Tile 1 is the second photo, so the pager opens on it and its title reads 2/2; moving to
		// page 0 changes the title to 1/2.
		grid.performItemClick(null, 1, 1);
		IntentForResult toPager = shadowOf(gallery).getNextStartedActivityForResult();
		final LookPhotoDetailsActivity pager = Robolectric.buildActivity(LookPhotoDetailsActivity.class, toPager.intent)
				.setup().get();
		final TextView title = (TextView) pager.findViewById(R.id.tv_title);
		assertEquals("2/2", title.getText().toString());
		((ViewPager) pager.findViewById(R.id.vp_photos)).setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());

		pager.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete removes photo 41, the one shown on page 0, and the title shrinks
		// to 1/1.
		waitFor(() -> "1/1".equals(title.getText().toString()));
		assertEquals(Arrays.asList(42L), albumIds());
		// The pager sets result code 1003 along with the list of remaining ids.
		assertEquals(1003, shadowOf(pager).getResultCode());
		Intent result = shadowOf(pager).getResultIntent();
		assertEquals(Arrays.asList(42L), result.getSerializableExtra("photoidlist"));

		// Feeding that result back to the gallery leaves one photo plus the add tile, 2 tiles,
		// with photo 42 first.
		shadowOf(gallery).receiveResult(toPager.intent, 1003, result);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/img/42.png"));
	}
}
