/*
 * Edits a teacher's weekly free time as a grid of 7 day rows by 3 check boxes, built in code, with
 * each cell's hours held in the parallel hours array. onCreate gives every cell default hours,
 * labels them, then fetches the stored list. showTime places each returned slot in a band by its
 * start and end hours and ticks that box. saveTime turns the ticked boxes back into one DayTimeSec
 * per weekday and posts the JSON, closing the page on success.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melmevia.Bean.DayTimeSec;
import com.melmevia.Bean.ItemBean;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 1对1可授课时间管理: the teacher's weekly free time, 7 days (Monday first) × 3 bands (6-12, 12-18,
 * other). A checked cell is free; "保存" stores the week as the profile list UsableTimeList.
 */
public class SetTeachtimeActivity extends BaseActivity {
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * Indexed [day][band]; the same indices address hours.
	 */
	private CheckBox[][] boxes = new CheckBox[7][3];
	/** Hours of each cell: the teacher's slot, else the band's usual hours. */
	private int[][][] hours = new int[7][3][];
	/**
	 * Given to each KstThread; it has no message handling of its own.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_teachtime);
		MainApplication.getInstance().addActivity(this);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTime();
			}
		});
		LinearLayout week = (LinearLayout) findViewById(R.id.ll_teachtime_week);
		for (int d = 0; d < 7; d++) {
			LinearLayout row = new LinearLayout(this);
			TextView day = new TextView(this);
			day.setText(DAYS[d]);
			row.addView(day);
			for (int b = 0; b < 3; b++) {
				// Default hours per band are 8-12, 14-18 and 19-21, and showTime overwrites a cell
				// when the server sends a slot for it.
				hours[d][b] = b == 0 ? new int[] { 8, 12 } : b == 1 ? new int[] { 14, 18 } : new int[] { 19, 21 };
				boxes[d][b] = new CheckBox(this);
				// Width 0 with weight 1 splits the row's remaining width equally among the three
				// boxes, while the day label keeps its own width.
				row.addView(boxes[d][b], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			week.addView(row);
		}
		// Called with an empty list only to write the default labels before the request returns.
		showTime(new ArrayList<DayTimeSec>());
		getTime();
	}

	private void showTime(List<DayTimeSec> days) {
		// Days are taken by list position, not by weekday number, so the list is read Monday first
		// and entries past the seventh are ignored.
		for (int d = 0; d < days.size() && d < 7; d++) {
			if (days.get(d).getTimeSecList() == null) {
				continue;
			}
			for (ItemBean sec : days.get(d).getTimeSecList()) {
				int s = sec.getStartTime(), e = sec.getEndTime();
				// A slot inside 6-12 goes to band 0, one inside 12-18 to band 1, and anything else
				// to band 2. For example 9-11 goes to 0, 13-17 to 1 and 10-14 to 2. A second slot
				// in the same band replaces the first one's hours.
				int b = s >= 6 && e <= 12 ? 0 : s >= 12 && e <= 18 ? 1 : 2;
				hours[d][b] = new int[] { s, e };
				boxes[d][b].setChecked(true);
			}
		}
		for (int d = 0; d < 7; d++) {
			for (int b = 0; b < 3; b++) {
				// Every cell is relabelled, so [8, 12] shows "8:00-12:00".
				boxes[d][b].setText(hours[d][b][0] + ":00-" + hours[d][b][1] + ":00");
			}
		}
	}

	private void getTime() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(SetTeachtimeActivity.this);
					// Null means a failed status or a result_code other than "1"; the defaults and
					// ticks stay as they were.
					if (obj == null) {
						ToastUtil.getInstance().showToast(SetTeachtimeActivity.this, "请求失败，请检查网络！");
					} else {
						showTime((List<DayTimeSec>) obj);
					}
				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postTeacherUsableTimeList(SetTeachtimeActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("VersionNo", TeacherUtils.getVersionName(SetTeachtimeActivity.this));
					// Data carries the same stored UserId value.
					hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						JsonObject root = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), JsonObject.class);
						if ("1".equals(root.get("result_code").getAsString())) {
							return (T) JsonUtils.getGson().fromJson(root.get("Data"), new TypeToken<List<DayTimeSec>>() {
							}.getType());
						}
					}
					return null;
				}
			});
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "查询中...");
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void saveTime() {
		List<DayTimeSec> days = new ArrayList<DayTimeSec>();
		for (int d = 0; d < 7; d++) {
			DayTimeSec day = new DayTimeSec();
			// weekDay runs from 1 for Monday to 7 for Sunday, matching DAYS.
			day.setWeekDay(d + 1);
			// Every day is sent, and a day with nothing ticked still goes out with an empty list.
			day.setTimeSecList(new ArrayList<ItemBean>());
			for (int b = 0; b < 3; b++) {
				if (boxes[d][b].isChecked()) {
					ItemBean sec = new ItemBean();
					sec.setStartTime(hours[d][b][0]);
					sec.setEndTime(hours[d][b][1]);
					day.getTimeSecList().add(sec);
				}
			}
			days.add(day);
		}
		// Serialised on the UI thread, so the worker only posts a fixed string.
		final String json = JsonUtils.getGson().toJson(days);
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(SetTeachtimeActivity.this);
					BaseVo vo = (BaseVo) obj;
					// Only result code 1 closes the page; other codes are turned into text by
					// ResultCodeConstants.
					if (vo != null && vo.getResultCodeInt() == 1) {
						ToastUtil.getInstance().showToast(SetTeachtimeActivity.this, "保存成功");
						finish();
					} else {
						ToastUtil.getInstance().showToast(SetTeachtimeActivity.this, vo == null ? "保存失败，请检查网络!"
								: ResultCodeConstants.getErrorMsgByCode(vo.getResultCodeInt(), vo.getMsg()));
					}
				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStringListKey(SetTeachtimeActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("VersionNo", TeacherUtils.getVersionName(SetTeachtimeActivity.this));
					// The whole week is stored as one profile value under this key.
					hcu.addParam("key", "UsableTimeList");
					hcu.addParam("value", json);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					return x2HttpResultVo.getStatus() == 1
							? (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class) : null;
				}
			});
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "保存中...");
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
