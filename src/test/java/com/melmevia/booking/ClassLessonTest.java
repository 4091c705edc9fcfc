package com.melmevia.booking;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.Bean.OrderDetailsBean;
import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.ClassLessonDetails;
import com.melmevia.ui.PayOrderActivity;
import com.melmevia.ui.SubmitOrderActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ClassLessonTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// Logs in the seeded student (role 2) before any screen opens, so the stored session is
		// ready for each request.
		TestSupport.login("13800000001", 2);
	}

	@Test
	public void weeklyTableThenBookingOpensSubmitOrder() {
		TeacherReqDetailActivityN profile = TeacherProfileTest.openProfile("11");
		ListView lessons = (ListView) profile.findViewById(R.id.teacherinfo_ClassLesson);
		// With a null view and position 0, this picks the first class lesson in the list.
		lessons.performItemClick(null, 0, 0);
		Intent toLesson = shadowOf(profile).getNextStartedActivity();
		final ClassLessonDetails a = Robolectric.buildActivity(ClassLessonDetails.class, toLesson).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.classslesson_details_LessonTitle);
		// The details load on a worker, so wait until the title from the answer is shown before
		// reading the table.
		waitFor(() -> title.getText().toString().equals("初二数学寒假小班"));
		assertEquals("王芳的小班", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("9:00-11:00", ((TextView) a.findViewById(R.id.WeekDay1_1)).getText().toString());
		assertEquals("9:00-11:00", ((TextView) a.findViewById(R.id.WeekDay3_1)).getText().toString());
		assertEquals("14:00-16:00", ((TextView) a.findViewById(R.id.WeekDay5_2)).getText().toString());
		// A weekday with no session shows 无 instead of a time range.
		assertEquals("无", ((TextView) a.findViewById(R.id.WeekDay2_1)).getText().toString());
		assertEquals("800元", ((TextView) a.findViewById(R.id.classslesson_details_TotalPrice)).getText().toString());

		// The reservation button first asks for confirmation, and only the positive button goes on
		// to book.
		a.findViewById(R.id.classslesson_details_reservations).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the Intent recorded; getNextStartedActivity on the next
		// line takes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent toSubmit = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), toSubmit.getComponent().getClassName());
		// PublishType 1 is the value this class-lesson path passes to SubmitOrderActivity.
		assertEquals(1, toSubmit.getIntExtra("PublishType", 0));
		OrderDetailsBean order = (OrderDetailsBean) toSubmit.getSerializableExtra("orderDetailsBean");
		Store.Order stored = Backend.store().order(order.getId());
		assertEquals(21, stored.LessonId);
		assertEquals(Store.UNPAID, stored.Status);
		assertEquals(800.0, order.getRealPrice(), 0.001);

		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, toSubmit).setup().get();
		assertEquals("800元", ((TextView) submit.findViewById(R.id.submitorder_total)).getText().toString());
		submit.findViewById(R.id.submitorder_submit).performClick();
		Intent toPay = shadowOf(submit).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals(String.valueOf(stored.Id), toPay.getStringExtra("id"));
		// The price travels as the String form of a double, hence "800.0" rather than "800".
		assertEquals("800.0", toPay.getStringExtra("price"));
	}
}
