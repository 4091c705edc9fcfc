/*
 * Checks the teacher search screen opened from the home tab's top bar: keyword searches, the
 * filter popup, paging per search and the empty result. setUp starts the backend and opens the
 * main screen. It follows the intent that the click records into SearchActivity and waits for the
 * unfiltered list of three teachers, keeping search and list in fields for the tests. Searches go
 * through keyword, which fires the editor's search action the way the soft keyboard would.
 */
package com.melmevia.tabs;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.SearchActivity;
import com.melmevia.view.KstPullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private SearchActivity search;
	private ListView list;

	@After
	public void tearDown() {
		Tabs.destroyAll();
	}

	@Before
	public void setUp() {
		TestSupport.startBackend();
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		main.findViewById(R.id.fragmenthome_topfl).performClick();
		Intent toSearch = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());
		search = Tabs.start(SearchActivity.class, toSearch).get();
		list = (ListView) search.findViewById(R.id.search_list);
		// HomeTest.names joins the visible teacher names with spaces, so this waits for all three,
		// in their listed order, before any test starts.
		waitFor(() -> HomeTest.names(list).equals("王芳 陈伟 刘洋"));
	}

	private void keyword(String word) {
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText(word);
		// Setting the text alone does not search; the IME search action triggers the request.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void keywordAndFiltersShowOnlyTheMatchingTeachers() {
		keyword("数学");
		// Only one of the three teachers matches this keyword.
		waitFor(() -> HomeTest.names(list).equals("王芳"));

		// An empty keyword returns the full list, clearing the earlier match before the filters
		// are tried.
		keyword("");
		waitFor(() -> HomeTest.names(list).equals("王芳 陈伟 刘洋"));
		search.findViewById(R.id.search_filter).performClick();
		// The filter opens in a PopupWindow, so its views are found in the latest popup's content
		// view rather than in the activity.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView sex = (GridView) pop.findViewById(R.id.searchfilter_sex);
		GridView years = (GridView) pop.findViewById(R.id.searchfilter_seniority);
		GridView place = (GridView) pop.findViewById(R.id.searchfilter_distance);
		sex.performItemClick(null, 1, 1); // 男老师
		years.performItemClick(null, 2, 2); // 3年以上
		// Position 5 of the place grid is checked to be the district used below, so a reordered
		// list fails here rather than at the result.
		assertEquals("福田区", place.getAdapter().getItem(5));
		place.performItemClick(null, 5, 5);
		pop.findViewById(R.id.searchfilter_sumbit).performClick();
		// With sex, experience and district all set, one teacher remains.
		waitFor(() -> HomeTest.names(list).equals("陈伟"));

		// 10 years and more: none of the men in 福田区
		search.findViewById(R.id.search_filter).performClick();
		// Reuses the views found at the first opening and changes only the experience choice, to
		// position 4; the list then comes back empty.
		years.performItemClick(null, 4, 4);
		pop.findViewById(R.id.searchfilter_sumbit).performClick();
		waitFor(() -> HomeTest.names(list).isEmpty());
	}

	@Test
	public void aNewSearchLoadsItsOwnSecondPage() {
		Gson gson = new Gson();
		// Adds 16 copies of user 12 with ids 101 to 116, each name starting with the search
		// character, for 19 teachers in all.
		for (int i = 1; i <= 16; i++) {
			Store.User t = gson.fromJson(gson.toJson(Backend.store().user(12)), Store.User.class);
			t.Id = 100 + i;
			t.Name = "赵" + i;
			Backend.store().users.add(t);
		}
		View footer = ((KstPullToRefreshView) search.findViewById(R.id.mPullRefreshView)).getFooterView();
		keyword("");
		waitFor(() -> rows() == 15);
		footer.performClick();
		// With the empty keyword, page one shows 15 rows and the footer adds the last 4, for 19.
		// The new keyword matches only the 16 copies: 15 rows, then the footer adds 1 for 16. A
		// third page of that search would have been empty, so the new search restarted at page
		// one.
		waitFor(() -> rows() == 19);
		keyword("赵");
		waitFor(() -> rows() == 15);
		footer.performClick();
		waitFor(() -> rows() == 16);
	}

	private int rows() {
		// Counts data rows only: the adapter's count includes any header views, and a list with no
		// adapter yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheEmptyText() {
		keyword("钢琴");
		// A keyword with no match hides the list and shows the no-data text in its place.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.textview_nodata).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("没有找到相关老师", ((TextView) search.findViewById(R.id.textview_nodata)).getText().toString());
	}
}
