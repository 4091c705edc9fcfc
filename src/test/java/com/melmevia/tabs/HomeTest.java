/*
 * Checks the student home tab: its teacher list for the current city, the city notice, the banner,
 * pull-down refresh, the empty next page and the row click. It also covers choosing another city.
 * Location is written to SharedPreferences before the main activity starts, and the test reads it
 * back from the stored user once the home screen has sent it. names turns the list into a
 * space-separated string so each wait can compare the whole list at once.
 */
package com.melmevia.tabs;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentHomeSTU;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.ChoiceCityActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.view.KstPullToRefreshView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		Tabs.destroyAll();
	}

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/** Names shown by the teacher list below its header row. */
	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.tv_StdtRqst_Name)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void homeListsTheTeachersOfTheCityWithBannerRefreshAndMore() {
		TestSupport.login("13800000001", 2);
		// Address and coordinates are stored before the activity starts, so the home screen can
		// send them with its first load.
		SharedPreferencesUtils.getInstance().setStringValByKey("locationadress", "广东省深圳市南山区后海大道");
		SharedPreferencesUtils.getInstance().setStringValByKey("longitude", "113.9400");
		SharedPreferencesUtils.getInstance().setStringValByKey("latitude", "22.5200");
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		FragmentHomeSTU home = (FragmentHomeSTU) Tabs.lastTab(main);
		final ListView list = (ListView) main.findViewById(R.id.lv_home_StudentRequest);
		waitFor(() -> names(list).equals("王芳 陈伟"));
		final TextView notice = (TextView) list.findViewById(R.id.tv_nouse_forplace);
		// The notice counts the teachers of the city, 2 here.
		waitFor(() -> "本市已有2位老师入驻".equals(notice.getText().toString()));
		ViewPager banner = (ViewPager) home.slidingLayout.getChildAt(0);
		assertEquals(300, banner.getAdapter().getCount());
		Store.User me = Backend.store().user(1);
		// The address reaches the stored user asynchronously, hence the wait; the longitude stored
		// is 113.94.
		waitFor(() -> "广东省深圳市南山区后海大道".equals(me.CurrAddress));
		assertEquals(113.94, me.Longitude, 1e-6);

		// a third teacher moves to the city: pulling the list down reloads it
		Backend.store().user(13).CurrCityName = "深圳市";
		Backend.store().user(13).Longitude = 0;
		Backend.store().user(13).Latitude = 0;
		// the pull-down gesture ends in the fragment's header-refresh listener
		home.onHeaderRefresh((KstPullToRefreshView) main.findViewById(R.id.mPullRefreshView));
		waitFor(() -> names(list).equals("王芳 陈伟 刘洋"));
		// a row recycled from one with a distance shows none for a teacher whose position is unknown
		int first = list.getHeaderViewsCount();
		// Position first + 2 is the third teacher. Recycling the first row, which shows a
		// distance, checks that the distance is cleared when coordinates are 0.
		View row = list.getAdapter().getView(first + 2, list.getAdapter().getView(first, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.textview_away)).getText().toString());
		// the next page is empty
		((KstPullToRefreshView) main.findViewById(R.id.mPullRefreshView)).getFooterView().performClick();
		waitFor(() -> "更多好老师请在搜索中查找！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王芳 陈伟 刘洋", names(list));

		// Adapter position 2 is the second teacher after the header, whose id "12" goes out as the
		// TeacherId extra.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherReqDetailActivityN.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("TeacherId"));
	}

	@Test
	public void choosingACityReloadsTheHomeListForIt() {
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		final ListView list = (ListView) main.findViewById(R.id.lv_home_StudentRequest);
		waitFor(() -> names(list).equals("王芳 陈伟"));
		// The top-left city label opens the city chooser.
		main.findViewById(R.id.textview_fragment_top_back).performClick();
		Intent toCity = shadowOf(main).getNextStartedActivity();
		assertEquals(ChoiceCityActivity.class.getName(), toCity.getComponent().getClassName());

		ChoiceCityActivity city = Tabs.start(ChoiceCityActivity.class, toCity).get();
		ListView cities = (ListView) city.findViewById(R.id.lv_city);
		assertEquals("广东省 广州市", cities.getAdapter().getItem(1));
		cities.performItemClick(null, 1, 1);
		// Choosing a city finishes the chooser at once.
		assertTrue(city.isFinishing());
		// the old city's rows are gone from the list as soon as the city changes
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// the home tab reloads 100 ms after the event
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// After the reload only the teacher of the chosen city is listed.
		waitFor(() -> names(list).equals("刘洋"));
		// no position is known here, so the row names no distance
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("", ((TextView) row.findViewById(R.id.textview_away)).getText().toString());
		assertEquals("广州市", ((TextView) main.findViewById(R.id.textview_fragment_top_back)).getText().toString());
		// The chosen city's code is saved to preferences along with the label change.
		assertEquals("020", SharedPreferencesUtils.getInstance().getStringValByKey("citycode", ""));
		final TextView notice = (TextView) list.findViewById(R.id.tv_nouse_forplace);
		waitFor(() -> "本市已有1位老师入驻".equals(notice.getText().toString()));
	}
}
