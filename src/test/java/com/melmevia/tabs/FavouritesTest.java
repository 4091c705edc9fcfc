/*
 * Checks that a teacher marked as a favourite from the teacher detail appears in the student's
 * favourites list. The test loads the home list and opens the first teacher row, then clicks the
 * collect icon and polls user 1's Favorites in the store. Only then does it move to the Me tab and
 * its favourites screen. Activities come from Tabs.start, and Tabs.destroyAll tears them down
 * after each test.
 */
package com.melmevia.tabs;

import static com.melmevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMoreSTU;
import com.melmevia.ui.ActivityMain;
import com.melmevia.ui.MyCollectActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@After
	public void tearDown() {
		// Runs after each test so activities started through Tabs do not outlive it.
		Tabs.destroyAll();
	}

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	@Test
	public void aTeacherAddedInTheDetailIsListedInMyFavourites() {
		TestSupport.login("13800000001", 2);
		ActivityMain main = Tabs.start(ActivityMain.class, null).get();
		final ListView home = (ListView) main.findViewById(R.id.lv_home_StudentRequest);
		// The home list names its two teachers in order; names skips the header row.
		waitFor(() -> HomeTest.names(home).equals("王芳 陈伟"));
		// Position 1 is the first row after the header, the teacher with id 11, which is why
		// Favorites becomes [11].
		home.performItemClick(null, 1, 1);
		Intent toDetail = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherReqDetailActivityN.class.getName(), toDetail.getComponent().getClassName());
		TeacherReqDetailActivityN detail = Tabs.start(TeacherReqDetailActivityN.class, toDetail).get();
		detail.findViewById(R.id.teacherinfo_collectimg).performClick();
		waitFor(() -> Backend.store().user(1).Favorites.equals(Arrays.asList(11)));

		// The fourth bottom group switches to the Me tab, whose layout holds the favourites entry.
		main.findViewById(R.id.layout_bottom_groups4).performClick();
		assertTrue(Tabs.lastTab(main) instanceof FragmentMoreSTU);
		main.findViewById(R.id.fm_mycollect).performClick();
		Intent toCollect = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), toCollect.getComponent().getClassName());
		MyCollectActivity collect = Tabs.start(MyCollectActivity.class, toCollect).get();
		final ListView list = (ListView) collect.findViewById(R.id.mycollect_list);
		// The favourites adapter is null until its answer arrives, so the wait checks it before
		// reading names.
		waitFor(() -> list.getAdapter() != null && HomeTest.names(list).equals("王芳"));
	}
}
