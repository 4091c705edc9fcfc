/*
 * Covers the student's teacher search, the demand detail, the older order list and the teacher's
 * demand list under Robolectric against the in-process backend, setting up demands and orders
 * through Api calls before a screen opens. Each test logs in the role it needs itself; demand()
 * leaves the student logged in. Robolectric shadows drive list clicks and popups, and waitFor
 * polls for results. Outcomes are read from lists, toasts, shared preferences or the store's
 * offers.
 */
package com.melmevia.remaining;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.TestSupport;
import com.melmevia.bus.StudentRequestEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentSearchSTU;
import com.melmevia.ui.ListMyOrderSTUActivity;
import com.melmevia.ui.StudentReqDetailActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;
import com.melmevia.ui.TeacherRequestListActivity;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.UrlUtil;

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
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

	@Before
	public void setUp() {
		// Only the backend starts here, so each test picks its own login.
		TestSupport.startBackend();
	}

	/** Student 李明 posts a demand for 初二 数学 and stays logged in; returns its id. */
	private static String demand() throws Exception {
		TestSupport.login("13800000001", 2);
		// The new demand's id comes back as a string in Data. Callers pass it on as an intent
		// extra and compare it as a number.
		return Api.call(UrlUtil.getPostNewStuUrl(null), "GradeName", "初中->初二", "SubjectName", "数学",
				"Price", "150", "MinPrice", "100", "Location", "南山区科技园").getJSONObject("Data").getString("Id");
	}

	private static void opensTeacher11(ListView rows) {
		// The click must start the detail at once, because the next started activity is read right
		// after it, without waiting.
		shadowOf(rows).performItemClick(0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TeacherReqDetailActivityN.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("TeacherId"));
	}

	@Test
	public void advancedSearchFindsTheTeachersOfAGradeAndSubject() {
		TestSupport.login("13800000001", 2);
		FragmentSearchSTU search = Robolectric.setupActivity(FragmentSearchSTU.class);
		ListView rows = (ListView) search.findViewById(R.id.teacher_lession_listview);
		// Before any filter is applied, the search lists 3 teachers.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		search.findViewById(R.id.linearLayout_mode2).performClick();
		TextView course = (TextView) search.findViewById(R.id.student_advsearch_kc);
		course.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's three lists pick positions 2, 2 and 1 in turn, building the course path that
		// the field then shows.
		shadowOf((ListView) pop.getContentView().findViewById(R.id.listview1)).performItemClick(2);
		shadowOf((ListView) pop.getContentView().findViewById(R.id.listview2)).performItemClick(2);
		shadowOf((ListView) pop.getContentView().findViewById(R.id.listview3)).performItemClick(1);
		assertEquals("初中->初二->数学", course.getText().toString());
		search.findViewById(R.id.button_sumbit).performClick();
		// Submitting narrows the list to one row, teacher 11.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("王芳", ((TeacherInfo_ListItemBean) rows.getAdapter().getItem(0)).getTeacherName());
		opensTeacher11(rows);
	}

	@Test
	public void studentRequestDetailLoadsTheDemand() throws Exception {
		String id = demand();
		Robolectric.buildActivity(StudentReqDetailActivity.class, new Intent().putExtra("lessionId", id)).setup();
		// Success shows only through shared preferences: the loaded demand is stored under
		// userData, whose text then includes the posted location.
		waitFor(() -> SharedPreferencesUtils.getInstance().getStringValByKey("userData", "").contains("南山区科技园"));
	}

	@Test
	public void oldStudentOrderListShowsTheOrders() throws Exception {
		// paidOrder books and pays the order and leaves the student logged in, which this list
		// needs.
		Api.paidOrder();
		ListMyOrderSTUActivity list = Robolectric.setupActivity(ListMyOrderSTUActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listvew_l);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		TextView status = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textview_StatusName);
		// The paid order's row shows the paid status.
		assertEquals("已付款", status.getText().toString());
	}

	@Test
	public void teacherListsTheTeachersForADemandAndInvitesTheStudent() throws Exception {
		String id = demand();
		// The teacher logs in after the student has posted, so the list is read as the teacher.
		TestSupport.login("13900000001", 1);
		ActivityController<TeacherRequestListActivity> controller = Robolectric.buildActivity(
				TeacherRequestListActivity.class, new Intent().putExtra("requestid", id)).setup();
		ListView rows = (ListView) controller.get().findViewById(R.id.teacher_lession_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// A pull-up after the only row finds no more. Draining the workers and the main looper
		// lets the count stay at 1 and the no-more-records toast appear.
		controller.get().onFooterLoad(null);
		TestSupport.waitForWorkers();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("没有更多记录了", ShadowToast.getTextOfLatestToast());
		opensTeacher11(rows);

		// The adapter that posts StudentRequestEvent is another screen's; call the subscriber as the bus would.
		controller.get().onAsyncTaskResult(new StudentRequestEvent("1", ""));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the invite sends an offer. The success toast is awaited before the store's
		// first offer is checked.
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Store.Offer offer = Backend.store().offers.get(0);
		assertEquals(11, offer.TeacherId);
		assertEquals(1, offer.StudentId);
		// The offer points to the demand by its numeric id, parsed from the string that demand()
		// returned.
		assertEquals(Integer.parseInt(id), offer.DemandId);
		controller.pause().stop().destroy();
	}
}
