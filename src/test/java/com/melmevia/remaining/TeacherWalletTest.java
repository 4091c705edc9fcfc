/*
 * Exercises the teacher's withdrawal path: from the wallet screen, through the take-cash form and
 * the bank chooser, and back to the history list. Robolectric does not chain activities, so each
 * started Intent is read from a shadow and used to build the next screen by hand. The bank
 * chooser's result is fed back with receiveResult. setUp gives the account a paid, begun order and
 * logs the teacher in, so the wallet opens showing 720.0. Validation is checked through toasts and
 * EditText errors; the ledger is checked through the store's wallet logs and user 11's balance.
 */
package com.melmevia.remaining;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.BankChooseActivity;
import com.melmevia.ui.ListMyWalletActivity;
import com.melmevia.ui.PayInfoListActivity;
import com.melmevia.ui.TakeCashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TeacherWalletTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// A paid order that has been begun leaves the wallet with the 720.0 balance the tests
		// expect.
		Api.begun(Api.paidOrder());
		TestSupport.login("13900000001", 1);
	}

	/** The wallet as FragmentMore opens it, once its balance shows; then its 提现 button's Intent. */
	private static Intent takeCashFromWallet(String balance) {
		// The first child of utv_my_function1 carries the balance line. Waiting on its text
		// ensures the balance has loaded before the button is pressed, because the started Intent
		// carries that balance as an extra.
		ListMyWalletActivity wallet = Robolectric.setupActivity(ListMyWalletActivity.class);
		ViewGroup rows = (ViewGroup) wallet.findViewById(R.id.utv_my_function1);
		TextView shown = (TextView) rows.getChildAt(0).findViewById(R.id.tv_subtitle);
		waitFor(() -> shown.getText().toString().equals(balance));
		wallet.findViewById(R.id.mywallet_recharge).performClick();
		return shadowOf(wallet).getNextStartedActivity();
	}

	@Test
	public void teacherWithdrawsToABankCardAndReadsTheHistory() {
		Intent toTakeCash = takeCashFromWallet("720.0 元");
		// The balance travels as a double extra, so 720.0 arrives as 720.
		assertEquals(720, toTakeCash.getDoubleExtra("Balance", 0), 0.001);
		TakeCashActivity takeCash = Robolectric.buildActivity(TakeCashActivity.class, toTakeCash).setup().get();
		((EditText) takeCash.findViewById(R.id.takecash_inputmoney)).setText("100");
		takeCash.findViewById(R.id.takecash_accounttype).performClick();
		// The account-type dialog is the latest one shown, and choosing debit card makes the bank,
		// name and phone fields required.
		ShadowDialog.getLatestDialog().findViewById(R.id.accounttype_debitcard).performClick();
		((EditText) takeCash.findViewById(R.id.takecash_accountn)).setText("6222000011112222");

		takeCash.findViewById(R.id.takecash_bank).performClick();
		Intent toBanks = shadowOf(takeCash).getNextStartedActivity();
		BankChooseActivity banks = Robolectric.buildActivity(BankChooseActivity.class, toBanks).setup().get();
		// Row 1 of the bank list is chosen, and the chooser records RESULT_OK with a result
		// Intent.
		shadowOf((ListView) banks.findViewById(R.id.bank_listview)).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
		// Delivers the chooser's result to the form by hand, as the system would on return;
		// without this the bank field would stay unset.
		shadowOf(takeCash).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("中国建设银行", ((TextView) takeCash.findViewById(R.id.takecash_bank)).getText().toString());

		// A card also needs the account name and the bound phone.
		takeCash.findViewById(R.id.takecash_determine).performClick();
		// Each press reports only the first missing field: the name is asked for before the phone.
		assertEquals("请填写账户姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) takeCash.findViewById(R.id.takecash_accountname)).setText("王芳");
		takeCash.findViewById(R.id.takecash_determine).performClick();
		assertEquals("请填写绑定手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) takeCash.findViewById(R.id.takecash_boundphone)).setText("13900000001");
		takeCash.findViewById(R.id.takecash_determine).performClick();
		// The form finishes only after the withdrawal is accepted, so the store is read after this
		// wait.
		waitFor(() -> takeCash.isFinishing());
		// The newest log is the last in walletLogs; it records the amount as negative, -100,
		// together with the chosen bank, name and phone.
		Store.WalletLog log = Backend.store().walletLogs.get(Backend.store().walletLogs.size() - 1);
		assertEquals(-100, log.Amount, 0.001);
		assertEquals("中国建设银行", log.BankName);
		assertEquals("王芳", log.AccountName);
		assertEquals("13900000001", log.AccountTelNo);
		// 720 - 100 leaves 620 on user 11's balance.
		assertEquals(620, Backend.store().user(11).Balance, 0.001);
		// A successful withdrawal starts the wallet screen again.
		assertEquals(ListMyWalletActivity.class.getName(),
				shadowOf(takeCash).getNextStartedActivity().getComponent().getClassName());

		ListMyWalletActivity wallet = Robolectric.setupActivity(ListMyWalletActivity.class);
		ViewGroup rows = (ViewGroup) wallet.findViewById(R.id.utv_my_function1);
		// The fourth row of the wallet menu opens the payment history.
		rows.getChildAt(3).performClick();
		Intent toHistory = shadowOf(wallet).getNextStartedActivity();
		PayInfoListActivity history = Robolectric.buildActivity(PayInfoListActivity.class, toHistory).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listvew_l);
		// Two entries are listed, with the withdrawal first, shown as "-100.0元".
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("-100.0元", ((TextView) first.findViewById(R.id.textview_price)).getText().toString());
		assertEquals("提现", ((TextView) first.findViewById(R.id.textview_status)).getText().toString());
	}

	@Test
	public void aWithdrawalOverTheBalanceIsRefusedByTheScreen() {
		TakeCashActivity takeCash = Robolectric.buildActivity(TakeCashActivity.class, takeCashFromWallet("720.0 元"))
				.setup().get();
		EditText amount = (EditText) takeCash.findViewById(R.id.takecash_inputmoney);
		// 720.01 exceeds the 720 available by one cent, and the error is set as soon as the text
		// changes.
		amount.setText("720.01");
		assertEquals("超出了可提现金额，请重新填写！", amount.getError().toString());
		takeCash.findViewById(R.id.takecash_accounttype).performClick();
		// This time the Alipay account type is chosen, with all other fields filled.
		ShadowDialog.getLatestDialog().findViewById(R.id.accounttype_alipay).performClick();
		((EditText) takeCash.findViewById(R.id.takecash_accountn)).setText("wang@example.com");
		((EditText) takeCash.findViewById(R.id.takecash_accountname)).setText("王芳");
		((EditText) takeCash.findViewById(R.id.takecash_boundphone)).setText("13900000001");
		takeCash.findViewById(R.id.takecash_determine).performClick();
		// Pressing submit with the over-limit amount only toasts: the screen stays open and the
		// balance stays 720.
		assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
		assertFalse(takeCash.isFinishing());
		assertEquals(720, Backend.store().user(11).Balance, 0.001);
	}
}
