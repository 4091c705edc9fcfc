/*
 * Drives the news tab of the main screen under Robolectric against the backend that setUp starts,
 * checking the list's paging, the detail screen and posting a reply. Each test starts activities
 * through Tabs.start and uses waitFor on UI state, because loading finishes after the calls that
 * start it return. It reads the backend's store directly to confirm what was written. tearDown
 * destroys every started activity, so no screen from one test lives on into the next.
 */
package com.melmevia.tabs;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmevia.Bean.NewsReplyBean;
import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentFind;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.NewsDetailsActivity;
import com.melmevia.view.KstPullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@After
	public void tearDown() {
		// Runs after each test, so the activities started through Tabs.start are paused, stopped
		// and destroyed, newest first, before the next test builds its own.
		Tabs.destroyAll();
	}

	@Before
	public void setUp() {
		// Each test begins with a fresh backend; the counts below rely on the data the store holds
		// after this call.
		TestSupport.startBackend();
	}

	/**
	 * Reads a TextView's text by id; the cast throws ClassCastException if the id names another
	 * view type.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newsPagesOpensAnItemAndAReplyPostedShowsInItsList() {
		TestSupport.login("13800000001", 2);
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		// Switches to the second bottom tab; lastTab then idles the main looper so the tab's
		// fragment transaction commits and its list exists.
		main.findViewById(R.id.layout_bottom_groups2).performClick();
		Tabs.lastTab(main);
		final ListView news = (ListView) main.findViewById(R.id.fragment_find_list);
		// The store holds three news items, fewer than one page, so the first load shows all
		// three.
		waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 3);
		((KstPullToRefreshView) news.getParent()).getFooterView().performClick();
		// Asking for page two returns nothing, so the no-more toast appears and the list keeps its
		// three rows.
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, news.getAdapter().getCount());

		// The click only records the startActivity intent in the shadow; the detail screen is then
		// built by hand from that intent, which carries NewsId 51 for row 0.
		news.performItemClick(null, 0, 0);
		Intent toDetail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(51, toDetail.getLongExtra("NewsId", 0));
		final NewsDetailsActivity detail = Tabs.start(NewsDetailsActivity.class, toDetail).get();
		waitFor(() -> text(detail, R.id.news_title).equals("期末复习的三个方法"));
		assertEquals("制定计划、错题回顾、模拟练习。", text(detail, R.id.news_content));
		final ListView replies = (ListView) detail.findViewById(R.id.news_reply_list);
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("错题本真的有用！", ((NewsReplyBean) replies.getAdapter().getItem(0)).getContent());
		assertEquals("评论：1", text(detail, R.id.news_replycount));

		((EditText) detail.findViewById(R.id.news_reply_edit)).setText("谢谢分享");
		detail.findViewById(R.id.news_reply_send).performClick();
		// Sending posts the reply and reloads the list. The count goes from 1 to 2, the new reply
		// comes first at position 0 with the logged-in user's alias, and the input box is cleared.
		waitFor(() -> replies.getAdapter().getCount() == 2);
		assertEquals("评论：2", text(detail, R.id.news_replycount));
		NewsReplyBean mine = (NewsReplyBean) replies.getAdapter().getItem(0);
		assertEquals("谢谢分享", mine.getContent());
		assertEquals("小明", mine.getAlias());
		assertEquals("", text(detail, R.id.news_reply_edit));
		// The newest stored reply is the last one in the store's list, so it is read at size - 1.
		Store.Reply stored = Backend.store().replies.get(Backend.store().replies.size() - 1);
		assertEquals(51, stored.NewsId);
		assertEquals(1, stored.UserId);
		assertEquals("谢谢分享", stored.Content);
	}

	@Test
	public void afterARefreshTheFooterLoadsTheSecondPage() {
		// Clones the first news item 15 times through a Gson round trip, giving separate objects
		// with ids 101 to 115. The store then holds 18 items: one full page of 15 plus 3.
		Gson gson = new Gson();
		for (int i = 1; i <= 15; i++) {
			Store.News n = gson.fromJson(gson.toJson(Backend.store().news.get(0)), Store.News.class);
			n.Id = 100 + i;
			Backend.store().news.add(n);
		}
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		main.findViewById(R.id.layout_bottom_groups2).performClick();
		FragmentFind find = (FragmentFind) Tabs.lastTab(main);
		final ListView news = (ListView) main.findViewById(R.id.fragment_find_list);
		KstPullToRefreshView pull = (KstPullToRefreshView) news.getParent();
		// The first page shows 15 rows and the footer appends page two, giving 15 + 3 = 18. A
		// header refresh goes back to page one (15), and the footer again reaches 18, so the
		// refresh restarted the paging.
		waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 15);
		pull.getFooterView().performClick();
		waitFor(() -> news.getAdapter().getCount() == 18);
		find.onHeaderRefresh(pull);
		waitFor(() -> news.getAdapter().getCount() == 15);
		pull.getFooterView().performClick();
		waitFor(() -> news.getAdapter().getCount() == 18);

		// a reload that fails keeps both pages, and the next footer load asks for the third
		TestSupport.offline(() -> find.onHeaderRefresh(pull));
		// Offline, the refresh ends in the network-error toast. The footer load that follows finds
		// nothing past 18 items and leaves the count at 18.
		assertEquals("请求失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		pull.getFooterView().performClick();
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(18, news.getAdapter().getCount());
	}
}
