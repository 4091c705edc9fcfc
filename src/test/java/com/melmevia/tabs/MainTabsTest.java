/*
 * Covers the main activity's bottom tabs: switching between them, the unread badge the polling
 * service sets, tab selection from a new Intent, and recreation. It also checks that a destroyed
 * screen ignores bus events and requests that fail after it closes, that logged-out users are sent
 * to login, and that the update dialog appears. Each test starts the backend first and destroys
 * its activities through Tabs afterwards.
 */
package com.melmevia.tabs;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshUnreadMsgEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentFind;
import com.melmevia.frames.FragmentHomeSTU;
import com.melmevia.frames.FragmentMessageSTU;
import com.melmevia.frames.FragmentMoreSTU;
import com.melmevia.service.PollingSystemMsgService;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.LoginActivityN;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@After
	public void tearDown() {
		Tabs.destroyAll();
	}

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void tabsSwitchAndTheBadgeFollowsThePollingService() {
		TestSupport.login("13800000001", 2);
		// An invitation from the teacher gives the student one unread system message.
		Tabs.invite("13900000001", 1);
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		assertTrue(Tabs.lastTab(main) instanceof FragmentHomeSTU);
		final TextView badge = (TextView) main.findViewById(R.id.bottom_text_count_tip3);
		// The badge stays invisible until the polling service has run.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// the alarm's service, as PollingMessageUtils started it
		Intent polling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PollingSystemMsgService.class.getName(), polling.getComponent().getClassName());
		// Creates the service and runs one start command by hand, since Robolectric only records
		// the start.
		Robolectric.buildService(PollingSystemMsgService.class, polling).create().startCommand(0, 1);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// The unread count is also saved to preferences as 1.
		assertEquals(1, SharedPreferencesUtils.getInstance().getIntValByKey("unreadsysmsgcount", 0));

		// The second, third and fourth groups show the find, messages and Me tabs in turn.
		main.findViewById(R.id.layout_bottom_groups2).performClick();
		assertTrue(Tabs.lastTab(main) instanceof FragmentFind);
		assertTrue(Tabs.lastTab(main).isVisible());
		main.findViewById(R.id.layout_bottom_groups3).performClick();
		assertTrue(Tabs.lastTab(main) instanceof FragmentMessageSTU);
		main.findViewById(R.id.layout_bottom_groups4).performClick();
		assertTrue(Tabs.lastTab(main) instanceof FragmentMoreSTU);
		assertTrue(Tabs.lastTab(main).isVisible());
	}

	@Test
	public void aNewIntentOpensItsTabAndARecreatedScreenShowsOneTab() {
		TestSupport.login("13800000001", 2);
		ActivityController<ActivityMain> c = Tabs.start(ActivityMain.class, null);
		// returnFlag "3" makes the delivered Intent select the messages tab.
		c.newIntent(new Intent().putExtra("returnFlag", "3"));
		assertTrue(Tabs.lastTab(c.get()) instanceof FragmentMessageSTU);

		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the container holds one child, so the restored tab is not added twice.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void aClosedScreenGetsNoMoreEventsNorLateAnswers() throws Exception {
		TestSupport.login("13800000001", 2);
		ActivityController<ActivityMain> c = Tabs.start(ActivityMain.class, null);
		final TextView badge = (TextView) c.get().findViewById(R.id.bottom_text_count_tip3);
		// a server that takes the requests and never answers while the tabs are open
		try (ServerSocket silent = new ServerSocket(0)) {
			// Points the app's requests at the silent server; the Find refresh and the Me tab's
			// profile request both go there.
			UrlUtil.BASE_URL_NEW = "http://127.0.0.1:" + silent.getLocalPort();
			c.get().findViewById(R.id.layout_bottom_groups2).performClick();
			FragmentFind find = (FragmentFind) Tabs.lastTab(c.get());
			find.onHeaderRefresh((KstPullToRefreshView) find.getView().findViewById(R.id.mPullRefreshView));
			c.get().findViewById(R.id.layout_bottom_groups4).performClick();
			// the tab asks for the profile a second after it is shown
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The activity is destroyed while the server is still open, so no request has answered
			// yet.
			c.pause().stop().destroy();
		}
		// closing the server fails the requests: their answers come after the tabs are gone
		TestSupport.waitForWorkers();

		SharedPreferencesUtils.getInstance().setIntValByKey("unreadsysmsgcount", 5);
		EventBus.getDefault().post(new RefreshUnreadMsgEvent(), "RefreshUnreadMsgEvent");
		shadowOf(Looper.getMainLooper()).idle();
		// Although an unread count of 5 is stored and posted, the destroyed screen's badge stays
		// invisible.
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void messagesAndMeAskForLoginWhenNobodyIsLoggedIn() {
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		// Neither tab opens without a login: each shows a toast, starts the login screen and
		// leaves the home tab selected.
		for (int tab : new int[] {R.id.layout_bottom_groups3, R.id.layout_bottom_groups4}) {
			main.findViewById(tab).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivityN.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertTrue(Tabs.lastTab(main) instanceof FragmentHomeSTU);
		}
	}

	@Test
	public void theUpdateCheckOffersANewerVersionRecord() {
		// A version record with code 2 is served, and its name and content appear in the dialog.
		Backend.store().version.VersionName = "1.1";
		Backend.store().version.VersionCode = 2;
		Backend.store().version.UpdateContent = "新增资讯评论";
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		// Advances the main looper clock a second so delayed work can run before the dialog is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新增资讯评论", shadowOf(dialog).getMessage().toString());
		assertTrue(!main.isFinishing());
	}
}
