package com.melmevia.account;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.BackpwdStep1Activity;
import com.melmevia.ui.BasicInformation;
import com.melmevia.ui.GuidePagesActivity;
import com.melmevia.ui.LoginActivityN;
import com.melmevia.ui.RegisterStep1Activity;
import com.melmevia.ui.SettingActivity;
import com.melmevia.util.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/**
 * The account jobs: log in, register, recover the password, basic information after the first
 * login, log out from the settings, and the re-login when the token has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Passes null as the default, so the asserts can tell a key that was never stored (null) from
	 * one that was cleared to an empty string.
	 */
	private static String pref(String key) {
		return SharedPreferencesUtils.getInstance().getStringValByKey(key, null);
	}

	/** Types phone and password into a fresh login screen and taps 登录. */
	private static LoginActivityN login(String phone, String password) {
		// setupActivity runs the activity up to resumed, so its views exist before typing.
		LoginActivityN login = Robolectric.setupActivity(LoginActivityN.class);
		type(login, R.id.textview_phone, phone);
		type(login, R.id.textview_passwd, password);
		// Returns right after the tap. Any server answer arrives later, so callers wait for a
		// toast or for the screen to finish.
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Taps 获取验证码 and returns the code the stand-in kept for the phone. */
	private static String requestCode(Activity screen, String phone) {
		type(screen, R.id.edittext_phone, phone);
		screen.findViewById(R.id.button_getcode).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Takes the first kept code whose phone matches. Each check code is matched by phone, so
		// another phone's code is never returned.
		for (Store.CheckCode c : Backend.store().checkCodes) {
			if (c.Phone.equals(phone)) {
				return c.Code;
			}
		}
		throw new AssertionError("no code kept for " + phone);
	}

	private static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() {
		// An empty phone is caught on the screen itself, and the error is set on the field at once
		// without any waiting.
		LoginActivityN login = login("", "123456");
		assertEquals("请输入账号", ((EditText) login.findViewById(R.id.textview_phone)).getError().toString());
		type(login, R.id.textview_phone, "13800000001");
		type(login, R.id.textview_passwd, "");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("请输入密码", ((EditText) login.findViewById(R.id.textview_passwd)).getError().toString());
		assertTrue(Backend.store().tokens.isEmpty());

		// Both fields are now filled but the password is wrong, so this attempt goes to the server
		// and is refused with a toast.
		type(login, R.id.textview_passwd, "000000");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("用户名或密码错误", waitForToast());
		assertFalse(login.isFinishing());
		// The screen stays open and nothing is stored after a refused login.
		assertNull(pref("UserId"));
		assertTrue(Backend.store().tokens.isEmpty());
	}

	@Test
	public void registerWithCheckCodeThenLogIn() {
		LoginActivityN login = Robolectric.setupActivity(LoginActivityN.class);
		login.findViewById(R.id.textview_toregister).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterStep1Activity.class.getName(), toRegister.getComponent().getClassName());
		RegisterStep1Activity register = Robolectric.buildActivity(RegisterStep1Activity.class, toRegister).setup().get();

		// This phone is not seeded, so the code request succeeds and the phone can be registered.
		String code = requestCode(register, "13700000009");
		type(register, R.id.edittext_checkcode, code);
		type(register, R.id.edittext_passwd, "abcdef");
		register.findViewById(R.id.button_submit).performClick();
		waitFor(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Store.User user = Backend.store().userByPhone("13700000009");
		assertEquals(2, user.Role);
		// Registration stores the user with Role 2, and once the code has been used none is kept
		// any more.
		assertTrue(Backend.store().checkCodes.isEmpty());

		LoginActivityN again = login("13700000009", "abcdef");
		waitFor(() -> again.isFinishing());
		// The first login of a freshly registered user leads to BasicInformation, not to
		// ActivityMain.
		assertEquals(BasicInformation.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(String.valueOf(user.Id), pref("UserId"));
	}

	@Test
	public void registerRefusesUnknownCodeAndRegisteredPhone() {
		RegisterStep1Activity register = Robolectric.setupActivity(RegisterStep1Activity.class);
		String code = requestCode(register, "13700000009");
		// Types a code that surely differs from the kept one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(register, R.id.edittext_checkcode, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.edittext_passwd, "abcdef");
		// Clearing the toast record makes waitForToast see only the toast of the next action, not
		// the earlier 验证码已发送.
		ShadowToast.reset();
		register.findViewById(R.id.button_submit).performClick();
		assertEquals("验证码错误", waitForToast());
		assertFalse(register.isFinishing());
		assertNull(Backend.store().userByPhone("13700000009"));

		ShadowToast.reset();
		// 13800000001 is seeded, so both the code request and the submit are refused. The stored
		// password stays 123456.
		type(register, R.id.edittext_phone, "13800000001");
		register.findViewById(R.id.button_getcode).performClick();
		assertEquals("该手机号已注册", waitForToast());
		ShadowToast.reset();
		register.findViewById(R.id.button_submit).performClick();
		assertEquals("该手机号已注册", waitForToast());
		assertFalse(register.isFinishing());
		assertEquals("123456", Backend.store().userByPhone("13800000001").Password);
	}

	@Test
	public void recoverPasswordReplacesTheOldOne() {
		LoginActivityN login = Robolectric.setupActivity(LoginActivityN.class);
		login.findViewById(R.id.textview_fogetpwd).performClick();
		Intent toBackpwd = shadowOf(login).getNextStartedActivity();
		assertEquals(BackpwdStep1Activity.class.getName(), toBackpwd.getComponent().getClassName());
		BackpwdStep1Activity backpwd = Robolectric.buildActivity(BackpwdStep1Activity.class, toBackpwd).setup().get();

		// Recovers the password of the seeded student, replacing 123456 with 654321.
		String code = requestCode(backpwd, "13800000001");
		type(backpwd, R.id.edittext_checkcode, code);
		type(backpwd, R.id.edittext_passwd, "654321");
		backpwd.findViewById(R.id.button_submit).performClick();
		waitFor(() -> backpwd.isFinishing());

		// Clears the toast record so the toast from the recovery step cannot satisfy the wait
		// below.
		ShadowToast.reset();
		LoginActivityN old = login("13800000001", "123456");
		assertEquals("用户名或密码错误", waitForToast());
		assertFalse(old.isFinishing());
		LoginActivityN fresh = login("13800000001", "654321");
		waitFor(() -> fresh.isFinishing());
		// The seeded user 1 already has basic information, so a successful login goes straight to
		// ActivityMain.
		assertEquals(ActivityMain.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLoginCompletesBasicInformationThenOpensMain() {
		// Seeded user 2 still has to complete basic information, so its login leads to
		// BasicInformation.
		LoginActivityN login = login("13800000002", "123456");
		waitFor(() -> login.isFinishing());
		Intent toBasic = shadowOf(login).getNextStartedActivity();
		assertEquals(BasicInformation.class.getName(), toBasic.getComponent().getClassName());
		assertEquals("2", pref("UserId"));
		// The password is never written to preferences; only UserId, token and CurrRole are.
		assertNull(pref("password"));
		assertEquals(Integer.valueOf(2), Backend.store().tokens.get(pref("token")));
		assertEquals(2, SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 0));

		BasicInformation basic = Robolectric.buildActivity(BasicInformation.class, toBasic).setup().get();
		type(basic, R.id.edittext_username, "张小华");
		((RadioButton) basic.findViewById(R.id.radio_female)).setChecked(true);
		basic.findViewById(R.id.button_submit).performClick();
		waitFor(() -> basic.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
		Store.User user = Backend.store().user(2);
		assertEquals("张小华", user.Name);
		assertEquals("女", user.Sex);
		// Submitting the form stores the name and the sex 女 for the checked female button, and
		// marks the user as integrated (1).
		assertEquals(1, user.isIntegrated());
	}

	@Test
	public void settingsLogOutClearsTheSessionAndClosesTheScreens() {
		// Logs in over HTTP directly, skipping the login screen. userData is set to "{}" so its
		// clearing can be seen.
		TestSupport.login("13800000001", 2);
		String token = pref("token");
		SharedPreferencesUtils.getInstance().setStringValByKey("userData", "{}");
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		main.findViewById(R.id.fl_fragment_setting).performClick();
		Intent toSetting = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), toSetting.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();

		setting.findViewById(R.id.button_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The keys are overwritten with empty strings rather than removed, which is why pref
		// returns "" here and not null.
		assertEquals("", pref("UserId"));
		assertEquals("", pref("token"));
		assertEquals("", pref("userData"));
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		waitFor(() -> !Backend.store().tokens.containsKey(token));

		// With the session cleared, the guide leads to the login screen again.
		GuidePagesActivity guide = Robolectric.setupActivity(GuidePagesActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		waitFor(() -> guide.findViewById(R.id.guide_pages_img) != null);
		guide.findViewById(R.id.guide_pages_img).performClick();
		assertEquals(LoginActivityN.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredTokenLogsOut() {
		TestSupport.login("13800000001", 2);
		Backend.store().tokens.clear(); // the token expires
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		main.findViewById(R.id.layout_bottom_groups4).performClick();
		// Advances the fake clock so delayed main-looper work runs before waiting for the screen
		// to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> main.isFinishing());
		assertEquals("Token超时错误，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref("UserId"));
		assertEquals("", pref("token"));
		assertEquals("", pref("userData"));
	}
}
