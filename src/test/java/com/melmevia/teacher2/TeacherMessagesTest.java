/*
 * Checks the teacher's message tab. The first test acts as the student to book and then cancel an
 * order, which leaves the teacher a system message; it then hosts FragmentMessage as the teacher
 * and checks the menus, the system list, and the unread counts kept by CitiesDBHelper. The second
 * test holds the backend store's lock while the tab is added and removed, so answers arrive only
 * after the fragment is detached.
 */
package com.melmevia.teacher2;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMessage;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.pojo.SystemMsgStatisticVo;
import com.melmevia.ui.MyMessage1ListActivity;
import com.melmevia.ui.MyMessage2ListActivity;
import com.melmevia.ui.MyMessage3ListActivity;
import com.melmevia.ui.MyMessage4ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** The teacher's message tab: four menus, and the system-message list. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMessagesTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void menusOpenTheListsAndSystemMessagesGetRead() {
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
		String order = T2.call("/api/ClassMessage/SaveOrder", "id", "21", "lessionNum", "1")
				.getAsJsonObject("Data").get("Id").getAsString();
		// The order id returned by SaveOrder is sent back under the key Data to cancel that order.
		T2.call("/api/NewClassManager/PostCancelClassLessonOrder", "Data", order);
		TestSupport.login("13900000001", 1);

		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentMessage f = new FragmentMessage();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		ListView menus = (ListView) f.getView().findViewById(R.id.lv_system_msg);
		// Menu row 3 is the system-message entry; its unread count reaches 1 once the cancellation
		// is known.
		waitFor(() -> text(menus.getAdapter().getView(3, null, menus), R.id.textview_unreadcount).equals("1"));
		String cancelled = text(menus.getAdapter().getView(3, null, menus), R.id.textview_subtitle);
		assertTrue(cancelled.startsWith("学生已取消订单"));

		Class<?>[] lists = { MyMessage1ListActivity.class, MyMessage2ListActivity.class, MyMessage3ListActivity.class,
				MyMessage4ListActivity.class };
		Intent toList = null;
		for (int i = 0; i < 4; i++) {
			menus.performItemClick(null, i, 0);
			// Each call removes the recorded intent, so each pass sees the intent of its own
			// click; after the loop, toList holds the intent for the fourth list.
			toList = shadowOf(host.get()).getNextStartedActivity();
			assertEquals(lists[i].getName(), toList.getComponent().getClassName());
		}
		MyMessage4ListActivity system = Robolectric.buildActivity(MyMessage4ListActivity.class, toList).setup().get();
		ListView rows = (ListView) system.findViewById(R.id.listvew_l);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// The list row holds the same text that the menu showed as its subtitle.
		assertEquals(cancelled, text(rows.getAdapter().getView(0, null, rows), R.id.textview_content));
		for (SystemMsgStatisticVo vo : CitiesDBHelper.getInstance(system).getSystemStatisticInfo("11")) {
			// Once the system list has been opened for teacher 11, type 4 is back to 0 unread, and
			// the test expects every other listed type to remain at 1.
			assertEquals(vo.getMessagetype() == 4 ? 0 : 1, vo.getUnreadcount());
		}
		host.destroy();
	}

	@Test
	public void leavingTheTabBeforeItsMessagesArriveDoesNotCrash() {
		TestSupport.startBackend();
		TestSupport.login("13900000001", 1);
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentMessage f = new FragmentMessage();
		// the stand-in answers only after the tab is gone
		synchronized (Backend.store()) {
			// Both the add and the remove are executed inside the lock, so the fragment is already
			// gone before any answer can be sent.
			host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
			host.get().getSupportFragmentManager().executePendingTransactions();
			host.get().getSupportFragmentManager().beginTransaction().remove(f).commit();
			host.get().getSupportFragmentManager().executePendingTransactions();
		}
		TestSupport.waitForWorkers();
		// Runs the callbacks that arrive late; the test passes only if none of them throws now
		// that the fragment has no activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(f.getActivity());
		host.destroy();
	}
}
