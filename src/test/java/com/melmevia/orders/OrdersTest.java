/*
 * Drives the student's order screens under Robolectric against the in-process backend and checks
 * both what the screens show and what the backend's store holds afterwards. Each test books class
 * lesson 21 through Flow and sometimes forces the order's Status straight in the store to skip
 * steps. It then opens the list, detail, payment, evaluation or comment screens, clicks as a user
 * would, and polls with waitFor until background loads reach the main thread. Lists load 15 rows
 * per page. The static isOrderDetailStu flag carries a reload request from the detail screen back
 * to the order list.
 */
package com.melmevia.orders;

import static com.melmevia.TestSupport.waitFor;
import static com.melmevia.orders.Flow.rowText;
import static com.melmevia.orders.Flow.started;
import static com.melmevia.orders.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.melmevia.Bean.DayTimeSec;
import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMyorderAll;
import com.melmevia.ui.EvaluationActivity;
import com.melmevia.ui.MyCourseSTUListActivity;
import com.melmevia.ui.MyOrderDetailStuActivity;
import com.melmevia.ui.PagingQueryTeacherEvaluation;
import com.melmevia.ui.PayOrderActivity;
import com.melmevia.ui.ViewClassTimeActivity;
import com.melmevia.ui.ViewCommentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		// This runs before every test; the tests count rows on top of the seeded data, such as
		// lesson 21, teacher 11 and student 1.
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
		// The flag is static, so it outlives the activities of an earlier test.
		// cancellingAnUnpaidOrder leaves it true, and without this reset a list test would reload
		// on its first resume.
		MyCourseSTUListActivity.isOrderDetailStu = false;
	}

	private static ListView orderList(MyCourseSTUListActivity a) {
		return (ListView) a.findViewById(R.id.listvew_l);
	}

	/** The order's detail screen, opened as the list's row click opens it. */
	private static MyOrderDetailStuActivity detail(int orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailStuActivity.class);
		intent.putExtra("requestid", String.valueOf(orderId));
		intent.putExtra("lessonid", "21");
		// setup() starts the detail's load in the background, so the views are still empty when it
		// returns.
		final MyOrderDetailStuActivity d = Robolectric.buildActivity(MyOrderDetailStuActivity.class, intent).setup().get();
		// The order number starts as the placeholder "暂无", so a changed text means the order has
		// loaded before callers click or assert.
		waitFor(() -> !text(d, R.id.stuod_orderno).equals("暂无"));
		return d;
	}

	/**
	 * Presses the positive button of the most recently shown dialog, so it must run right after
	 * the click that opened the confirmation.
	 */
	private static void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myOrdersPageThroughTheStoreAndReloadOnResume() {
		// 16 orders: 15 cancelled ones (freeing the place each time) and a live one, newest first.
		for (int i = 0; i < 15; i++) {
			// The live order below is booked after this loop, so the newest-first list puts it at
			// row 0, with the 15 cancelled orders after it.
			Flow.post("/api/NewClassManager/PostCancelClassLessonOrder", "Data", String.valueOf(Flow.bookClassLesson()));
		}
		int live = Flow.bookClassLesson();

		Intent intent = Flow.fromStudentCentre(R.id.fm_myorder, MyCourseSTUListActivity.class);
		ActivityController<MyCourseSTUListActivity> c = Robolectric.buildActivity(MyCourseSTUListActivity.class, intent).setup();
		final ListView list = orderList(c.get());
		// With 16 orders the first load stops at a full page of 15, and row 0 is the live, unpaid
		// order.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		assertEquals("待付款", rowText(list, 0, R.id.textview_StatusName));
		assertEquals("初中->初二->数学", rowText(list, 0, R.id.textview_SubjectName));
		assertEquals("小班", rowText(list, 0, R.id.textview_PublishType));

		FragmentMyorderAll page = (FragmentMyorderAll) c.get().getSupportFragmentManager().findFragmentById(R.id.mycourse_container);
		// Triggers the pull-up load directly. The second page holds only the oldest cancelled
		// order, which is appended as row 15, for 16 rows in all.
		page.onFooterLoad(null);
		waitFor(() -> list.getAdapter().getCount() == 16);
		assertEquals("已取消", rowText(list, 15, R.id.textview_StatusName));

		// A state change elsewhere shows once the flag is set and the list comes back.
		Flow.post("/api/NewClassManager/PostCancelClassLessonOrder", "Data", String.valueOf(live));
		c.pause();
		// The flag is set between pause and resume, as the detail screen does after a cancel. On
		// resume the list reloads from page one, so the count falls from 16 back to 15 and row 0
		// now shows the cancelled live order.
		MyCourseSTUListActivity.isOrderDetailStu = true;
		c.resume();
		waitFor(() -> list.getAdapter().getCount() == 15 && rowText(list, 0, R.id.textview_StatusName).equals("已取消"));
		// The reload resets the flag to false.
		assertFalse(MyCourseSTUListActivity.isOrderDetailStu);
	}

	@Test
	public void leavingMyOrdersBeforeTheyArriveIsQuiet() {
		Flow.bookClassLesson();
		// Holding the store's monitor blocks the backend's request thread when it reaches the
		// store, so the list's answer cannot arrive yet.
		synchronized (Backend.store()) {
			ActivityController<MyCourseSTUListActivity> c = Robolectric.buildActivity(MyCourseSTUListActivity.class).setup();
			// The list's request has reached the stand-in, which waits for the store.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED));
			// The activity is torn down while its request is still blocked, so the answer comes
			// only after destroy.
			c.pause().stop().destroy();
		}
		// Leaving the synchronized block lets the request finish. Waiting for the workers and
		// idling the main looper then deliver its result to the destroyed activity, and the test
		// passes only if nothing throws.
		TestSupport.waitForWorkers();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderDetailShowsTheOrderAndOpensPayment() {
		int id = Flow.bookClassLesson();
		MyCourseSTUListActivity a = Robolectric.buildActivity(MyCourseSTUListActivity.class).setup().get();
		final ListView list = orderList(a);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking row 0 must start the detail screen with the order id as the requestid extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent toDetail = started(MyOrderDetailStuActivity.class);
		assertEquals(String.valueOf(id), toDetail.getStringExtra("requestid"));

		final MyOrderDetailStuActivity d = Robolectric.buildActivity(MyOrderDetailStuActivity.class, toDetail).setup().get();
		// Waits on the status text because this detail was built from the list's intent, not
		// through detail().
		waitFor(() -> text(d, R.id.stuod_status).equals("待付款"));
		Store.Order o = Backend.store().order(id);
		assertEquals(o.BuyOrderNo, text(d, R.id.stuod_orderno));
		// The price and the date range come from the seeded lesson 21, booked for one place.
		assertEquals("800元", text(d, R.id.stuod_RealPrice));
		assertEquals("2027-01-18 至 2027-02-20", text(d, R.id.stuod_time));

		d.findViewById(R.id.stuod_pay).performClick();
		Intent toPay = started(PayOrderActivity.class);
		assertEquals("订单号:" + o.BuyOrderNo + " 》数学 初中->初二", toPay.getStringExtra("body"));
		// The pay screen gets the price as a double's text, "800.0", while the detail shows the
		// whole number with its currency suffix.
		assertEquals("800.0", toPay.getStringExtra("price"));
		assertEquals(String.valueOf(id), toPay.getStringExtra("id"));
		// The flag must be true on this path; the false default would show up if the extra were
		// missing.
		assertTrue(toPay.getBooleanExtra("isMyOrder", false));
	}

	@Test
	public void cancellingAnUnpaidOrder() {
		int id = Flow.bookClassLesson();
		final MyOrderDetailStuActivity d = detail(id);
		d.findViewById(R.id.stuod_cancel).performClick();
		confirmDialog();
		waitFor(() -> d.isFinishing());
		// The store's Status is read directly, which proves the cancel reached the backend and did
		// not only change the screen.
		assertEquals(Store.CANCELLED, Backend.store().order(id).Status);
		assertEquals("订单已取消！", ShadowToast.getTextOfLatestToast());
		// Cancelling sets the static flag, so the order list reloads the next time it resumes.
		assertTrue(MyCourseSTUListActivity.isOrderDetailStu);
	}

	@Test
	public void acceptedOrderShowsClassTimesAndCommentsAndIsConfirmedAsBegun() {
		int id = Flow.bookClassLesson();
		// Status is forced in the store, so the test reaches the accepted state without the
		// teacher's login and confirm call.
		Backend.store().order(id).Status = Store.ACCEPTED;
		final MyOrderDetailStuActivity d = detail(id);
		assertEquals("老师已接受", text(d, R.id.stuod_status));

		d.findViewById(R.id.stuod_classtime).performClick();
		Intent toTimes = started(ViewClassTimeActivity.class);
		// The class times reach the times screen inside the intent, as a serializable list of 7
		// DayTimeSec entries.
		assertEquals(7, ((List<DayTimeSec>) toTimes.getSerializableExtra("DayTimeSecList")).size());
		ViewClassTimeActivity times = Robolectric.buildActivity(ViewClassTimeActivity.class, toTimes).setup().get();
		assertEquals("9:00-11:00", text(times, R.id.WeekDay1_1));
		assertEquals("14:00-16:00", text(times, R.id.WeekDay5_2));

		d.findViewById(R.id.stuod_comments).performClick();
		Intent toComments = started(ViewCommentsActivity.class);
		// Here TeacherId is an int extra, while the teacher's evaluation screen below takes it as
		// a string.
		assertEquals(11, toComments.getIntExtra("TeacherId", -1));
		ViewCommentsActivity comments = Robolectric.buildActivity(ViewCommentsActivity.class, toComments).setup().get();
		final ListView commentList = (ListView) comments.findViewById(R.id.viewcomments_list);
		// Teacher 11 has only the one seeded comment in this test.
		waitFor(() -> commentList.getAdapter() != null && commentList.getAdapter().getCount() == 1);
		assertEquals("上课专注，作业认真。", rowText(commentList, 0, R.id.viewcomments_Evaluation));

		d.findViewById(R.id.stuod_confirm).performClick();
		confirmDialog();
		waitFor(() -> d.isFinishing());
		assertEquals(Store.BEGUN, Backend.store().order(id).Status);
		// Confirming that the lesson has begun pays the teacher: user 11 gets a 720 wallet log for
		// the 800 order.
		assertTrue(Backend.store().walletLogs.stream().anyMatch(l -> l.UserId == 11 && l.Kind.equals("课酬") && l.Amount == 720));
	}

	@Test
	public void teachersEvaluationsKeepTheirPagesWhenAPullDownFails() {
		// 31 evaluations of teacher 11: the 2 seeded ones and 29 older ones, three pages.
		for (int i = 0; i < 29; i++) {
			// CreateTime runs from 10:10 for i = 0 to 10:38 for i = 28, so the newest-first list
			// puts i = 0 last.
			Store.Evaluation older = new Store.Evaluation();
			older.Id = Backend.store().newId();
			older.TeacherId = 11;
			older.Result = 5;
			older.Text = "第" + i + "次评价";
			older.CreateTime = "2026-09-01 10:" + (10 + i) + ":00";
			Backend.store().evaluations.add(older);
		}
		Intent toTeacher = new Intent().putExtra("TeacherId", "11").putExtra("viewflag", "1");
		final PagingQueryTeacherEvaluation t = Robolectric.buildActivity(PagingQueryTeacherEvaluation.class, toTeacher).setup().get();
		final ListView list = (ListView) t.findViewById(R.id.listview_eva);
		// 31 rows at 15 a page: 15 after the first load, 30 after one pull-up and 31 after the
		// next.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		t.onFooterLoad(null);
		waitFor(() -> list.getAdapter().getCount() == 30);

		// A pull-down that fails keeps the two pages, and the next pull-up adds the third.
		TestSupport.offline(() -> t.onHeaderRefresh(null));
		assertEquals("加载失败，请请求网络！", ShadowToast.getTextOfLatestToast());
		t.onFooterLoad(null);
		// This pull-up is not awaited with waitFor. Finishing the worker threads and idling the
		// main looper deliver its rows before the count is read.
		TestSupport.waitForWorkers();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31, list.getAdapter().getCount());
		// Row 30 is evaluation i = 0, whose 10:10 time is the oldest.
		assertEquals("第0次评价", rowText(list, 30, R.id.textview_content));
	}

	@Test
	public void commentsKeepTheirPagesWhenAPullDownFails() {
		// The 1 seeded comment plus these 15 make 16: 15 on the first page and 1 on the second.
		for (int i = 0; i < 15; i++) {
			Store.Comment older = new Store.Comment();
			older.Id = Backend.store().newId();
			older.TeacherId = 11;
			older.StudentId = 1;
			older.Text = "第" + i + "次课评语";
			older.CreateTime = "2026-09-01 10:" + (10 + i) + ":00";
			Backend.store().comments.add(older);
		}
		Intent toComments = new Intent().putExtra("TeacherId", 11);
		final ViewCommentsActivity comments = Robolectric.buildActivity(ViewCommentsActivity.class, toComments).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.viewcomments_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		comments.onFooterLoad(null);
		waitFor(() -> list.getAdapter().getCount() == 16);

		TestSupport.offline(() -> comments.onHeaderRefresh(null));
		// This screen's failure text differs from the one on the evaluation screen.
		assertEquals("请求失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		comments.onFooterLoad(null);
		// After the failed refresh, a pull-up finds no third page and only shows a toast, which
		// leaves 16 rows.
		waitFor(() -> "没有更多记录了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(16, list.getAdapter().getCount());
	}

	@Test
	public void evaluatingABegunLessonShowsInTheLessonsAndTheTeachersEvaluations() {
		int id = Flow.bookClassLesson();
		Backend.store().order(id).Status = Store.BEGUN;
		MyOrderDetailStuActivity d = detail(id);
		d.findViewById(R.id.stuod_evaluate).performClick();
		Intent toEvaluate = started(EvaluationActivity.class);
		// Before the lesson is evaluated the flag is "0"; the same click after evaluating gives
		// "1".
		assertEquals("0", toEvaluate.getStringExtra("isstuview"));

		final EvaluationActivity e = Robolectric.buildActivity(EvaluationActivity.class, toEvaluate).setup().get();
		((RatingBar) e.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) e.findViewById(R.id.et_reply)).setText("讲解细致，很有收获。");
		e.findViewById(R.id.btn_reply).performClick();
		// Submitting starts the order list, and by then the order's Status in the store is
		// EVALUATED.
		started(MyCourseSTUListActivity.class);
		assertEquals(Store.EVALUATED, Backend.store().order(id).Status);
		// The same EvaluationActivity then lists the lesson's evaluations, with one row for this
		// submission.
		final ListView lessonList = (ListView) e.findViewById(R.id.listview_eva);
		waitFor(() -> lessonList.getAdapter() != null && lessonList.getAdapter().getCount() == 1);
		assertEquals("讲解细致，很有收获。", rowText(lessonList, 0, R.id.textview_content));

		Intent toTeacher = new Intent().putExtra("TeacherId", "11").putExtra("viewflag", "1");
		PagingQueryTeacherEvaluation t = Robolectric.buildActivity(PagingQueryTeacherEvaluation.class, toTeacher).setup().get();
		final ListView teacherList = (ListView) t.findViewById(R.id.listview_eva);
		// Teacher 11 now has 3 evaluations, the 2 seeded ones and this new one, which heads the
		// newest-first list.
		waitFor(() -> teacherList.getAdapter() != null && teacherList.getAdapter().getCount() == 3);
		assertEquals("讲解细致，很有收获。", rowText(teacherList, 0, R.id.textview_content));

		// Now evaluated: the detail opens the evaluations read-only.
		detail(id).findViewById(R.id.stuod_evaluate).performClick();
		Intent toView = started(EvaluationActivity.class);
		assertEquals("1", toView.getStringExtra("isstuview"));
		final EvaluationActivity v = Robolectric.buildActivity(EvaluationActivity.class, toView).setup().get();
		// Runs the main-looper tasks due within 300 ms, so work delayed during setup has run
		// before the list is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView viewList = (ListView) v.findViewById(R.id.listview_eva);
		waitFor(() -> viewList.getAdapter() != null && viewList.getAdapter().getCount() == 1);
		v.findViewById(R.id.btn_reply).performClick();
		assertEquals("您已经评价过了哦！", ShadowToast.getTextOfLatestToast());
		// Exactly one evaluation of lesson 21 by student 1 exists, so the second click was refused
		// without adding another.
		assertEquals(1, Backend.store().evaluations.stream().filter(x -> x.StudentId == 1 && x.LessonId == 21).count());
	}
}
