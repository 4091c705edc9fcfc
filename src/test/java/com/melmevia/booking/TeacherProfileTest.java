/*
 * Robolectric tests of a teacher's profile screen, run against the local backend with the student
 * logged in. openProfile opens teacher 11's page through the TeacherId extra and waits until its
 * lesson list is filled. The tests then check the lists and the photo grid, toggle the favourite
 * and confirm the change in the backend user's Favorites, and follow the links to the evaluations
 * page and the full-size photo viewer.
 */
package com.melmevia.booking;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.LookLargerImgActivity;
import com.melmevia.ui.PagingQueryTeacherEvaluation;
import com.melmevia.ui.TeacherReqDetailActivityN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		TestSupport.login("13800000001", 2);
	}

	/**
	 * The one-to-one lesson list gets an adapter only after the profile request answers. Callers
	 * can therefore read every list as soon as this returns.
	 */
	static TeacherReqDetailActivityN openProfile(String teacherId) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), TeacherReqDetailActivityN.class);
		it.putExtra("TeacherId", teacherId);
		final TeacherReqDetailActivityN a = Robolectric.buildActivity(TeacherReqDetailActivityN.class, it).setup().get();
		waitFor(() -> ((ListView) a.findViewById(R.id.teacherinfo_OneToOneLesson)).getAdapter() != null);
		return a;
	}

	@Test
	public void profileShowsTeacherAndFavouriteFollows() {
		final TeacherReqDetailActivityN a = openProfile("11");
		assertEquals("王芳", ((TextView) a.findViewById(R.id.teacherinfo_name)).getText().toString());
		// no offer card ("老师姓名" ... 联系学生 联系老师) below the teacher's own page
		assertNull(a.findViewById(R.id.textview_username));
		assertEquals(1, ((ListView) a.findViewById(R.id.teacherinfo_ClassLesson)).getAdapter().getCount());
		assertEquals(1, ((ListView) a.findViewById(R.id.teacherinfo_OneToOneLesson)).getAdapter().getCount());
		// The grid shows two photos of the teacher.
		assertEquals(2, ((GridView) a.findViewById(R.id.teacherinfo_gridview)).getAdapter().getCount());

		final TextView fav = (TextView) a.findViewById(R.id.teacherinfo_collectxt);
		// Each click on the image toggles the favourite. The label changes only after the backend
		// has answered, so the Store is read after that wait.
		a.findViewById(R.id.teacherinfo_collectimg).performClick();
		waitFor(() -> fav.getText().toString().equals("已收藏"));
		assertTrue(Backend.store().user(1).Favorites.contains(11));
		a.findViewById(R.id.teacherinfo_collectimg).performClick();
		waitFor(() -> fav.getText().toString().equals("收藏"));
		assertFalse(Backend.store().user(1).Favorites.contains(11));
	}

	@Test
	public void evaluationsAndPhotoOpen() {
		TeacherReqDetailActivityN a = openProfile("11");
		a.findViewById(R.id.teacherinfo_evaluationnumlayout).performClick();
		Intent toEval = shadowOf(a).getNextStartedActivity();
		assertEquals(PagingQueryTeacherEvaluation.class.getName(), toEval.getComponent().getClassName());
		final PagingQueryTeacherEvaluation e = Robolectric.buildActivity(PagingQueryTeacherEvaluation.class, toEval).setup().get();
		final ListView list = (ListView) e.findViewById(R.id.listview_eva);
		waitFor(() -> list.getAdapter() != null);
		// The expected count comes from the seeded evaluations, so the assert still holds if the
		// seed data changes.
		long expected = Backend.store().evaluations.stream().filter(v -> v.TeacherId == 11).count();
		assertEquals(expected, list.getAdapter().getCount());
		// Asks for the next page; the toast shows that the first page already held every
		// evaluation.
		e.onFooterLoad(null);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

		GridView grid = (GridView) a.findViewById(R.id.teacherinfo_gridview);
		// Clicks the second photo with position and id 1; the viewer receives that photo's path,
		// which ends in /img/42.png.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent toPhoto = shadowOf(a).getNextStartedActivity();
		assertEquals(LookLargerImgActivity.class.getName(), toPhoto.getComponent().getClassName());
		assertTrue(toPhoto.getStringExtra("Photo_path").endsWith("/img/42.png"));
		LookLargerImgActivity big = Robolectric.buildActivity(LookLargerImgActivity.class, toPhoto).setup().get();
		// A click on the full-size image closes the viewer.
		big.findViewById(R.id.lli_img).performClick();
		assertTrue(big.isFinishing());
	}
}
