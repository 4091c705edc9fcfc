package com.melmevia.orders;

import static com.melmevia.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevia.TestSupport;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.ActivityMain;
import com.melmevia.util.UrlUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Steps shared by the order and wallet tests. */
final class Flow {

	private Flow() {
	}

	/** Calls the stand-in with the stored session; returns the answer's Data. */
	static JsonObject post(String path, String... params) {
		return TestSupport.post(UrlUtil.BASE_URL_NEW + path, params).getAsJsonObject("Data");
	}

	/** Books one place of the seeded class lesson 21; returns the order id. */
	static int bookClassLesson() {
		return post("/api/ClassMessage/SaveOrder", "id", "21", "lessionNum", "1").get("Id").getAsInt();
	}

	/** Waits for the next started activity of that class (others started meanwhile are skipped). */
	static Intent started(Class<?> cls) {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = app.getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The student centre tab (FragmentMoreSTU) of the main screen, then a click on one of its rows. */
	static Intent fromStudentCentre(int rowId, Class<?> cls) {
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.layout_bottom_groups4).performClick();
		waitFor(() -> main.findViewById(rowId) != null);
		main.findViewById(rowId).performClick();
		return started(cls);
	}

	/** Text of a view in the row the list shows at that position. */
	static String rowText(ListView list, int position, int viewId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
