/*
 * Shows a read-only weekly class timetable built from the launching Intent: two date strings and a
 * serialized list of DayTimeSec, one entry per day. onCreate must run init before filldata,
 * because filldata writes into the TextViews that init looks up. filldata sorts each time slot of
 * a day into one of three TextViews for that day, using the slot's start and end hours.
 * itemsettime then formats the slot into the chosen view, reading it back from the shared list
 * field.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmevia.Bean.DayTimeSec;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.AppManager;

import java.util.List;

public class ViewClassTimeActivity extends BaseActivity {

	private TextView tv_title;
	private Button left_btn; // 导航条的左上角按钮

	private TextView viewclasstime_BeginDateStr;// 开始时间
	private TextView viewclasstime_EndDateStr;// 结束时间

	/**
	 * Each day has three views: suffix _1 gets slots lying within hours 6 to 12, _2 those within
	 * 12 to 18, and _3 every other slot.
	 */
	private TextView WeekDay1_1; // 周一的上下课时间
	private TextView WeekDay1_2;
	private TextView WeekDay1_3;

	private TextView WeekDay2_1; // 周二的上下课时间
	private TextView WeekDay2_2;
	private TextView WeekDay2_3;

	private TextView WeekDay3_1; // 周三的上下课时间
	private TextView WeekDay3_2;
	private TextView WeekDay3_3;

	private TextView WeekDay4_1; // 周四的上下课时间
	private TextView WeekDay4_2;
	private TextView WeekDay4_3;

	private TextView WeekDay5_1; // 周五的上下课时间
	private TextView WeekDay5_2;
	private TextView WeekDay5_3;

	private TextView WeekDay6_1; // 周六的上下课时间
	private TextView WeekDay6_2;
	private TextView WeekDay6_3;

	private TextView WeekDay7_1; // 周日的上下课时间
	private TextView WeekDay7_2;
	private TextView WeekDay7_3;

	/**
	 * Set in filldata and read by itemsettime; entry index 0 fills the WeekDay1 views, up to index
	 * 6 for the WeekDay7 views.
	 */
	private List<DayTimeSec> list;// 上课时间集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewclasstime);

		AppManager.getAppManager().addActivity(this);

		init();

		filldata();
	}

	private void init() {
		left_btn = (Button) findViewById(R.id.left_btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The back button is made visible here and only finishes the activity, with no result
		// returned.
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("上课时间");

		viewclasstime_BeginDateStr = (TextView) findViewById(R.id.viewclasstime_BeginDateStr);
		viewclasstime_EndDateStr = (TextView) findViewById(R.id.viewclasstime_EndDateStr);

		WeekDay1_1 = (TextView) findViewById(R.id.WeekDay1_1);
		WeekDay1_2 = (TextView) findViewById(R.id.WeekDay1_2);
		WeekDay1_3 = (TextView) findViewById(R.id.WeekDay1_3);

		WeekDay2_1 = (TextView) findViewById(R.id.WeekDay2_1);
		WeekDay2_2 = (TextView) findViewById(R.id.WeekDay2_2);
		WeekDay2_3 = (TextView) findViewById(R.id.WeekDay2_3);

		WeekDay3_1 = (TextView) findViewById(R.id.WeekDay3_1);
		WeekDay3_2 = (TextView) findViewById(R.id.WeekDay3_2);
		WeekDay3_3 = (TextView) findViewById(R.id.WeekDay3_3);

		WeekDay4_1 = (TextView) findViewById(R.id.WeekDay4_1);
		WeekDay4_2 = (TextView) findViewById(R.id.WeekDay4_2);
		WeekDay4_3 = (TextView) findViewById(R.id.WeekDay4_3);

		WeekDay5_1 = (TextView) findViewById(R.id.WeekDay5_1);
		WeekDay5_2 = (TextView) findViewById(R.id.WeekDay5_2);
		WeekDay5_3 = (TextView) findViewById(R.id.WeekDay5_3);

		WeekDay6_1 = (TextView) findViewById(R.id.WeekDay6_1);
		WeekDay6_2 = (TextView) findViewById(R.id.WeekDay6_2);
		WeekDay6_3 = (TextView) findViewById(R.id.WeekDay6_3);

		WeekDay7_1 = (TextView) findViewById(R.id.WeekDay7_1);
		WeekDay7_2 = (TextView) findViewById(R.id.WeekDay7_2);
		WeekDay7_3 = (TextView) findViewById(R.id.WeekDay7_3);

	}

	/**
	 * Reads the extras and fills the grid. Indexes 0 to 6 of the list are read unconditionally, so
	 * it must hold at least seven entries. A day with an empty slot list leaves its three views as
	 * the layout set them.
	 */
	private void filldata() {
		viewclasstime_BeginDateStr.setText(getIntent().getStringExtra("BeginDateStr"));
		viewclasstime_EndDateStr.setText(getIntent().getStringExtra("EndDateStr"));

		// The extra comes back as a Serializable and is cast to the list type; element types are
		// not checked at this point.
		list = (List<DayTimeSec>) getIntent().getSerializableExtra("DayTimeSecList");

		if (list.get(0).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(0).getTimeSecList().size(); i++) {

				// Both ends must fall in the same band for the first two cases. With inclusive
				// bounds, a slot from 10 to 12 goes to WeekDay1_1. A slot from 12 to 14 fails the
				// first test on its end hour and goes to WeekDay1_2. A slot from 8 to 14 fits
				// neither band and goes to WeekDay1_3.
				if (rangeInDefined(list.get(0).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(0).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					// setText replaces the view's text, so when two slots of one day fall in the
					// same band only the later one in the list stays visible.
					itemsettime(0, i, WeekDay1_1);
				} else if (rangeInDefined(list.get(0).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(0).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(0, i, WeekDay1_2);
				} else {
					itemsettime(0, i, WeekDay1_3);
				}
			}
		}
		// Same classification for entry 1, filling the WeekDay2 views; the blocks below repeat it
		// for entries 2 to 5.
		if (list.get(1).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(1).getTimeSecList().size(); i++) {

				if (rangeInDefined(list.get(1).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(1).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(1, i, WeekDay2_1);
				} else if (rangeInDefined(list.get(1).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(1).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(1, i, WeekDay2_2);
				} else {
					itemsettime(1, i, WeekDay2_3);
				}
			}
		}
		if (list.get(2).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(2).getTimeSecList().size(); i++) {

				if (rangeInDefined(list.get(2).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(2).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(2, i, WeekDay3_1);
				} else if (rangeInDefined(list.get(2).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(2).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(2, i, WeekDay3_2);
				} else {
					itemsettime(2, i, WeekDay3_3);
				}

			}
		}
		if (list.get(3).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(3).getTimeSecList().size(); i++) {
				if (rangeInDefined(list.get(3).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(3).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(3, i, WeekDay4_1);
				} else if (rangeInDefined(list.get(3).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(3).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(3, i, WeekDay4_2);
				} else {
					itemsettime(3, i, WeekDay4_3);
				}
			}
		}
		if (list.get(4).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(4).getTimeSecList().size(); i++) {

				if (rangeInDefined(list.get(4).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(4).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(4, i, WeekDay5_1);
				} else if (rangeInDefined(list.get(4).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(4).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(4, i, WeekDay5_2);
				} else {
					itemsettime(4, i, WeekDay5_3);
				}
			}
		}
		if (list.get(5).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(5).getTimeSecList().size(); i++) {

				if (rangeInDefined(list.get(5).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(5).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(5, i, WeekDay6_1);
				} else if (rangeInDefined(list.get(5).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(5).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(5, i, WeekDay6_2);
				} else {
					itemsettime(5, i, WeekDay6_3);
				}

			}
		}
		// Entry 6 fills the WeekDay7 views; a list shorter than seven entries throws
		// IndexOutOfBoundsException at the first missing index.
		if (list.get(6).getTimeSecList().size() > 0) {
			for (int i = 0; i < list.get(6).getTimeSecList().size(); i++) {

				if (rangeInDefined(list.get(6).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(list.get(6).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(6, i, WeekDay7_1);
				} else if (rangeInDefined(list.get(6).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(list.get(6).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(6, i, WeekDay7_2);
				} else {
					itemsettime(6, i, WeekDay7_3);
				}
			}
		}
	}

	/**
	 * True when min <= current <= max, both ends inclusive. With min 6 and max 12, current 12
	 * gives max(6,12)=12 and min(12,12)=12, so it matches. Current 13 compares 13 with 12 and
	 * fails, and current 5 compares 6 with 5 and fails.
	 */
	public static boolean rangeInDefined(int current, int min, int max) {
		return Math.max(min, current) == Math.min(current, max);
	}

	/**
	 * Writes slot i of day entry weekday as whole hours, e.g. start 8 and end 10 become
	 * "8:00-10:00"; hours are not zero-padded. Needs filldata to have set list first.
	 */
	public void itemsettime(int weekday, int i, TextView tv) {
		tv.setText(list.get(weekday).getTimeSecList().get(i).getStartTime() + ":00-"
				+ list.get(weekday).getTimeSecList().get(i).getEndTime() + ":00");
	}
}
