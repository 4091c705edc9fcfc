/*
 * Tests the teacher centre fragment hosted alone in a plain FragmentActivity: its profile header,
 * its eight rows and the screens they open, log out, the about screen and sending feedback.
 * showMore builds the host, commits the fragment and moves the main looper past the delayed
 * profile fetch before waiting for the name. openRow reuses showMore and returns the intent that a
 * row click records; TeacherProfileTest opens its screens the same way. Checks read the views, the
 * backend store and shared preferences.
 */
package com.melmevia.teacher1;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMore;
import com.melmevia.ui.AboutmeActivity;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.ChooseActivityN;
import com.melmevia.ui.EditPersonInfoActivity;
import com.melmevia.ui.ListMyOrderActivity;
import com.melmevia.ui.ListMyWalletActivity;
import com.melmevia.ui.MyPublishListActivity;
import com.melmevia.ui.PersonalAuthActivity;
import com.melmevia.ui.PostSuggestActivity;
import com.melmevia.ui.SetTeachtimeActivity;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.view.uitableview.UITableView;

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

/** The teacher centre (FragmentMore): its header, its rows, about, feedback and log out. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMoreTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13900000001", 1);
	}

	/** FragmentMore in a bare host activity, its profile fetched (it starts 1 s after the view). */
	static FragmentActivity showMore() {
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// android.R.id.content is the activity's root content view, so the fragment fills the bare
		// host; executePendingTransactions runs the commit now so its views exist.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMore()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Moves the main looper's clock 1.1 s forward so the fetch posted with a 1 s delay runs;
		// waitFor then covers the network reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(() -> "王芳".equals(((TextView) host.findViewById(R.id.teacher_name)).getText().toString()));
		return host;
	}

	/** Clicks row index of the teacher centre and returns the Intent it started. */
	static Intent openRow(int index) {
		FragmentActivity host = showMore();
		((UITableView) host.findViewById(R.id.utv_my_function1)).getChildAt(index).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void headerShowsProfileAndRowsOpenTheirScreens() {
		FragmentActivity host = showMore();
		// The header shows the taught-students count from the loaded profile.
		assertEquals("已辅导学生：36", ((TextView) host.findViewById(R.id.taughtNum)).getText().toString());
		Class<?>[] screens = {EditPersonInfoActivity.class, PersonalAuthActivity.class, MyPublishListActivity.class,
				SetTeachtimeActivity.class, ListMyOrderActivity.class, ListMyWalletActivity.class, AboutmeActivity.class,
				PostSuggestActivity.class};
		UITableView rows = (UITableView) host.findViewById(R.id.utv_my_function1);
		// The row count must equal the number of screens, and each row starts the screen at the
		// same index, checked through the intent each click records.
		assertEquals(screens.length, rows.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logoutEndsTheSessionAndLeadsToTheRoleChoice() {
		FragmentActivity host = showMore();
		// Kept before logging out so the backend check below can look the token up after the
		// session ends.
		final String token = SharedPreferencesUtils.getInstance().getStringValByKey("token", "");
		host.findViewById(R.id.linearLayout_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout removes this token from the backend and writes an empty UserId; the default "0"
		// in the lookup tells an empty value apart from a missing key.
		waitFor(() -> !Backend.store().tokens.containsKey(token));
		assertEquals("", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));

		Intent toChoose = shadowOf(host).getNextStartedActivity();
		assertEquals(ChooseActivityN.class.getName(), toChoose.getComponent().getClassName());
		ChooseActivityN choose = Robolectric.buildActivity(ChooseActivityN.class, toChoose).setup().get();
		// Choosing the teacher role stores CurrRole 1 in the default preferences and starts the
		// main screen.
		choose.findViewById(R.id.teacher).performClick();
		assertEquals(ActivityMain.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(choose).getInt("CurrRole", 0));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		// Row 6 opens the about screen, which shows these fixed texts.
		AboutmeActivity about = Robolectric.buildActivity(AboutmeActivity.class, openRow(6)).setup().get();
		assertEquals("家教学生端", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
		assertEquals("当前版本：V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void feedbackIsStored() {
		final PostSuggestActivity suggest = Robolectric.buildActivity(PostSuggestActivity.class, openRow(7)).setup().get();
		// Submitting with empty content shows a prompt and keeps the screen open.
		suggest.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());

		((EditText) suggest.findViewById(R.id.et_content)).setText("希望增加视频课");
		((EditText) suggest.findViewById(R.id.et_contact)).setText("13900000001");
		suggest.findViewById(R.id.btn_submit).performClick();
		// A filled form is sent, and the screen finishes with a thank-you toast. The suggestion is
		// read at index 0, which holds when the store starts with none, and carries the teacher's
		// id 11.
		waitFor(() -> suggest.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		Store.Suggestion s = Backend.store().suggestions.get(0);
		assertEquals(11, s.UserId);
		assertEquals("希望增加视频课", s.Content);
		assertEquals("13900000001", s.Contact);
	}
}
