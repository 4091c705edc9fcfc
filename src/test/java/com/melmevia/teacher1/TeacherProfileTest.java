/*
 * Tests editing the teacher's profile: loading and saving fields, uploading a cropped avatar,
 * editing tags, and the certification screen's states and video upload. Screens are opened from
 * the intents TeacherMoreTest.openRow records. pickAvatar plays both the image picker and the crop
 * step by feeding results back through the shadow activity. Assertions read user 11 from the
 * backend store that the edits write to, and waitForWorkers lets background calls end before a
 * test acts or checks.
 */
package com.melmevia.teacher1;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.EditPersonInfoActivity;
import com.melmevia.ui.MyPersonTagActivity;
import com.melmevia.ui.PersonalAuthActivity;
import com.melmevia.view.uitableview.UITableView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** The teacher's profile: fields, avatar, tags and certification. */
@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {

	private static Store.User teacher() {
		// Looked up anew on each call, so a waitFor condition sees the store's latest values.
		return Backend.store().user(11);
	}

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13900000001", 1);
	}

	private EditPersonInfoActivity openProfile() {
		final EditPersonInfoActivity edit = Robolectric.buildActivity(EditPersonInfoActivity.class,
				TeacherMoreTest.openRow(0)).setup().get();
		// Waits for the name loaded from the backend before anything touches the form.
		waitFor(() -> "王芳".equals(((EditText) edit.findViewById(R.id.teachermodify_name)).getText().toString()));
		// The spinners send the loaded values back; those calls end before the test edits.
		TestSupport.waitForWorkers();
		return edit;
	}

	@Test
	public void profileLoadsAndEachFieldIsSaved() {
		EditPersonInfoActivity edit = openProfile();
		assertEquals("华南师范大学", ((EditText) edit.findViewById(R.id.teachermodify_gradschool)).getText().toString());
		assertEquals("8", ((EditText) edit.findViewById(R.id.teachermodify_postyear)).getText().toString());

		((EditText) edit.findViewById(R.id.teachermodify_name)).setText("王芳芳");
		((EditText) edit.findViewById(R.id.teachermodify_QQ)).setText("12345");
		((Spinner) edit.findViewById(R.id.teachermodify_educational)).setSelection(4);
		// Advances the main looper 1.2 s so that any save posted with a delay after the edits
		// runs. waitFor then polls until all three fields reach the store, with the spinner's
		// position 4 arriving as EducationId 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		waitFor(() -> "王芳芳".equals(teacher().Name) && "12345".equals(teacher().QQ) && teacher().EducationId == 4);
	}

	/** Picks from the album, then hands the crop's result back as the crop app would. */
	private static void pickAvatar(EditPersonInfoActivity edit, Parcelable cropped) {
		edit.findViewById(R.id.teachermodify_imghead).performClick();
		// Item 1 of the avatar dialog leads to ACTION_PICK, which is checked next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked content URI makes the screen start the crop action, whose result carries the
		// cropped image, or null, in the data extra.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void avatarFromTheAlbumIsUploaded() throws Exception {
		EditPersonInfoActivity edit = openProfile();
		// Passes a 150 by 150 bitmap as the crop result; once it is uploaded, MyPhoto points to an
		// upload path and the success toast follows.
		pickAvatar(edit, Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		waitFor(() -> teacher().MyPhoto.startsWith("/upload/"));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCropThatCannotBeSavedIsNotUploaded() throws Exception {
		EditPersonInfoActivity edit = openProfile();
		pickAvatar(edit, null);
		// With no image in the crop result the toast appears at once. It is still the latest toast
		// after the workers end, so no upload toast followed and MyPhoto keeps its old path.
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		TestSupport.waitForWorkers();
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("/img/11.png", teacher().MyPhoto);
	}

	@Test
	public void afterAFailedLoadNoDefaultsAreSavedAndTheAvatarStillUploads() throws Exception {
		Intent toEdit = TeacherMoreTest.openRow(0);
		// Lets the background work started by opening the teacher centre end before the backend
		// goes offline.
		TestSupport.waitForWorkers();
		ActivityController<EditPersonInfoActivity> c = Robolectric.buildActivity(EditPersonInfoActivity.class, toEdit);
		// Only onCreate runs offline, so the profile load fails with this toast; the later
		// lifecycle steps run with the backend back.
		TestSupport.offline(() -> c.create());
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());

		EditPersonInfoActivity edit = c.start().resume().visible().get();
		TestSupport.waitForWorkers();
		// Once the screen's work ends, the stored sex, education and rank hold these values.
		assertEquals("女", teacher().Sex);
		assertEquals(5, teacher().EducationId);
		assertEquals(2, teacher().RanksId);

		pickAvatar(edit, Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		// The avatar upload still succeeds although the profile never loaded.
		waitFor(() -> teacher().MyPhoto.startsWith("/upload/") && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tagsAreSavedAndReturnedToTheProfile() {
		EditPersonInfoActivity edit = openProfile();
		edit.findViewById(R.id.teachermodify_persontag).performClick();
		IntentForResult toTags = shadowOf(edit).getNextStartedActivityForResult();
		// The tag screen is started for a result with request code 0.
		assertEquals(0, toTags.requestCode);
		final MyPersonTagActivity tags = Robolectric.buildActivity(MyPersonTagActivity.class, toTags.intent).setup().get();
		final EditText et = (EditText) tags.findViewById(R.id.et_tags);
		// The existing labels are shown joined by single spaces.
		waitFor(() -> "耐心 提分快".equals(et.getText().toString()));

		// Mixed separators, a full-width comma and two spaces, still split into three labels in
		// the store, and the screen returns RESULT_OK with them.
		et.setText("耐心，细致  幽默");
		tags.findViewById(R.id.btn_save).performClick();
		waitFor(() -> tags.isFinishing());
		assertEquals(Arrays.asList("耐心", "细致", "幽默"), teacher().LabelList);
		assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
		shadowOf(edit).receiveResult(toTags.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
		// Once the result reaches the profile, the labels show joined by single spaces.
		assertEquals("耐心 细致 幽默", ((TextView) edit.findViewById(R.id.teachermodify_persontag)).getText().toString());
	}

	@Test
	public void certificationShowsStatesAndUploadsADocument() throws Exception {
		final PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class,
				TeacherMoreTest.openRow(1)).setup().get();
		final UITableView rows = (UITableView) auth.findViewById(R.id.utv_auth);
		// Waits until row 4 shows its under-review status, which means the statuses have loaded,
		// before rows 1 and 5 are checked.
		waitFor(() -> "审核中".equals(status(rows, 4)));
		assertEquals("已认证", status(rows, 1));
		assertEquals("未认证", status(rows, 5));

		rows.getChildAt(1).performClick();
		// A row that is already certified only shows a toast.
		assertEquals("学历认证已通过", ShadowToast.getTextOfLatestToast());

		rows.getChildAt(5).performClick();
		IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
		assertEquals("video/*", pick.intent.getType());
		File video = new File(auth.getCacheDir(), "intro.mp4");
		FileOutputStream out = new FileOutputStream(video);
		// Writes a small file to the cache so the screen has a real file behind the returned URI
		// to upload.
		out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		out.close();
		shadowOf(auth).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// After the upload, the stored video status is 1 and the row reads under review.
		waitFor(() -> teacher().ConfirmVideoStatus == 1 && "审核中".equals(status(rows, 5)));
	}

	private static String status(UITableView rows, int index) {
		// Reads the subtitle text of a row, where the certification status is shown.
		return ((TextView) rows.getChildAt(index).findViewById(R.id.tv_subtitle)).getText().toString();
	}
}
