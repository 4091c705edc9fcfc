/*
 * Shows one small-class lesson and lets a logged-in user book it. onCreate binds the views, reads
 * the lesson id and teacher name from the Intent, and starts a load task on a KstThread; the task
 * stores the parsed lesson in the shared table field and posts a code to handler, which runs
 * filldata or shows a toast. The reserve button checks login and free places, asks for
 * confirmation, then runs haveReservations. That method stores orderDetailsBean or errorBean
 * before posting its code, so each handler case can read the field its code goes with.
 */
package com.melmevia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.DayTimeSec;
import com.melmevia.Bean.ErrorBean;
import com.melmevia.Bean.ItemBean;
import com.melmevia.Bean.OrderDetailsBean;
import com.melmevia.Bean.Table;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassLessonDetails extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = ClassLessonDetails.class.getSimpleName();
	/**
	 * WeekDayN_M cells form a 7 by 3 grid: N is the dayTimeSecList index plus one, and M is the
	 * band column (1, 2 or 3) that filldata picks for each time slot.
	 */
	private TextView tv_title, classslesson_details_LessonTitle,
			classslesson_details_SubjectName,
			classslesson_details_StudentNum, classslesson_details_LeftPlaces,
			classslesson_details_TotalPrice, classslesson_details_Location,
			classslesson_details_LessonDescript,
			classslesson_details_StartTimeStr,
			classslesson_details_EndTimeStr,
			classslesson_details_LessonHoursOfAWeek, WeekDay1_1, WeekDay1_2,
			WeekDay1_3, WeekDay2_1, WeekDay2_2, WeekDay2_3, WeekDay3_1,
			WeekDay3_2, WeekDay3_3, WeekDay4_1, WeekDay4_2, WeekDay4_3,
			WeekDay5_1, WeekDay5_2, WeekDay5_3, WeekDay6_1, WeekDay6_2,
			WeekDay6_3, WeekDay7_1, WeekDay7_2, WeekDay7_3,
			classslesson_details_TotalLessonHours,
			classslesson_details_TotalPrice1;
	private Button left_btn,
			classslesson_details_reservations;
	/**
	 * id is the lesson id as a decimal string, and becomes "0" when the Intent has no "id" extra;
	 * TeacherName is null when absent, and concatenation then shows "null" in the title.
	 */
	private String id, TeacherName;
	/**
	 * Written by the load task in getdata and read on the UI thread by filldata and onClick.
	 */
	private Table table;
	/**
	 * Set by the order task just before it posts -3, so case -3 reads the value for that response.
	 */
	private ErrorBean errorBean;
	/**
	 * Set by the order task just before it posts 2; case 2 passes it on to the order screen.
	 */
	private OrderDetailsBean orderDetailsBean;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity, so
	 * these cases run on the UI thread even though the tasks post from elsewhere.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				filldata();
				break;
			case -1:
				Toast.makeText(ClassLessonDetails.this, "请求失败，请检查网络!",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(ClassLessonDetails.this, "获取信息失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;

			// If parsing left the bean null, the screen closes instead of opening the order form.
			case 2:
				if (orderDetailsBean != null) {
					Intent it = new Intent();
					it.putExtra("PublishType", 1);
					// putExtra with a bean compiles only if OrderDetailsBean is Serializable or
					// Parcelable; SubmitOrderActivity reads it under the key "orderDetailsBean"
					// along with PublishType 1.
					it.putExtra("orderDetailsBean", orderDetailsBean);
					it.setClass(ClassLessonDetails.this,
							SubmitOrderActivity.class);
					startActivity(it);
				} else {
					finish();
				}
				break;
			case -3:
				Toast.makeText(ClassLessonDetails.this, errorBean.getMsg(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classlesson_details);
		AppManager.getAppManager().addActivity(this);
		// init must run before getdata, because the request sends the id that init reads from the
		// Intent.
		init();
		getdata();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		classslesson_details_LessonTitle = (TextView) findViewById(R.id.classslesson_details_LessonTitle);
		classslesson_details_SubjectName = (TextView) findViewById(R.id.classslesson_details_SubjectName);
		classslesson_details_StudentNum = (TextView) findViewById(R.id.classslesson_details_StudentNum);
		classslesson_details_LeftPlaces = (TextView) findViewById(R.id.classslesson_details_LeftPlaces);
		classslesson_details_TotalPrice = (TextView) findViewById(R.id.classslesson_details_TotalPrice);
		classslesson_details_Location = (TextView) findViewById(R.id.classslesson_details_Location);
		classslesson_details_LessonDescript = (TextView) findViewById(R.id.classslesson_details_LessonDescript);
		classslesson_details_StartTimeStr = (TextView) findViewById(R.id.classslesson_details_StartTimeStr);
		classslesson_details_EndTimeStr = (TextView) findViewById(R.id.classslesson_details_EndTimeStr);
		classslesson_details_EndTimeStr = (TextView) findViewById(R.id.classslesson_details_EndTimeStr);
		classslesson_details_LessonHoursOfAWeek = (TextView) findViewById(R.id.classslesson_details_LessonHoursOfAWeek);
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
		classslesson_details_TotalLessonHours = (TextView) findViewById(R.id.classslesson_details_TotalLessonHours);
		classslesson_details_TotalPrice1 = (TextView) findViewById(R.id.classslesson_details_TotalPrice1);
		left_btn = (Button) findViewById(R.id.left_btn);
		classslesson_details_reservations = (Button) findViewById(R.id.classslesson_details_reservations);
		// left_btn serves as the back button here, and onClick finishes the activity when it is
		// pressed.
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		classslesson_details_reservations.setOnClickListener(this);
		// getLongExtra falls back to 0, so a missing extra sends "0" as the request's Data.
		id = String.valueOf(getIntent().getLongExtra("id", 0));
		TeacherName = getIntent().getStringExtra("TeacherName");
		// Gives onClick a non-null Table to read if the reserve button is pressed before the load
		// succeeds.
		table = new Table();
	}

	/**
	 * This loads the lesson on a KstThread. The result comes back through handler as code 1, -1 or
	 * -2.
	 */
	private void getdata() {
		// Final because the anonymous listener below uses it to parse the Data field into a Table.
		final Gson gson = new Gson();
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.postQueryTeacherClassLesson(ClassLessonDetails.this),
							HttpClientUtil.METHOD_POST);
					// UserId and token fall back to "0" when not stored; Data carries the lesson
					// id from the Intent.
					hcu.addParam(
							"UserId",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ClassLessonDetails.this));
					hcu.addParam("Data", id);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 refers to the HTTP exchange. The business outcome is in
					// result_code. The progress dialog is removed in both branches.
					if (x2HttpResultVo.getStatus() == 1) {
						KstDialogUtil.getInstance().removeDialog(
								ClassLessonDetails.this);
						try {
							JSONObject jsonObject = new JSONObject(
									x2HttpResultVo.getResponseString());
							// getString throws JSONException if result_code or Data is missing,
							// which lands in the catch and posts -2 as well.
							if (jsonObject.getString("result_code").equals("1")) {
								// The field is replaced before message 1 is posted, so filldata
								// reads the newly parsed lesson.
								table = gson.fromJson(
										jsonObject.getString("Data"),
										Table.class);
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-2);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-2);
						}
					} else {
						KstDialogUtil.getInstance().removeDialog(
								ClassLessonDetails.this);
						handler.sendEmptyMessage(-1);
					}
					// The progress dialog is already removed above, because update is empty in
					// this listener.
					return null;
				}

				@Override
				public <T> void update(T obj) {

				}

			});

			Thread paThread = new KstThread(item, handler);
			// The dialog is shown before the thread starts, so the task's removeDialog calls come
			// after it.
			KstDialogUtil.getInstance().showProgressDialog(
					ClassLessonDetails.this, 0, "加载中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// Removes the progress dialog when building or starting the task throws, so it does
			// not stay on screen.
			KstDialogUtil.getInstance().removeDialog(ClassLessonDetails.this);
		}
	}

	private void filldata() {
		tv_title.setText(TeacherName + "的小班");
		classslesson_details_LessonTitle.setText(table.getLessonTitle());
		classslesson_details_SubjectName.setText(table.getGradeName() + "->"
				+ table.getSubjectName());
		classslesson_details_StudentNum.setText(table.getStudentNum() + "");
		classslesson_details_StudentNum.setText(table.getStudentNum() + "");
		classslesson_details_LeftPlaces.setText(table.getLeftPlaces() + "");
		// doubleTrans drops a zero fraction, so a price of 300.0 shows "300元" and 299.5 shows
		// "299.5元".
		classslesson_details_TotalPrice.setText(doubleTrans(table
				.getTotalPrice()) + "元");
		classslesson_details_Location.setText(table.getLocation());
		classslesson_details_LessonDescript.setText(table.getLessonDescript());
		classslesson_details_StartTimeStr.setText(table.getStartTimeStr());
		classslesson_details_EndTimeStr.setText(table.getEndTimeStr());
		classslesson_details_LessonHoursOfAWeek.setText(doubleTrans(table
				.getLessonHoursOfAWeek()) + "小时");
		// Each weekday's slots go to the morning (6-12), afternoon (12-18) or evening cell
		if (table.getDayTimeSecList().get(0).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(0)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(0)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(0)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(0, i, WeekDay1_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(0)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(0)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(0, i, WeekDay1_2);
				else
					itemsettime(0, i, WeekDay1_3);
			}
		}
		// Same banding for dayTimeSecList index 1, written into the WeekDay2 row.
		if (table.getDayTimeSecList().get(1).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(1)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(1)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(1)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(1, i, WeekDay2_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(1)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(1)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(1, i, WeekDay2_2);
				else
					itemsettime(1, i, WeekDay2_3);
			}
		}
		// Same banding for index 2, written into the WeekDay3 row.
		if (table.getDayTimeSecList().get(2).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(2)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(2)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(2)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(2, i, WeekDay3_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(2)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(2)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(2, i, WeekDay3_2);
				else
					itemsettime(2, i, WeekDay3_3);
			}
		}
		// Same banding for index 3, written into the WeekDay4 row.
		if (table.getDayTimeSecList().get(3).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(3)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(3)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(3)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(3, i, WeekDay4_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(3)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(3)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(3, i, WeekDay4_2);
				else
					itemsettime(3, i, WeekDay4_3);
			}
		}
		// Same banding for index 4, written into the WeekDay5 row.
		if (table.getDayTimeSecList().get(4).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(4)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(4)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(4)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(4, i, WeekDay5_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(4)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(4)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(4, i, WeekDay5_2);
				else
					itemsettime(4, i, WeekDay5_3);
			}
		}
		// Same banding for index 5, written into the WeekDay6 row.
		if (table.getDayTimeSecList().get(5).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(5)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(5)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(5)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(5, i, WeekDay6_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(5)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(5)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(5, i, WeekDay6_2);
				else
					itemsettime(5, i, WeekDay6_3);
			}
		}
		// Same banding for index 6, written into the WeekDay7 row.
		if (table.getDayTimeSecList().get(6).getTimeSecList().size() > 0) {
			for (int i = 0; i < table.getDayTimeSecList().get(6)
					.getTimeSecList().size(); i++) {
				if (rangeInDefined(table.getDayTimeSecList().get(6)
						.getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(
								table.getDayTimeSecList().get(6)
										.getTimeSecList().get(i).getEndTime(),
								6, 12))
					itemsettime(6, i, WeekDay7_1);
				else if (rangeInDefined(table.getDayTimeSecList().get(6)
						.getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(
								table.getDayTimeSecList().get(6)
										.getTimeSecList().get(i).getEndTime(),
								12, 18))
					itemsettime(6, i, WeekDay7_2);
				else
					itemsettime(6, i, WeekDay7_3);
			}
		}
		// Total hours are shown by plain concatenation, not through doubleTrans.
		classslesson_details_TotalLessonHours.setText(table.getTotalLessonHours()
				+ "");
		// The second price view gets the doubleTrans text with no "元" suffix.
		classslesson_details_TotalPrice1.setText(doubleTrans(table
				.getTotalPrice()));
	}

	// True when current lies within [min, max]
	public static boolean rangeInDefined(int current, int min, int max) {
		// current lies in the range only when the larger of min and current equals the smaller of
		// current and max. For 5 in [6,12]: 6 vs 5, false; for 12: 12 vs 12, true. If min is
		// greater than max, no current passes.
		return Math.max(min, current) == Math.min(current, max);
	}

	/**
	 * Writes "start:00-end:00" for slot i of dayTimeSecList entry weekday; hours are not
	 * zero-padded, so 8 and 10 give "8:00-10:00".
	 */
	public void itemsettime(int weekday, int i, TextView tv) {
		tv.setText(table.getDayTimeSecList().get(weekday).getTimeSecList()
				.get(i).getStartTime()
				+ ":00-"
				+ table.getDayTimeSecList().get(weekday).getTimeSecList()
						.get(i).getEndTime() + ":00");
	}

	public static String doubleTrans(double num) {
		// Math.round gives a long; the difference is zero only for whole numbers, so 3.0 returns
		// "3" while 2.5 (rounded to 3) returns "2.5". NaN never compares equal to zero, so it
		// returns "NaN".
		if (Math.round(num) - num == 0) {
			return String.valueOf((long) num);
		}
		return String.valueOf(num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_btn:
			finish();
			break;
		case R.id.classslesson_details_reservations:
			// Here a missing UserId defaults to "", which counts as logged out; the user is sent
			// to LoginActivityN and this screen closes.
			if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getStringValByKey("UserId", ""))) {
				ToastUtil.getInstance().makeText(ClassLessonDetails.this, "请先登录",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ClassLessonDetails.this,
						LoginActivityN.class));
				finish();
			} else {
				// Only exactly zero places blocks booking; any other value goes on to the
				// confirmation dialog.
				if (table.getLeftPlaces() == 0) {
					Toast.makeText(ClassLessonDetails.this, "剩余名额为0，无法预定！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClassLessonDetails.this);
				builder.setTitle("提示！");
				builder.setMessage("确定预定该课程？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button starts the order request; the negative
								// one just lets the dialog dismiss itself.
								haveReservations();
							}
						});
				// The listener is empty, so choosing "否" closes the dialog and sends no request.
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();
			}
			break;
		}
	}

	/**
	 * This creates the order on a KstThread. The result comes back through handler as code 2, -3 or
	 * -1.
	 */
	private void haveReservations() {

		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.getPostSaveOrderUrl(ClassLessonDetails.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam(
							"UserId",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ClassLessonDetails.this));
					// Books a single lesson, identified by table's id from the loaded lesson
					// rather than by the Intent id.
					hcu.addParam("lessionNum", "1");
					hcu.addParam("id", table.getId() + "");
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						try {
							JSONObject jsonObject = new JSONObject(
									x2HttpResultVo.getResponseString());
							if (jsonObject.getString("result_code").equals("1")) {
								// Assigned before message 2 is posted, so case 2 sees this order's
								// details.
								orderDetailsBean = JsonUtils.getGson()
										.fromJson(jsonObject.getString("Data"),
												OrderDetailsBean.class);
								handler.sendEmptyMessage(2);
							} else {
								// Unlike the success branch, the error bean is parsed from the
								// whole response body, not from its Data field.
								errorBean = JsonUtils.getGson().fromJson(
										x2HttpResultVo.getResponseString(),
										ErrorBean.class);
								handler.sendEmptyMessage(-3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					return null;
				}

				@Override
				public <T> void update(T obj) {
					// In this task the progress dialog is removed in update, whereas getdata
					// removes it inside getObject.
					KstDialogUtil.getInstance().removeDialog(
							ClassLessonDetails.this);
				}

			});
			// KstThread receives both the task and the handler that its listener posts to.
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(
					ClassLessonDetails.this, 0, "预定中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// Removes the "预定中..." dialog when setting up the task throws, so it does not stay on
			// screen.
			KstDialogUtil.getInstance().removeDialog(ClassLessonDetails.this);
		}
	}
}
