/*
 * Drives the teacher's home and search tabs against the test backend, after T2.demand has had the
 * student publish a demand and has logged the teacher in. Each test hosts one fragment in a bare
 * FragmentActivity through hostList and waits for its list to fill. It then reads row views,
 * follows the intent that the next started activity records, and builds the target activity from
 * that intent to reach the demand detail and the offer screen. setUp starts the backend before
 * each test. tearDown waits for background workers and then destroys host, so every test must go
 * through hostList to set it.
 */
package com.melmevia.teacher2;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentHome;
import com.melmevia.frames.FragmentSearch;
import com.melmevia.ui.MyPublishListActivity;
import com.melmevia.ui.StudentReqDetailActivityNN;
import com.melmevia.ui.TeacherReqBuyOrderActivity;
import com.melmevia.view.KstPullToRefreshView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The teacher's home and search tabs, a student's demand, and the offer screen for it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDemandsTest {
	/**
	 * Set only by hostList and destroyed in tearDown; each of the four tests calls hostList,
	 * otherwise tearDown would dereference null.
	 */
	private ActivityController<FragmentActivity> host;

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.waitForWorkers();
		host.destroy();
	}

	/**
	 * Adds the fragment, forces the transaction through, lets queued main-looper work run, then
	 * waits until the list has at least one data row. For the home list, one header plus one
	 * demand gives a count of 2, which is above 1, so it passes.
	 */
	private ListView hostList(Fragment f, int listId) {
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// commit() only queues the transaction; without this call f.getView() on the next lines
		// would still be null.
		host.get().getSupportFragmentManager().executePendingTransactions();
		// Advances the paused main looper by 700 ms so that delayed posts due in that window run
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		ListView list = (ListView) f.getView().findViewById(listId);
		// Comparing with the header count keeps a list that holds only its header views from
		// passing as loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		return list;
	}

	@Test
	public void homeListsDemandsAndOpensOne() {
		// The demand is published with an empty TeacherSex, which the detail screen shows as 不限
		// below; contrast aDemandAskingForAnotherSexIsRefused, which passes 男.
		String id = T2.demand("");
		FragmentHome home = new FragmentHome();
		ListView list = hostList(home, R.id.lv_home_StudentRequest);
		// Index 1, not 0, because the list's adapter counts the header view at index 0; the
		// subject is the grade name joined to the subject, as in 初中->初二 + -> + 数学.
		TextView subject = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_StdtRqst_Subject);
		assertEquals("初中->初二->数学", subject.getText().toString());
		// pulling down loads the banner again: it keeps its three pictures
		home.onHeaderRefresh((KstPullToRefreshView) home.getView().findViewById(R.id.mPullRefreshView));
		// The refresh loads off the main thread, so the pager is only read after the workers are
		// done.
		TestSupport.waitForWorkers();
		assertEquals(300, ((ViewPager) home.slidingLayout.getChildAt(0)).getAdapter().getCount());

		home.getView().findViewById(R.id.linearLayout__mypublish).performClick();
		// getNextStartedActivity also removes the recorded intent, so the call after the row click
		// below sees the detail intent and not this one.
		assertEquals(MyPublishListActivity.class.getName(),
				shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(null, 1, 0);
		Intent toDetail = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(StudentReqDetailActivityNN.class.getName(), toDetail.getComponent().getClassName());
		// Built from the recorded intent, so the detail screen gets exactly the extras the home
		// row put in.
		StudentReqDetailActivityNN detail = Robolectric.buildActivity(StudentReqDetailActivityNN.class, toDetail).setup().get();
		assertEquals("李明", ((TextView) detail.findViewById(R.id.student_name)).getText().toString());
		assertEquals("初中->初二->数学", ((TextView) detail.findViewById(R.id.textview_course)).getText().toString());
		// Made from the demand's MinPrice 100 and Price 150.
		assertEquals("100-150元/小时", ((TextView) detail.findViewById(R.id.textview_pricearea)).getText().toString());
		assertEquals("老师上门", ((TextView) detail.findViewById(R.id.textview_postmode)).getText().toString());
		assertEquals("不限", ((TextView) detail.findViewById(R.id.textview_sex_stueq)).getText().toString());
		detail.findViewById(R.id.button_sumbit).performClick();
		Intent toOffer = shadowOf(detail).getNextStartedActivity();
		assertEquals(TeacherReqBuyOrderActivity.class.getName(), toOffer.getComponent().getClassName());
		// The offer intent carries the Id that PostNew returned in Data, tying the offer back to
		// this demand.
		assertEquals(id, toOffer.getStringExtra("requestid"));
	}

	@Test
	public void searchFindsADemandAndItsRowOpensTheOffer() {
		String id = T2.demand("");
		FragmentSearch search = new FragmentSearch();
		ListView list = hostList(search, R.id.teacher_lession_listview);
		((EditText) search.getView().findViewById(R.id.teachersearch_edit)).setText("物理");
		search.getView().findViewById(R.id.search_teacher_btn).performClick();
		waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) search.getView().findViewById(R.id.teachersearch_edit)).setText("数学");
		search.getView().findViewById(R.id.search_teacher_btn).performClick();
		// The search list has no header here: exactly one row, read at index 0 below.
		waitFor(() -> list.getAdapter().getCount() == 1);

		// On this list it is the row's take button, not an item click, that leads to the offer
		// screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_StdtRqst_take).performClick();
		// The start happens asynchronously, so peek waits without consuming and the next line then
		// takes the intent.
		waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
		Intent toOffer = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(id, toOffer.getStringExtra("requestid"));

		TeacherReqBuyOrderActivity offer = Robolectric.buildActivity(TeacherReqBuyOrderActivity.class, toOffer).setup().get();
		TextView evaluations = (TextView) offer.findViewById(R.id.textview_evaluationnum);
		// The offer screen fills in asynchronously; the test waits for the evaluation count and
		// then reads the other fields.
		waitFor(() -> evaluations.getText().toString().equals("0条评价"));
		assertEquals("数学", ((TextView) offer.findViewById(R.id.textview_course)).getText().toString());
		assertEquals("深圳市南山区科技园", ((TextView) offer.findViewById(R.id.textview_address)).getText().toString());
		assertEquals("期末冲刺", ((TextView) offer.findViewById(R.id.textview_content)).getText().toString());
		// The demand's Price of 150 comes back formatted as a decimal, 150.0.
		assertEquals("150.0元/课时", ((TextView) offer.findViewById(R.id.textview_unitprice)).getText().toString());
		// Name and sex come from the logged-in teacher 王芳, not from the demand.
		assertEquals("王芳   女", ((TextView) offer.findViewById(R.id.textview_username)).getText().toString());
		assertEquals("学历:硕士", ((TextView) offer.findViewById(R.id.textview_education)).getText().toString());
		assertEquals("职称:中级教师", ((TextView) offer.findViewById(R.id.textview_post)).getText().toString());

		// a demand the server doesn't know
		Robolectric.buildActivity(TeacherReqBuyOrderActivity.class, new Intent(toOffer).putExtra("requestid", "999")).setup();
		waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchLoadsMoreWhereTheListWas() {
		for (int i = 0; i < 16; i++) {
			T2.demand("");
		}
		FragmentSearch search = new FragmentSearch();
		ListView list = hostList(search, R.id.teacher_lession_listview);
		// All 16 demands exist, but the first load stops at 15; the footer click below fetches the
		// remaining one.
		waitFor(() -> list.getAdapter().getCount() == 15);
		int lastShown = list.getLastVisiblePosition();
		((KstPullToRefreshView) search.getView().findViewById(R.id.mPullRefreshView)).getFooterView().performClick();
		waitFor(() -> list.getAdapter().getCount() == 16);
		// Lets the scroll posted after the append run before positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		// After loading more, the row that was last on screen becomes the first visible one, for
		// example position 14 when 0 to 14 were shown.
		assertEquals(lastShown, list.getFirstVisiblePosition());
	}

	@Test
	public void aDemandAskingForAnotherSexIsRefused() {
		// Asks for 男 while the logged-in teacher is 女, as the offer screen in the search test
		// shows.
		T2.demand("男");
		FragmentHome home = new FragmentHome();
		ListView list = hostList(home, R.id.lv_home_StudentRequest);
		list.getAdapter().getView(1, null, list).findViewById(R.id.button_StdtRqst_take).performClick();
		waitFor(() -> "抱歉！您的资料尚不符合对方要求!".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing else was started in this test, so null means the take button opened no screen.
		assertNull(shadowOf(host.get()).getNextStartedActivity());
	}
}
