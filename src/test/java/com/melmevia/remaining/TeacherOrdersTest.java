/*
 * Drives the teacher's order screens under Robolectric against the test backend. Each test creates
 * an order through Api, logs the teacher in, then builds the list and detail activities by hand
 * from the Intents the shadows record. waitFor polls until the asynchronous answers reach the
 * views. Outcomes are checked two ways: in Backend.store() directly, and by logging in as the
 * student and reading the order back through Api. The detail and confirm helpers share one order
 * of steps: build the detail, wait for its status text, press an action, accept the dialog, then
 * wait for the screen to finish.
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
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshSystemMsgEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.EvaluationActivity;
import com.melmevia.ui.ListMyOrderActivity;
import com.melmevia.ui.MyOrderDetailActivity;
import com.melmevia.ui.ViewClassTimeActivity;
import com.melmevia.util.UrlUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.Subscriber;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TeacherOrdersTest {

	@Before
	public void setUp() {
		// Runs before every test, so the backend is started before any login or Api call the test
		// makes.
		TestSupport.startBackend();
	}

	/** Counts the refresh events the detail posts for the messages. */
	public static class Refreshes {
		/**
		 * Incremented once per delivered event; the test polls it, so a value of 1 means one
		 * refresh arrived after registration.
		 */
		int count;

		/**
		 * The tag must equal the one used when posting; the event bus delivers tagged posts only
		 * to subscribers declared with the same tag.
		 */
		@Subscriber(tag = "RefreshSystemMsgEvent")
		public void onRefresh(RefreshSystemMsgEvent event) {
			count++;
		}
	}

	/**
	 * Builds and sets up the detail from the Intent, then blocks until the status view shows the
	 * expected text. That text is bound only once the order's answer has arrived, so callers get a
	 * screen whose buttons already reflect that status.
	 */
	private static MyOrderDetailActivity detail(Intent intent, String status) {
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
		final TextView shown = (TextView) detail.findViewById(R.id.teacherod_status);
		waitFor(() -> status.equals(shown.getText().toString()));
		return detail;
	}

	/**
	 * Presses the action button, accepts the dialog it opened through its positive button, and
	 * waits until the detail finishes. Tests assert the backend state only after this returns,
	 * because the finish is what follows the server's answer.
	 */
	private static void confirm(MyOrderDetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.isFinishing());
	}

	@Test
	public void teacherAcceptsAPaidOrderFromTheList() throws Exception {
		// The paid order exists before the teacher logs in, so the list's first load already finds
		// it as its only row.
		int id = Api.paidOrder();
		TestSupport.login("13900000001", 1);
		ListMyOrderActivity list = Robolectric.setupActivity(ListMyOrderActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listvew_l);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// getView with a null convertView inflates a fresh row from the adapter, so the status is
		// read from the bound data rather than from a possibly recycled child.
		TextView rowStatus = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textview_StatusName);
		assertEquals("已付款", rowStatus.getText().toString());
		shadowOf(rows).performItemClick(0);
		// The item click starts the detail, and that Intent carries the order id as the string
		// extra "requestid".
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals(String.valueOf(id), toDetail.getStringExtra("requestid"));

		MyOrderDetailActivity detail = detail(toDetail, "已付款");
		// On a paid order this button opens the class-time screen, passing the stored BeginDate
		// and a list of day slots.
		detail.findViewById(R.id.teacherod_pay).performClick();
		Intent toTimes = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewClassTimeActivity.class.getName(), toTimes.getComponent().getClassName());
		assertEquals(Backend.store().order(id).BeginDate, toTimes.getStringExtra("BeginDateStr"));
		assertEquals(7, ((List<?>) toTimes.getSerializableExtra("DayTimeSecList")).size());

		// After acceptance, the store holds ACCEPTED and the student's reading of the same order
		// names the accepted state.
		confirm(detail, R.id.teacherod_accept);
		assertEquals(Store.ACCEPTED, Backend.store().order(id).Status);
		TestSupport.login("13800000001", 2);
		assertEquals("老师已接受", Api.order(id).getString("OrderStatusName"));
	}

	@Test
	public void theOrderListLoadsItsNextPageAndEmptiesForAFailedReload() throws Exception {
		// 16 orders of lesson 21, newest first: a paid one, then 15 the student cancelled.
		TestSupport.login("13800000001", 2);
		// Each pass saves an order of lesson 21 as the student and cancels it at once. This gives
		// 15 cancelled orders, created before the paid one.
		for (int i = 0; i < 15; i++) {
			int id = Api.call(UrlUtil.getPostSaveOrderUrl(null), "id", "21", "lessionNum", "1").getJSONObject("Data").getInt("Id");
			Api.call(UrlUtil.postCancelClassLessonOrder(null), "Data", String.valueOf(id));
		}
		// Created last, the paid order is the newest and so the first row.
		Api.paidOrder();
		TestSupport.login("13900000001", 1);
		ActivityController<ListMyOrderActivity> c = Robolectric.buildActivity(ListMyOrderActivity.class).setup();
		ListView rows = (ListView) c.get().findViewById(R.id.listvew_l);
		// The first page holds 15 rows, so the 16th order only appears after the footer load.
		waitFor(() -> rows.getAdapter().getCount() == 15);
		// Calls the footer listener directly with a null view, as the pull gesture would.
		c.get().onFooterLoad(null);
		waitFor(() -> rows.getAdapter().getCount() == 16);

		// Back from a detail that changed an order, while the network is down.
		c.pause();
		// The static flag marks a return from a detail that changed an order, which makes the
		// resume reload the list.
		ListMyOrderActivity.isMyOrderDetail = true;
		// The reload runs with the network down; the assertion below shows the list ends with no
		// rows rather than keeping the old 16.
		TestSupport.offline(() -> c.resume());
		assertEquals(0, rows.getCount());
	}

	@Test
	public void teacherRefusesAPaidOrderAndTheStudentIsRefunded() throws Exception {
		int id = Api.paidOrder();
		TestSupport.login("13900000001", 1);
		Intent intent = new Intent().putExtra("requestid", String.valueOf(id));
		confirm(detail(intent, "已付款"), R.id.teacherod_refuse);
		assertEquals(Store.REFUSED, Backend.store().order(id).Status);
		TestSupport.login("13800000001", 2);
		assertEquals("老师已拒绝", Api.order(id).getString("OrderStatusName"));
		// User 1 is refunded when the teacher refuses, leaving a balance of 1300.
		assertEquals(1300, Backend.store().user(1).Balance, 0.001);
	}

	@Test
	public void anEvaluatedOrderOpensItsEvaluations() throws Exception {
		int id = Api.paidOrder();
		// The order is begun and then evaluated with a score of 5 and IsHiden "0" before the
		// teacher opens it.
		Api.begun(id);
		Api.call(UrlUtil.publishEvaluationURL(null), "BuyListId", String.valueOf(id), "Evaluation_Result", "5",
				"Evaluation", "讲得清楚", "IsHiden", "0");
		TestSupport.login("13900000001", 1);
		MyOrderDetailActivity detail = detail(new Intent().putExtra("requestid", String.valueOf(id)), "评价完成");
		TextView pay = (TextView) detail.findViewById(R.id.teacherod_pay);
		// For an evaluated order the pay button is relabelled and opens the evaluations instead.
		assertEquals("查看评价", pay.getText().toString());
		pay.performClick();
		Intent toEvaluations = shadowOf(detail).getNextStartedActivity();
		assertEquals(EvaluationActivity.class.getName(), toEvaluations.getComponent().getClassName());
		// The evaluations screen gets lesson "21" and isstuview "1" as string extras.
		assertEquals("21", toEvaluations.getStringExtra("lessionid"));
		assertEquals("1", toEvaluations.getStringExtra("isstuview"));

		// Going back tells the messages to reload.
		final Refreshes refreshes = new Refreshes();
		// Registered before the back press, so only refreshes posted from then on are counted.
		EventBus.getDefault().register(refreshes);
		detail.onBackPressed();
		// Advances the main looper clock 300 ms so work the back press posted with a delay can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> refreshes.count == 1);
	}
}
