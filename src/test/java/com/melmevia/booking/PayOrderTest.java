/*
 * Robolectric tests of the payment screen, run against the local backend that setUp starts before
 * each test with the student logged in. Each test saves an order through a backend endpoint, opens
 * the payment activity with the extras payIntent builds, and splits the price between coupon,
 * balance and WeChat. The outcome is then read straight from the backend's Store: order status,
 * user 1's balance, coupon use and pay-number records. The two WeChat tests share payByWeChat.
 * WXAPIFactory.nextErrCode is static and decides which result code the WeChat callback carries, so
 * a test that changes it must put it back.
 */
package com.melmevia.booking;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevia.Bean.OneToOneUsableTime;
import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.exclusiveteacher.wxapi.WXPayEntryActivity;
import com.melmevia.ui.CouponActivity;
import com.melmevia.ui.MyCourseSTUListActivity;
import com.melmevia.ui.PayOrderActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.UrlUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	/**
	 * Used to build the Intents and to read activities started from the application context, which
	 * is where the WeChat callback and the orders list are started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The asserts below read user 1 and seeded ids (teacher 11, lesson 31, class 21, coupon
		// 72) from this backend, so the login must run after it has started.
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
	}

	/**
	 * Every request made through this helper also carries lessionNum=1 as a second form field,
	 * after the name/value pair given by the caller.
	 */
	private static JsonObject post(String path, String name, String value) {
		return TestSupport.post(UrlUtil.BASE_URL_NEW + path, name, value, "lessionNum", "1");
	}

	/** The Intent SubmitOrderActivity builds for a saved order. */
	private Intent payIntent(JsonObject order) {
		Intent it = new Intent(app, PayOrderActivity.class);
		// The price extra is the double's String form, so a RealPrice of 240 is sent as "240.0".
		it.putExtra("body", "订单号:" + order.get("BuyOrderNo").getAsString());
		it.putExtra("price", String.valueOf(order.get("RealPrice").getAsDouble()));
		it.putExtra("id", order.get("id").getAsString());
		return it;
	}

	/** Books 2 hours of teacher 11's 1v1 lesson next Monday, student comes: 240 yuan. */
	private JsonObject book121() {
		// Asks for teacher 11's usable times, takes the first time section of the first day in the
		// next week, and saves a 1v1 order for lesson 31 in that slot; the returned object is the
		// saved order under "Data".
		JsonObject weeks = post("/api/NewClassManager/PostGetUsableTime", "Data", "{\"TeacherId\":11}");
		OneToOneUsableTime t = JsonUtils.getGson().fromJson(weeks.get("Data"), OneToOneUsableTime.class);
		// Throws if the backend offers no free slot next week, because get(0) is called on each
		// list.
		long slot = t.getNextWeek().get(0).getTimeSecList().get(0).getId();
		return post("/api/NewClassManager/PostSave121Order", "Data",
				"{\"LessonId\":31,\"TeacherId\":\"11\",\"PositionMode\":2,\"TimeSecIdList\":[" + slot + "]}")
				.getAsJsonObject("Data");
	}

	private PayOrderActivity openPay(Intent it, String useBalance) {
		// setup() drives the activity through create, start and resume, so its views and requests
		// are live.
		final PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, it).setup().get();
		final TextView balance = (TextView) pay.findViewById(R.id.payorder_balance);
		// The seeded balance is 500. Waiting for this text means the balance request has answered
		// before any amount is typed, and every sum asserted later assumes a starting balance of
		// 500.
		waitFor(() -> balance.getText().toString().equals("可用余额：500元"));
		((EditText) pay.findViewById(R.id.payorder_balance_et)).setText(useBalance);
		return pay;
	}

	@Test
	public void couponAndBalancePayTheOrderWithoutWeChat() {
		JsonObject order = book121();
		PayOrderActivity pay = openPay(payIntent(order), "");
		pay.findViewById(R.id.payorder_coupon).performClick();
		// The coupon screen is started for a result, and the total it receives must equal the
		// order's 240.
		Intent toCoupon = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(240.0, (Double) toCoupon.getSerializableExtra("totalprice"), 0.001);
		final CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, toCoupon).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Clicks the layout inside the second of the two coupon rows. That row is coupon 72, as
		// the assert on UsedOrderId further down shows.
		list.getAdapter().getView(1, null, list).findViewById(R.id.coupon_listitem_layout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
		// Robolectric does not pass results between activities built on their own, so the coupon
		// screen's result is handed back to the payment screen by hand.
		shadowOf(pay).receiveResult(toCoupon, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertEquals("优惠券：-10元", ((TextView) pay.findViewById(R.id.payorder_coupon)).getText().toString());

		((EditText) pay.findViewById(R.id.payorder_balance_et)).setText("230");
		assertEquals("微信支付：0元", ((TextView) pay.findViewById(R.id.payorder_wxpay)).getText().toString());
		pay.findViewById(R.id.payorder_pay).performClick();
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		Store store = Backend.store();
		Store.Order stored = store.order(order.get("id").getAsLong());
		assertEquals(Store.PAID, stored.Status);
		// Only the 230 taken from the balance is deducted: 500 − 230 = 270.
		assertEquals(270.0, store.user(1).Balance, 0.001);
		assertEquals(stored.Id, store.coupons.stream().filter(c -> c.Id == 72).findFirst().get().UsedOrderId);
		assertEquals(TeacherReqDetailActivityN.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// A paid 1v1 order returns to the teacher's page and sets this static flag. It is reset
		// here because the static value outlives the activity and would carry into later tests.
		assertTrue(TeacherReqDetailActivityN.isCancelPayment);
		TeacherReqDetailActivityN.isCancelPayment = false;
	}

	/** Pays 100 of the 800 yuan class order from balance and the rest by WeChat. */
	private JsonObject payByWeChat(boolean isMyOrder) {
		// Saves an order for class 21; after 100 from the balance, the screen shows the remaining
		// 700 to pay by WeChat.
		JsonObject order = post("/api/ClassMessage/SaveOrder", "id", "21").getAsJsonObject("Data");
		Intent it = payIntent(order);
		// This flag decides where the screen goes after a successful payment; with true, the next
		// screen is the student's order list.
		it.putExtra("isMyOrder", isMyOrder);
		PayOrderActivity pay = openPay(it, "100");
		assertEquals("微信支付：700元", ((TextView) pay.findViewById(R.id.payorder_wxpay)).getText().toString());
		pay.findViewById(R.id.payorder_pay).performClick();
		// The WeChat SDK starts its response activity from the application context, not from the
		// payment screen, so the test polls the application's started activities.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent fromWeChat = shadowOf(app).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
		// Building the entry activity is what delivers the payment response to the app; the
		// callers check the result after this returns.
		Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
		return order;
	}

	@Test
	public void weChatAnswersUnpaidAndTheOrderStaysUnpaid() {
		// With the default error code, the WeChat step reports failure.
		JsonObject order = payByWeChat(false);
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		Store store = Backend.store();
		assertEquals(Store.UNPAID, store.order(order.get("id").getAsLong()).Status);
		// The balance is untouched at 500, so the 100 typed for the balance is not deducted when
		// the WeChat part fails.
		assertEquals(500.0, store.user(1).Balance, 0.001);
		// A pay number for the 700 WeChat part was still created, but it is left unused.
		assertEquals(700.0, store.payNos.get(0).Amount, 0.001);
		assertFalse(store.payNos.get(0).Used);
	}

	@Test
	public void weChatPaidIsConfirmedAndTheOrderIsPaid() {
		// Makes the next WeChat response report success. The finally block restores the value the
		// failure test expects, even if the helper throws midway.
		WXAPIFactory.nextErrCode = 0;
		JsonObject order;
		try {
			order = payByWeChat(true);
		} finally {
			WXAPIFactory.nextErrCode = -2;
		}
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		Store store = Backend.store();
		Store.Order stored = store.order(order.get("id").getAsLong());
		assertEquals(Store.PAID, stored.Status);
		// AccountAmount holds the WeChat part: 800 − 100 = 700.
		assertEquals(700.0, stored.AccountAmount, 0.001);
		// Only the 100 typed for the balance is deducted: 500 − 100 = 400.
		assertEquals(400.0, store.user(1).Balance, 0.001);
		assertTrue(store.payNos.get(0).Used);
		// isMyOrder was true, so after success the app opens the order list instead of the teacher
		// page.
		Intent toOrders = shadowOf(app).getNextStartedActivity();
		assertEquals(MyCourseSTUListActivity.class.getName(), toOrders.getComponent().getClassName());
		MyCourseSTUListActivity orders = Robolectric.buildActivity(MyCourseSTUListActivity.class, toOrders).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.listvew_l);
		// Waits for the order list to load and show exactly the one order just paid.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		TextView status = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textview_StatusName);
		assertEquals("已付款", status.getText().toString());
	}
}
