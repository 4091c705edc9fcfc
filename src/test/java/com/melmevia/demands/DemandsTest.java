/*
 * Robolectric tests for a student's demands: posting one, the refusals on missing fields, listing,
 * deleting and editing, and both list screens. Demands are made either on the post screen, with
 * pickCourse choosing in the three-column popup and pickDate using the date picker, or by
 * seedDemand, which posts straight to the backend with the logged-in user's UserId and token.
 * next, row and text chain screens and read rows: next builds the activity the last one started,
 * after checking its class. Results are checked against Backend.store().demands and the list
 * screens.
 */
package com.melmevia.demands;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.EditingNeedsActivity;
import com.melmevia.ui.MyPublishSTUListActivity;
import com.melmevia.ui.PostDemandSTUActivityN;
import com.melmevia.ui.PublishDetailStuActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.UrlUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store.Demand;

@RunWith(RobolectricTestRunner.class)
public class DemandsTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
	}

	/** A demand of the logged-in student, saved through the stand-in's own endpoint. */
	private static void seedDemand(String grade, String subject, String descript) {
		// Posts synchronously, so the demand is already stored when this returns. UserId and token
		// are read from shared preferences, with "0" used when a key is absent.
		HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getPostNewStuUrl(null), HttpClientUtil.METHOD_POST);
		hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
		hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
		hcu.addParam("GradeName", grade);
		hcu.addParam("SubjectName", subject);
		hcu.addParam("PositionMode", "1");
		hcu.addParam("Location", "南山区科技园");
		hcu.addParam("LessonDescript", descript);
		hcu.addParam("StartTime", "2030-01-01");
		hcu.addParam("EndTime", "2030-02-01");
		hcu.addParam("MinPrice", "100");
		hcu.addParam("Price", "150");
		X2HttpResultVo result = hcu.syncConnectNew(null);
		// The raw response is used as the failure message, so a refused post shows the server's
		// answer.
		assertTrue(result.getResponseString(), result.getResponseString().contains("\"result_code\":\"1\""));
	}

	/**
	 * Returns today plus daysFromNow as yyyy-MM-dd. Calendar.add carries overflow into the month
	 * and year, so adding 30 can land in the next month. Locale.ROOT keeps the digits ASCII, so
	 * the string can be compared with what the screen sends.
	 */
	private static String day(int daysFromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromNow);
		return String.format(Locale.ROOT, "%tF", c);
	}

	/** Opens the screen's date picker by a click and picks the day daysFromNow. */
	private static void pickDate(View field, int daysFromNow) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromNow);
		// Calendar months are 0-based, and updateDate takes the same 0-based month.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK button posted, so the field shows the date before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks stage, grade and subject in the screen's three-column popup. */
	private static void pickCourse(View field, int stage, int grade, int subject) {
		field.performClick();
		// The popup is tracked by the application shadow, not the activity, so the latest one is
		// taken from there.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) pop.findViewById(R.id.listview1)).performItemClick(null, stage, stage);
		((ListView) pop.findViewById(R.id.listview2)).performItemClick(null, grade, grade);
		((ListView) pop.findViewById(R.id.listview3)).performItemClick(null, subject, subject);
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fails the test if the last started activity is not cls, then runs the full lifecycle on it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static View row(ListView list, int position) {
		// Builds a new row view from the adapter instead of reading an on-screen child, so it
		// works without a layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private PostDemandSTUActivityN openPostScreen() {
		// Starts from the main screen and uses the plus button, so the post screen gets the Intent
		// that ActivityMain builds.
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		main.findViewById(R.id.imagebtn_add).performClick();
		return next(main, PostDemandSTUActivityN.class);
	}

	@Test
	public void postADemandFromThePlusButtonThenItIsListed() {
		final PostDemandSTUActivityN post = openPostScreen();
		pickCourse(post.findViewById(R.id.stu_postdemand_subject), 2, 2, 1);
		assertEquals("初中->初二->数学", ((TextView) post.findViewById(R.id.stu_postdemand_subject)).getText().toString());
		pickDate(post.findViewById(R.id.fragment_item_search_begin_date), 3);
		pickDate(post.findViewById(R.id.fragment_item_search_end_date), 30);
		((Spinner) post.findViewById(R.id.spinner_postmode)).setSelection(1);
		((Spinner) post.findViewById(R.id.spinner_sex)).setSelection(2);
		setText(post, R.id.edittext_address, "南山区科技园");
		setText(post, R.id.edittext_startprice, "100");
		setText(post, R.id.edittext_endprice, "150");
		setText(post, R.id.edittext_content, "期末冲刺");
		post.findViewById(R.id.button_submit).performClick();
		// Submitting moves on to another screen once the server accepts, and the toast is checked
		// after that.
		waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		List<Demand> demands = Backend.store().demands;
		assertEquals(1, demands.size());
		Demand d = demands.get(0);
		assertEquals(1, d.UserId);
		// The screen sends stage and grade together as GradeName and sends the subject on its own.
		assertEquals("初中->初二", d.GradeName);
		assertEquals("数学", d.SubjectName);
		assertEquals(day(3), d.StartTime);
		assertEquals(day(30), d.EndTime);
		// Spinner position 1 of the position mode is stored as PositionMode 1, and position 2 of
		// the sex spinner as "女".
		assertEquals(1, d.PositionMode);
		assertEquals("女", d.TeacherSex);
		assertEquals("南山区科技园", d.Location);
		assertEquals(100, d.MinPrice, 0);
		assertEquals(150, d.Price, 0);
		assertEquals("期末冲刺", d.LessonDescript);
		assertEquals("0755", d.CityId);

		// After posting, the screen opens the list of the student's demands, where the new one is
		// the only row.
		final PublishDetailStuActivity list = next(post, PublishDetailStuActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.studentpublish_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = row(lv, 0);
		assertEquals("初中->初二->数学", text(row, R.id.studentpublish_subject));
		// The row joins the start and end dates with "至".
		assertEquals(day(3) + "至" + day(30), text(row, R.id.textview_publishdate));
		assertEquals("期末冲刺", text(row, R.id.textview_remark));
	}

	@Test
	public void aDemandWithoutAPickedPlaceSendsTheStoredCoordinatesAndALargePrice() {
		// The post screen reads these stored coordinates when no place has been picked.
		SharedPreferencesUtils.getInstance().setStringValByKey("longitude", "114.0579");
		SharedPreferencesUtils.getInstance().setStringValByKey("latitude", "22.5431");
		// By the Intent ActivityMain builds, so the home tab has not sent the stored place to the server.
		final PostDemandSTUActivityN post = Robolectric.buildActivity(PostDemandSTUActivityN.class,
				new Intent(RuntimeEnvironment.getApplication(), PostDemandSTUActivityN.class)).setup().get();
		pickCourse(post.findViewById(R.id.stu_postdemand_subject), 3, 1, 7);
		pickDate(post.findViewById(R.id.fragment_item_search_begin_date), 1);
		pickDate(post.findViewById(R.id.fragment_item_search_end_date), 20);
		setText(post, R.id.edittext_startprice, "100");
		// 3000000000 is above Integer.MAX_VALUE (2147483647). The stored Price equals it only if
		// the value reaches the backend without an int conversion.
		setText(post, R.id.edittext_endprice, "3000000000");
		setText(post, R.id.edittext_content, "竞赛辅导");
		post.findViewById(R.id.button_submit).performClick();
		waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
		Demand d = Backend.store().demands.get(0);
		assertEquals(3000000000d, d.Price, 0);
		// No address was typed, so the location comes from the coordinates stored above.
		assertEquals(114.0579, d.Longitude, 1e-9);
		assertEquals(22.5431, d.Latitude, 1e-9);
	}

	@Test
	public void aDemandWithoutAFieldIsRefusedByTheScreen() {
		PostDemandSTUActivityN post = openPostScreen();
		// Checks run in a fixed order and stop at the first failure: course, end time, price
		// order, then the remark.
		post.findViewById(R.id.button_submit).performClick();
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());

		pickCourse(post.findViewById(R.id.stu_postdemand_subject), 1, 3, 0);
		pickDate(post.findViewById(R.id.fragment_item_search_begin_date), 1);
		// Only the start date is picked, so the end-date check is next to fail.
		post.findViewById(R.id.button_submit).performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());

		pickDate(post.findViewById(R.id.fragment_item_search_end_date), 10);
		setText(post, R.id.edittext_startprice, "200");
		setText(post, R.id.edittext_endprice, "100");
		post.findViewById(R.id.button_submit).performClick();
		// A start price above the end price is flagged as an error on the start field, not shown
		// as a toast.
		assertEquals("起始价格不能大于最大价格", ((EditText) post.findViewById(R.id.edittext_startprice)).getError());

		setText(post, R.id.edittext_endprice, "300");
		post.findViewById(R.id.button_submit).performClick();
		assertEquals("请输入备注", ((EditText) post.findViewById(R.id.edittext_content)).getError());
		// Runs any posted work, so the asserts below would see a request or a screen change
		// started by the last click.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(post).peekNextStartedActivity());
		assertTrue(Backend.store().demands.isEmpty());
	}

	@Test
	public void myDemandsListsThemAndDeleteRemovesOne() {
		seedDemand("小学->小三", "英语", "口语");
		seedDemand("高中->高一", "物理", "力学");
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		// The fourth bottom tab shows the personal centre. Its publish-manage entry exists only
		// after the fragment is added, hence the wait.
		main.findViewById(R.id.layout_bottom_groups4).performClick();
		waitFor(() -> main.findViewById(R.id.fm_publish_manage) != null);
		main.findViewById(R.id.fm_publish_manage).performClick();
		final PublishDetailStuActivity list = next(main, PublishDetailStuActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.studentpublish_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View first = row(lv, 0);
		// The list is newest first: the second seeded demand is the first row.
		assertEquals("高中->高一->物理", text(first, R.id.studentpublish_subject));
		assertEquals("小学->小三->英语", text(row(lv, 1), R.id.studentpublish_subject));

		// Delete asks for confirmation first; the row and the stored demand disappear only after
		// the positive button.
		first.findViewById(R.id.button_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("小学->小三->英语", text(row(lv, 0), R.id.studentpublish_subject));
		assertEquals(1, Backend.store().demands.size());
		assertEquals("英语", Backend.store().demands.get(0).SubjectName);
	}

	@Test
	public void aReloadThatFailsShowsNoStaleRow() {
		seedDemand("小学->小三", "英语", "口语");
		// Built without an Intent; the list loads the logged-in student's demands on its own.
		ActivityController<PublishDetailStuActivity> controller = Robolectric.buildActivity(PublishDetailStuActivity.class).setup();
		final ListView lv = (ListView) controller.get().findViewById(R.id.studentpublish_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// As EditingNeedsActivity does after a save.
		PublishDetailStuActivity.isStupublishEdit = true;
		// With the flag set, resuming makes the list reload. The reload runs with the network cut,
		// and the old row must not remain on screen after the failure.
		TestSupport.offline(() -> controller.pause().resume());
		assertEquals("请求失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		// No row is left on screen, and the no-data label is shown instead.
		assertEquals(0, lv.getChildCount());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.textview_nodata).getVisibility());
	}

	@Test
	public void editADemandChangesThatDemand() {
		seedDemand("小学->小三", "英语", "口语");
		final int id = Backend.store().demands.get(0).Id;
		ActivityController<PublishDetailStuActivity> controller = Robolectric.buildActivity(PublishDetailStuActivity.class).setup();
		PublishDetailStuActivity list = controller.get();
		final ListView lv = (ListView) list.findViewById(R.id.studentpublish_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		row(lv, 0).findViewById(R.id.button_modify).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		// The edit screen receives the demand's id as a String extra.
		assertEquals(String.valueOf(id), toEdit.getStringExtra("requestid"));

		final EditingNeedsActivity edit = Robolectric.buildActivity(EditingNeedsActivity.class, toEdit).setup().get();
		final EditText content = (EditText) edit.findViewById(R.id.editneed_content);
		// The edit screen fills its fields from a request. The remark is the last one checked, so
		// its text is the wait condition.
		waitFor(() -> "口语".equals(content.getText().toString()));
		assertEquals("小学->小三->英语", ((TextView) edit.findViewById(R.id.editneed_subject)).getText().toString());
		assertEquals("2030-01-01", ((TextView) edit.findViewById(R.id.editneed_begin_date)).getText().toString());
		assertEquals("100", ((EditText) edit.findViewById(R.id.editneed_startprice)).getText().toString());
		// A seeded PositionMode of 1 selects spinner position 1.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.editneed_postmode)).getSelectedItemPosition());

		pickCourse(edit.findViewById(R.id.editneed_subject), 3, 1, 1);
		((Spinner) edit.findViewById(R.id.editneed_sex)).setSelection(1);
		setText(edit, R.id.editneed_endprice, "3000000000");
		content.setText("口语和写作");
		edit.findViewById(R.id.editneed_submit).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Resuming makes the list reload after the save, and the wait ends once the edited subject
		// is shown.
		controller.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 1
				&& "高中->高一->数学".equals(text(row(lv, 0), R.id.studentpublish_subject)));

		assertEquals(1, Backend.store().demands.size());
		Demand d = Backend.store().demands.get(0);
		// The same id and a single stored demand show that the save updates the demand in place.
		assertEquals(id, d.Id);
		assertEquals("高中->高一", d.GradeName);
		assertEquals("数学", d.SubjectName);
		assertEquals("男", d.TeacherSex);
		assertEquals(3000000000d, d.Price, 0);
		assertEquals("口语和写作", d.LessonDescript);
		// The start date was not picked again, so the seeded value is kept.
		assertEquals("2030-01-01", d.StartTime);
	}

	@Test
	public void theOlderListShowsTheDemandsWhenStartedByItsIntent() {
		seedDemand("初中->初三", "化学", "实验");
		// Started by its own Intent, as its callers start it.
		final MyPublishSTUListActivity list = Robolectric.buildActivity(MyPublishSTUListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPublishSTUListActivity.class)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.listvew_l);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// This older row shows grade and subject joined by a space, with the description in the
		// address field.
		assertEquals("初中->初三 化学", text(row(lv, 0), R.id.tv_StdtRqst_Subject));
		assertEquals("实验", text(row(lv, 0), R.id.tv_StdtRqst_Address));
		// Clicking a row opens the detail list with the demand's id as a String extra.
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(PublishDetailStuActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(Backend.store().demands.get(0).Id), detail.getStringExtra("requestid"));
	}

	@Test
	public void theOlderListLoadsTheSecondPageFromTheFooter() {
		for (int i = 1; i <= 16; i++) {
			seedDemand("初中->初三", "化学", "实验" + i);
		}
		final MyPublishSTUListActivity list = Robolectric.buildActivity(MyPublishSTUListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPublishSTUListActivity.class)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.listvew_l);
		// The first page holds 15 of the 16 demands.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 15);
		list.onFooterLoad(null);
		// The footer load runs on a worker thread and posts its result to the main looper, so the
		// test waits for both.
		TestSupport.waitForWorkers();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, lv.getAdapter().getCount());
		// The list is newest first, so the extra row on the second page is the first demand
		// seeded.
		assertEquals("实验1", text(row(lv, 15), R.id.tv_StdtRqst_Address));
	}
}
