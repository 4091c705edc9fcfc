/*
 * Exercises the teacher's 1V1 lesson screens and weekly free-time screen against the test backend,
 * with the teacher (id 11) logged in before each test. The tests walk from screen to screen by
 * building each activity from the intent the previous one recorded. They check results in two
 * places: in the UI through titles, and in the backend's own store through storedTitles, which
 * bypasses the app. They expect the teacher to start with one lesson, 初中数学一对一, and with free time
 * already set, such as Monday 19:00-21:00.
 */
package com.melmevia.teacher2;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.Mode1v1ClassSetting;
import com.melmevia.ui.MyPublishListActivity;
import com.melmevia.ui.PostDemandMode2Activity;
import com.melmevia.ui.SetTeachtimeActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;

import backend.Backend;
import backend.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's 1V1 lessons (list, create, edit, delete) and weekly free time. */
@RunWith(RobolectricTestRunner.class)
public class TeacherLessonsTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// The teacher logged in here is id 11, the id that storedTitles filters on.
		TestSupport.login("13900000001", 1);
	}

	/**
	 * Builds every row fresh with a null convertView, so rows that are off screen are read too, in
	 * adapter order.
	 */
	private static List<String> titles(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			l.add(((TextView) row.findViewById(R.id.class1v1_item_LessonTitle)).getText().toString());
		}
		return l;
	}

	/**
	 * Reads the backend store directly, keeping only lessons whose TeacherId is 11, in the store's
	 * own order.
	 */
	private static List<String> storedTitles() {
		List<String> l = new ArrayList<String>();
		for (Store.Lesson121 lesson : Backend.store().lessons121) {
			if (lesson.TeacherId == 11) {
				l.add(lesson.LessonTitle);
			}
		}
		return l;
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void publishListEditsALessonAndReloads() {
		ActivityController<MyPublishListActivity> c = Robolectric.buildActivity(MyPublishListActivity.class, new Intent()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listview_publish);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent toEdit = shadowOf(c.get()).getNextStartedActivity();
		// An ispublishEditor of 1 opens the setting screen in edit mode, with fields prefilled
		// from the lesson, as the next asserts show.
		assertEquals("1", toEdit.getStringExtra("ispublishEditor"));

		Mode1v1ClassSetting edit = Robolectric.buildActivity(Mode1v1ClassSetting.class, toEdit).setup().get();
		assertEquals("初中->初二->数学", ((TextView) edit.findViewById(R.id.oto_class_kc)).getText().toString());
		assertEquals("130", ((TextView) edit.findViewById(R.id.xs_price)).getText().toString());
		set(edit, R.id.oto_title, "初二数学提高班");
		// The save fails while offline: a toast appears, the progress dialog is closed, and the
		// screen stays open so the same button can be pressed again.
		TestSupport.offline(() -> edit.findViewById(R.id.right_btn).performClick());
		assertEquals("保存失败，请检查网络!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.right_btn).performClick();
		waitFor(() -> edit.isFinishing());
		// The edit replaced the title of the existing lesson; the teacher still has exactly one
		// lesson.
		assertEquals("[初二数学提高班]", storedTitles().toString());

		// No new intent is sent; the test expects the pause and resume cycle alone to reload the
		// list.
		c.pause().resume();
		waitFor(() -> titles(list).toString().equals("[初二数学提高班]"));
		c.get().findViewById(R.id.right_btn).performClick();
		assertEquals(PostDemandMode2Activity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mode2ListsAndDeletesALesson() {
		PostDemandMode2Activity m = Robolectric.buildActivity(PostDemandMode2Activity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.pd2_list);
		waitFor(() -> titles(list).toString().equals("[初中数学一对一]"));
		list.performItemClick(null, 0, 0);
		// The item click opens a dialog, and deletion goes through that dialog's delete view.
		ShadowDialog.getLatestDialog().findViewById(R.id.model1v1_delete).performClick();
		// Both checks sit in one wait because the store and the list update at different times.
		waitFor(() -> storedTitles().isEmpty() && list.getAdapter().getCount() == 0);
	}

	@Test
	public void aCreatedLessonIsSeenByStudents() {
		PostDemandMode2Activity m = Robolectric.buildActivity(PostDemandMode2Activity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.pd2_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		m.findViewById(R.id.pd2_addclass).performClick();
		// The add screen is started for a result, so the recorded intent is needed later to
		// deliver that result.
		ShadowActivity.IntentForResult toAdd = shadowOf(m).getNextStartedActivityForResult();
		Mode1v1ClassSetting add = Robolectric.buildActivity(Mode1v1ClassSetting.class, toAdd.intent).setup().get();
		set(add, R.id.oto_title, "高二数学一对一");
		set(add, R.id.oto_course_content, "导数专题");
		set(add, R.id.oto_class_adress, "深圳市南山区");
		add.findViewById(R.id.right_btn).performClick();
		// Course is checked before price, even though title, content and address are already
		// filled.
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.oto_class_kc).performClick();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The course picker is a popup window, added after the activity's own window, so it is the
		// last window view.
		View pop = windows.get(windows.size() - 1);
		((ListView) pop.findViewById(R.id.listview1)).performItemClick(null, 3, 0);
		((ListView) pop.findViewById(R.id.listview2)).performItemClick(null, 2, 0);
		((ListView) pop.findViewById(R.id.listview3)).performItemClick(null, 1, 0);
		assertEquals("高中->高二->数学", ((TextView) add.findViewById(R.id.oto_class_kc)).getText().toString());
		add.findViewById(R.id.right_btn).performClick();
		assertEquals("至少选择一种价格", ShadowToast.getTextOfLatestToast());
		set(add, R.id.teacher_visit, "200");
		add.findViewById(R.id.right_btn).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Robolectric does not deliver the result by itself; handing it over here is what adds the
		// new lesson to the list, which is checked without waiting.
		shadowOf(m).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("[初中数学一对一, 高二数学一对一]", titles(list).toString());
		assertEquals("[初中数学一对一, 高二数学一对一]", storedTitles().toString());

		// Logs in as the student to show that the new lesson appears on the teacher's public page
		// for TeacherId 11.
		TestSupport.login("13800000001", 2);
		TeacherReqDetailActivityN detail = Robolectric.buildActivity(TeacherReqDetailActivityN.class,
				new Intent().putExtra("TeacherId", "11")).setup().get();
		ListView lessons = (ListView) detail.findViewById(R.id.teacherinfo_OneToOneLesson);
		// The adapter stays null until the lesson list arrives.
		waitFor(() -> lessons.getAdapter() != null && titles(lessons).contains("高二数学一对一"));
	}

	@Test
	public void teachTimeShowsAndSavesTheWeek() {
		SetTeachtimeActivity a = Robolectric.buildActivity(SetTeachtimeActivity.class, new Intent()).setup().get();
		ViewGroup week = (ViewGroup) a.findViewById(R.id.ll_teachtime_week);
		// Child i of the week layout is the row for free[i], and its children are time-slot check
		// boxes; here row 0, slot 3 is 19:00-21:00.
		CheckBox mondayEvening = (CheckBox) ((ViewGroup) week.getChildAt(0)).getChildAt(3);
		CheckBox tuesdayMorning = (CheckBox) ((ViewGroup) week.getChildAt(1)).getChildAt(1);
		// The box is checked only once the stored free time has loaded.
		waitFor(() -> mondayEvening.isChecked());
		assertEquals("19:00-21:00", mondayEvening.getText().toString());
		assertFalse(tuesdayMorning.isChecked());
		assertEquals("8:00-12:00", tuesdayMorning.getText().toString());
		mondayEvening.performClick();
		tuesdayMorning.performClick();
		a.findViewById(R.id.right_btn).performClick();
		waitFor(() -> a.isFinishing());
		int[][][] free = Backend.store().user(11).FreeTimes;
		// Unchecking 19:00-21:00 removes the hour pair {19, 21} from free[0]; the other pairs
		// belong to slots the test did not touch.
		assertArrayEquals(new int[][] { { 8, 10 }, { 14, 16 } }, free[0]);
		// Checking 8:00-12:00 adds {8, 12} to free[1], next to the {19, 21} that was already
		// stored.
		assertArrayEquals(new int[][] { { 8, 12 }, { 19, 21 } }, free[1]);
	}
}
