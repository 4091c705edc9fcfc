/*
 * Exercises the student wallet screens under Robolectric against the in-process backend: the
 * balance rows, saving a payout account, the coupon list, and recharges paid through the WeChat
 * SDK, whose next result code the tests set through WXAPIFactory.nextErrCode. Each test logs in
 * the seeded student, whose balance starts at 500, and opens the wallet through wallet(), which
 * waits until the balance row has loaded. It then follows each started intent by building that
 * activity from it. Results are checked on screen and in the store's users, wallet logs and
 * payment numbers.
 */
package com.melmevia.orders;

import static com.melmevia.TestSupport.waitFor;
import static com.melmevia.orders.Flow.started;
import static com.melmevia.orders.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.exclusiveteacher.wxapi.WXPayEntryActivity;
import com.melmevia.ui.CouponActivity;
import com.melmevia.ui.EditPersonWalletlyActivity;
import com.melmevia.ui.ListMyWalletSTUActivity;
import com.melmevia.ui.RechargeActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
	}

	@After
	public void tearDown() {
		// Puts the result code back to -2 after each test, because 0 makes the next pay answer a
		// success. rechargeThatWeChatLeavesUnpaidChangesNothing sets no code itself and expects
		// the unpaid outcome.
		WXAPIFactory.nextErrCode = -2;
	}

	/** The wallet row's amount: rows 0..2 are balance, settled, unsettled. */
	private static String amount(ListMyWalletSTUActivity w, int row) {
		// The table's children are the rows in order, so the index picks the row, and its subtitle
		// view holds the amount text.
		ViewGroup table = (ViewGroup) w.findViewById(R.id.utv_my_function1);
		return ((TextView) table.getChildAt(row).findViewById(R.id.tv_subtitle)).getText().toString();
	}

	private static void clickRow(ListMyWalletSTUActivity w, int row) {
		((ViewGroup) w.findViewById(R.id.utv_my_function1)).getChildAt(row).performClick();
	}

	private static ActivityController<ListMyWalletSTUActivity> wallet(Intent intent) {
		final ActivityController<ListMyWalletSTUActivity> c = Robolectric.buildActivity(ListMyWalletSTUActivity.class, intent).setup();
		// Loading counts as done once the balance row leaves "0.0 元", so this needs a nonzero
		// balance. The seeded 500 meets that; a zero balance would never satisfy the wait.
		waitFor(() -> !amount(c.get(), 0).equals("0.0 元"));
		return c;
	}

	/** Opens recharge from the wallet, enters the amount and pays; returns WeChat's answer to the app. */
	private static Intent recharge(ListMyWalletSTUActivity w, String amount) {
		w.findViewById(R.id.mywallet_recharge).performClick();
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, started(RechargeActivity.class)).setup().get();
		((EditText) r.findViewById(R.id.recharge_amount)).setText(amount);
		r.findViewById(R.id.recharge_wxpay).performClick();
		// The pay click must start WXPayEntryActivity with WeChat's answer, and callers build that
		// activity to deliver the result.
		return started(WXPayEntryActivity.class);
	}

	private static long recharges() {
		// Counts user 1's recharge entries, so a failed payment must leave the count at 0.
		return Backend.store().walletLogs.stream().filter(l -> l.UserId == 1 && l.Kind.equals("充值")).count();
	}

	@Test
	public void walletShowsBalanceSavesTheAccountAndListsCoupons() {
		ActivityController<ListMyWalletSTUActivity> c = wallet(Flow.fromStudentCentre(R.id.fm_mywallet, ListMyWalletSTUActivity.class));
		ListMyWalletSTUActivity w = c.get();
		assertEquals("500.0 元", amount(w, 0));
		assertEquals("0.0 元", amount(w, 1));

		// Row 3 opens the payout-account editor.
		clickRow(w, 3);
		final EditPersonWalletlyActivity edit = Robolectric.buildActivity(EditPersonWalletlyActivity.class,
				started(EditPersonWalletlyActivity.class)).setup().get();
		((Spinner) edit.findViewById(R.id.spinner_wallettype)).setSelection(2);
		((EditText) edit.findViewById(R.id.edittext_bankname)).setText("招商银行");
		((EditText) edit.findViewById(R.id.edittext_walletaccount)).setText("6225880000001234");
		// Saving writes type 2, the bank name and the account to user 1 in the store, then closes
		// the editor.
		edit.findViewById(R.id.btn_savewallet).performClick();
		waitFor(() -> edit.isFinishing());
		Store.User me = Backend.store().user(1);
		assertEquals(2, me.WalletType);
		assertEquals("招商银行", me.BankName);
		assertEquals("6225880000001234", me.WalletAccount);

		// Back on the wallet, which reloads: the account screen opens with the saved account.
		c.pause().resume();
		// Pausing and resuming makes the wallet reload. The reload's loading dialog must close
		// before row 3 is clicked, so that the editor gets the saved account.
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		clickRow(w, 3);
		Intent again = started(EditPersonWalletlyActivity.class);
		assertEquals("6225880000001234", again.getStringExtra("walletAccount"));
		EditPersonWalletlyActivity shown = Robolectric.buildActivity(EditPersonWalletlyActivity.class, again).setup().get();
		assertEquals("招商银行", text(shown, R.id.edittext_bankname));
		// The stored WalletType 2 selects this spinner entry.
		assertEquals("借记卡", ((Spinner) shown.findViewById(R.id.spinner_wallettype)).getSelectedItem().toString());

		// Row 4 opens the coupons, and the seeded student has 2.
		clickRow(w, 4);
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started(CouponActivity.class)).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void paidRechargeGrowsTheBalance() {
		ListMyWalletSTUActivity w = wallet(null).get();
		// Result code 0 makes WeChat's answer a successful payment.
		WXAPIFactory.nextErrCode = 0;
		Intent answer = recharge(w, "100");
		// Building the entry activity from the answer completes the recharge and starts the wallet
		// again.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		Intent back = started(ListMyWalletSTUActivity.class);
		// The seeded 500 plus the 100 recharged gives 600, and exactly one recharge log is
		// written.
		assertEquals(600.0, Backend.store().user(1).Balance, 0.001);
		assertEquals(1, recharges());
		assertEquals("600.0 元", amount(wallet(back).get(), 0));
	}

	@Test
	public void rechargeThatWeChatLeavesUnpaidChangesNothing() {
		ListMyWalletSTUActivity w = wallet(null).get();
		Intent answer = recharge(w, "100");
		// No code is set, so the answer carries -2. The entry screen shows the failure toast and
		// finishes, the balance stays 500, no log is added and no payment number is marked used.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals(500.0, Backend.store().user(1).Balance, 0.001);
		assertEquals(0, recharges());
		assertTrue(Backend.store().payNos.stream().noneMatch(p -> p.Used));
	}
}
