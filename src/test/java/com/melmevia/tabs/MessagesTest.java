/*
 * Covers the student's messages tab and the three message lists it opens. The menu shows per-type
 * unread counts, and the bottom badge shows their total. Opening an invitation leads to the
 * teacher's offer, which can be booked and paid from the balance to reach My orders. Each list
 * pages by 15 from its footer, and leaving an offer posts a reload event. setUp logs the student
 * in, and Tabs builds each started screen from the previous one's Intent.
 */
package com.melmevia.tabs;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshSystemMsgEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMessageSTU;
import com.melmevia.pojo.SystemMessageItemVo;
import com.melmevia.pojo.SystemMsgMenuVo;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.MyCourseSTUListActivity;
import com.melmevia.ui.MyMessage1ListActivity;
import com.melmevia.ui.MyMessage2ListActivity;
import com.melmevia.ui.MyMessage3ListActivity;
import com.melmevia.ui.PayOrderActivity;
import com.melmevia.ui.ViewTeacherInfoActivity;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.view.KstPullToRefreshView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.Subscriber;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@After
	public void tearDown() {
		Tabs.destroyAll();
	}

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// Every test runs as the logged-in student.
		TestSupport.login("13800000001", 2);
	}

	/**
	 * Reads the menu entry's unread count; position 0 is the invitations, 1 the second type and 2
	 * the payments.
	 */
	private static int unread(ListView menu, int position) {
		return ((SystemMsgMenuVo) menu.getAdapter().getItem(position)).getUnreadcount();
	}

	private static String content(ListView list, int position) {
		return ((SystemMessageItemVo) list.getAdapter().getItem(position)).getMessage_content();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theTabCountsEachTypeUnreadAndEachTypeOpensItsList() {
		long offer = Tabs.invite("13900000001", 1);
		// the student books the offer and pays it from the wallet: a payment message
		String user = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "");
		String token = SharedPreferencesUtils.getInstance().getStringValByKey("token", "");
		// The order is saved with the student's stored UserId and token, then paid entirely from
		// the balance: BalanceAmount is RealPrice and AccountAmount is 0, which creates a payment
		// message.
		JSONObject order = Tabs.call("/api/ClassMessage/SaveOrder", "UserId", user, "token", token,
				"id", String.valueOf(offer), "lessionNum", "1").optJSONObject("Data");
		Tabs.call("/api/account/PostSavePayInfo", "UserId", user, "token", token, "Data", "{\"BuyId\":"
				+ order.optLong("Id") + ",\"BalanceAmount\":" + order.optDouble("RealPrice") + ",\"AccountAmount\":0}");

		ActivityController<ActivityMain> controller = Tabs.start(ActivityMain.class, null);
		ActivityMain main = controller.get();
		main.findViewById(R.id.layout_bottom_groups3).performClick();
		assertTrue(Tabs.lastTab(main) instanceof FragmentMessageSTU);
		final ListView menu = (ListView) main.findViewById(R.id.lv_system_msg);
		// The invitation and the payment each count 1 unread while the middle type has none.
		waitFor(() -> unread(menu, 0) == 1 && unread(menu, 2) == 1);
		assertEquals(0, unread(menu, 1));
		assertEquals("邀请消息", ((SystemMsgMenuVo) menu.getAdapter().getItem(0)).getTitle());
		final TextView badge = (TextView) main.findViewById(R.id.bottom_text_count_tip3);
		// The badge shows the total of the menu's unread counts, 1 + 0 + 1 = 2.
		waitFor(() -> "2".equals(badge.getText().toString()));

		menu.performItemClick(null, 0, 0);
		MyMessage1ListActivity invitations = Tabs.next(main, MyMessage1ListActivity.class);
		final ListView list1 = (ListView) invitations.findViewById(R.id.listvew_l);
		waitFor(() -> list1.getAdapter().getCount() == 1);
		assertEquals("邀请您试听", content(list1, 0));
		// back on the tab the invitation counts as read
		controller.pause().stop().restart().start().resume();
		// With the invitation read, its count drops to 0 and the badge to 1.
		waitFor(() -> unread(menu, 0) == 0 && "1".equals(badge.getText().toString()));

		menu.performItemClick(null, 1, 1);
		assertEquals(MyMessage2ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 2, 2);
		MyMessage3ListActivity payments = Tabs.next(main, MyMessage3ListActivity.class);
		final ListView list3 = (ListView) payments.findViewById(R.id.listvew_l);
		waitFor(() -> list3.getAdapter().getCount() == 1);
		assertTrue(content(list3, 0).contains("支付成功"));
	}

	@Test
	public void anInvitationShowsTheTeachersOfferWhichCanBeBooked() {
		long offer = Tabs.invite("13900000001", 1);
		MyMessage1ListActivity invitations = Tabs.start(MyMessage1ListActivity.class, null).get();
		final ListView list = (ListView) invitations.findViewById(R.id.listvew_l);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		ViewTeacherInfoActivity view = Tabs.next(invitations, ViewTeacherInfoActivity.class);
		// The offer id travels as the string extra "requestid".
		assertEquals(String.valueOf(offer), view.getIntent().getStringExtra("requestid"));
		waitFor(() -> text(view, R.id.button_sumbit).equals("接受应教"));
		Store.Offer stored = Backend.store().offers.get(0);
		// The price is shown as "￥" followed by the stored offer's Price.
		assertEquals("￥" + stored.Price, text(view, R.id.textview_giveprice_vir));
		assertEquals("王芳   女", text(view, R.id.textview_username));
		assertEquals("学历:硕士", text(view, R.id.textview_education));
		assertEquals("职称:中级教师", text(view, R.id.textview_post));

		view.findViewById(R.id.button_sumbit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定应教该课程吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the offer finishes this screen and starts payment for the new order.
		waitFor(() -> view.isFinishing());
		Intent pay = shadowOf(view).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		Store.Order order = Backend.store().orders.get(0);
		assertEquals(String.valueOf(order.Id), pay.getStringExtra("id"));
		assertEquals(String.valueOf(order.RealPrice), pay.getStringExtra("price"));
		assertEquals(1, order.StudentId);
		assertEquals(11, order.TeacherId);
		assertEquals(offer, order.LessonId);
		// The new order links student 1, teacher 11 and the offer as its lesson, and stays UNPAID
		// until it is paid.
		assertEquals(Store.UNPAID, order.Status);

		// paid from the balance, the app lands on My orders with the order paid
		PayOrderActivity payOrder = Tabs.start(PayOrderActivity.class, pay).get();
		waitFor(() -> text(payOrder, R.id.payorder_balance).equals("可用余额：500元"));
		((EditText) payOrder.findViewById(R.id.payorder_balance_et)).setText(String.valueOf((int) order.RealPrice));
		payOrder.findViewById(R.id.payorder_pay).performClick();
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the payment succeeds, the app moves on to My orders, which lists the order as
		// paid.
		MyCourseSTUListActivity orders = Tabs.next(payOrder, MyCourseSTUListActivity.class);
		final ListView rows = (ListView) orders.findViewById(R.id.listvew_l);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("已付款", ((TextView) row.findViewById(R.id.textview_StatusName)).getText().toString());
	}

	/** A teacher leaves the student 16 messages of the given type. */
	private static void send16(String type) {
		// session gives the teacher's user id and token, used in that order.
		String[] t = Tabs.session("13900000001");
		for (int i = 0; i < 16; i++) {
			// ContactId "1" addresses the messages to the logged-in student.
			Tabs.call("/api/Message/SendMessage", "UserId", t[0], "token", t[1], "ContactId", "1",
					"SendMessage", "消息" + type + "-" + i, "MessageType", type);
		}
	}

	/** Opens the list, which shows the first page of 15, then pulls the footer for the 16th row. */
	private static void loadsTheSecondPage(Class<? extends Activity> cls) {
		Activity a = Tabs.start(cls, null).get();
		final ListView list = (ListView) a.findViewById(R.id.listvew_l);
		waitFor(() -> list.getAdapter().getCount() == 15);
		((KstPullToRefreshView.OnFooterLoadListener) a).onFooterLoad(null);
		waitFor(() -> list.getAdapter().getCount() == 16);
	}

	@Test
	public void eachMessageListLoadsItsNextPageFromTheFooter() {
		// Each type's 16 messages are sent just before its list opens; since each list counts 15
		// and then 16, it shows only its own type.
		send16("1");
		loadsTheSecondPage(MyMessage1ListActivity.class);
		send16("2");
		loadsTheSecondPage(MyMessage2ListActivity.class);
		send16("3");
		loadsTheSecondPage(MyMessage3ListActivity.class);
	}

	public static class Reloads {
		/**
		 * Counts reload events delivered under the RefreshSystemMsgEvent tag.
		 */
		int count;

		@Subscriber(tag = "RefreshSystemMsgEvent")
		public void onReload(RefreshSystemMsgEvent event) {
			count++;
		}
	}

	@Test
	public void backFromAnOfferAsksTheMessagesToReload() {
		Tabs.invite("13900000001", 1);
		MyMessage1ListActivity invitations = Tabs.start(MyMessage1ListActivity.class, null).get();
		final ListView list = (ListView) invitations.findViewById(R.id.listvew_l);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		ViewTeacherInfoActivity view = Tabs.next(invitations, ViewTeacherInfoActivity.class);
		waitFor(() -> text(view, R.id.button_sumbit).equals("接受应教"));
		Reloads reloads = new Reloads();
		EventBus.getDefault().register(reloads);
		// Pressing back finishes the offer screen and posts the reload event with a delay.
		view.onBackPressed();
		assertTrue(view.isFinishing());
		// Advancing 300 ms and then draining the looper lets the delayed post run, and exactly one
		// event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reloads.count);
		// Unregisters so this counter receives no later posts.
		EventBus.getDefault().unregister(reloads);
	}
}
