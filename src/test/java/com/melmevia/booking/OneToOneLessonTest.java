package com.melmevia.booking;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.OneToOneLessonDetails;
import com.melmevia.ui.PayOrderActivity;
import com.melmevia.ui.SubmitOrderActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;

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
public class OneToOneLessonTest {

	/**
	 * Kept between calls so openNextWeek can open the lesson again from the same profile after a
	 * booking.
	 */
	private TeacherReqDetailActivityN profile;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
		profile = TeacherProfileTest.openProfile("11");
	}

	/** Opens the teacher's 1v1 lesson from the profile and shows next week's free slots. */
	private OneToOneLessonDetails openNextWeek() {
		((ListView) profile.findViewById(R.id.teacherinfo_OneToOneLesson)).performItemClick(null, 0, 0);
		// Takes the Intent the profile recorded for the first one-to-one lesson.
		Intent it = shadowOf(profile).getNextStartedActivity();
		final OneToOneLessonDetails a = Robolectric.buildActivity(OneToOneLessonDetails.class, it).setup().get();
		final View week = a.findViewById(R.id.onetoonelesson_details_cb);
		final View price = a.findViewById(R.id.onetoonelesson_details_PriceOfStudentDropIn);
		// The week switch and the price option only become usable once the lesson data has
		// arrived, so wait for both before clicking.
		waitFor(() -> week.isEnabled() && price.getVisibility() == View.VISIBLE);
		// Switches the table to next week, whose free slots the tests pick.
		week.performClick();
		return a;
	}

	@Test
	public void pickedSlotsGiveTotalAndBookedSlotsAreNoLongerFree() {
		final OneToOneLessonDetails a = openNextWeek();
		CheckBox monMorning = (CheckBox) a.findViewById(R.id.WeekDay1_1);
		CheckBox monAfternoon = (CheckBox) a.findViewById(R.id.WeekDay1_2);
		assertEquals("8:00-10:00", monMorning.getText().toString());
		assertTrue(monMorning.isEnabled());
		// Chooses the student drop-in price, which is what the total below is computed from.
		a.findViewById(R.id.onetoonelesson_details_PriceOfStudentDropIn).performClick();
		monMorning.performClick();
		monAfternoon.performClick();
		// Two picked slots of two hours each count as 4 hours, so the total of 480 means 480 / 4 =
		// 120 per hour.
		assertEquals("4", ((TextView) a.findViewById(R.id.onetoonelesson_details_Selectedlesson)).getText().toString());
		assertEquals("480", ((TextView) a.findViewById(R.id.onetoonelesson_details_TotalPrice)).getText().toString());

		a.findViewById(R.id.onetoonelesson_details_reservations).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent toSubmit = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), toSubmit.getComponent().getClassName());
		final SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, toSubmit).setup().get();
		assertEquals("480元", ((TextView) submit.findViewById(R.id.submitorder_total)).getText().toString());
		submit.findViewById(R.id.submitorder_submit).performClick();
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		Intent toPay = shadowOf(submit).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), toPay.getComponent().getClassName());

		Store.Order order = Backend.store().order(Long.parseLong(toPay.getStringExtra("id")));
		assertEquals(Store.UNPAID, order.Status);
		assertEquals(480.0, order.RealPrice, 0.001);
		// The stored order keeps both picked slots and the same 480 as the screens.
		assertEquals(2, order.Slots.size());
		// The price is handed on as the String form of a double, "480.0".
		assertEquals("480.0", toPay.getStringExtra("price"));

		OneToOneLessonDetails again = openNextWeek();
		assertFalse(again.findViewById(R.id.WeekDay1_1).isEnabled());
		assertFalse(again.findViewById(R.id.WeekDay1_2).isEnabled());
		assertTrue(again.findViewById(R.id.WeekDay1_3).isEnabled());
	}

	@Test
	public void bookingWithNoSlotPickedIsRefused() {
		OneToOneLessonDetails a = openNextWeek();
		// A price mode is chosen but no slot, so the only missing input is the slot.
		a.findViewById(R.id.onetoonelesson_details_PriceOfTeacherDropIn).performClick();
		a.findViewById(R.id.onetoonelesson_details_reservations).performClick();
		// The refusal happens on the screen itself: a toast at once, no started screen and no
		// stored order.
		assertEquals("请选择课时！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(Backend.store().orders.isEmpty());
	}

	@Test
	public void aHalfYuanHourlyPriceKeepsItsHalfInTheTotal() {
		// Changes the stored lesson with Id 31 before the screen loads, so the screen reads 120.5
		// as the student price.
		Backend.store().lessons121.stream().filter(l -> l.Id == 31).findFirst().get().PriceOfStudentDropIn = 120.5;
		final OneToOneLessonDetails a = openNextWeek();
		TextView studentComes = (TextView) a.findViewById(R.id.onetoonelesson_details_PriceOfStudentDropIn);
		assertEquals("学生上门：  120.5  元/小时", studentComes.getText().toString());
		studentComes.performClick();
		a.findViewById(R.id.WeekDay1_1).performClick();
		// One slot is 2 hours, and 2 × 120.5 = 241. A price cut down to a whole yuan would give
		// 240.
		assertEquals("241", ((TextView) a.findViewById(R.id.onetoonelesson_details_TotalPrice)).getText().toString());
		a.findViewById(R.id.onetoonelesson_details_reservations).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("单价：120.5元/小时", ((TextView) submit.findViewById(R.id.submitorder_price)).getText().toString());
		// The unit price keeps its half as well, and the total stays 241 on the submit screen.
		assertEquals("241元", ((TextView) submit.findViewById(R.id.submitorder_total)).getText().toString());
	}
}
