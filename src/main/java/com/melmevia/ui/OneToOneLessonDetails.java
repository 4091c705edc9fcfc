/*
 * Shows one teacher's one-to-one lesson with its hourly prices and a seven-day grid of three time
 * cells per day. The user picks a pricing mode and free cells in the current or the following
 * week; the screen totals hours and price and forwards the selection to SubmitOrderActivity.
 * onCreate builds the grid, then starts two requests whose results reach the UI only as handler
 * messages: message 1 fills the lesson text and price buttons, and message 2 fills the current
 * week and unlocks the next-week checkbox. Two parallel mirrors, allData and allData_nextweek,
 * hold each cell's slot id, hours and selection, because the same 21 CheckBox widgets are reused
 * for both weeks. A price must be chosen before cell clicks count, and booking needs a login and
 * at least one selected hour.
 */
package com.melmevia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.DayTimeSec;
import com.melmevia.Bean.ItemBean;
import com.melmevia.Bean.Model1v1ClassSettingBean;
import com.melmevia.Bean.OneToOneUsableTime;
import com.melmevia.Bean.QueryUsableTimeBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.TimeTools;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneToOneLessonDetails extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,CompoundButton.OnCheckedChangeListener{
	private final String TAG = OneToOneLessonDetails.class.getSimpleName();
	private TextView tv_title;
	private TextView onetoonelesson_details_LessonTitle;
	private TextView onetoonelesson_details_SubjectName;
	private TextView onetoonelesson_details_Description;
	private TextView onetoonelesson_details_ClassAddress;
	private RadioGroup onetoonelesson_details_rg;
	private RadioButton onetoonelesson_details_PriceOfTeacherDropIn;
	private RadioButton onetoonelesson_details_PriceOfStudentDropIn;
	private RadioButton onetoonelesson_details_PriceOfNegotiate;
	private CheckBox onetoonelesson_details_cb;
	private TextView onetoonelesson_details_Selectedlesson;
	private TextView onetoonelesson_details_TotalPrice;
	private Button left_btn;
	private Button onetoonelesson_details_reservations;

	private TextView day1;
	private TextView day2;
	private TextView day3;
	private TextView day4;
	private TextView day5;
	private TextView day6;
	private TextView day7;


	private CheckBox WeekDay1_1;
	private CheckBox WeekDay1_2;
	private CheckBox WeekDay1_3;

	private CheckBox WeekDay2_1;
	private CheckBox WeekDay2_2;
	private CheckBox WeekDay2_3;

	private CheckBox WeekDay3_1;
	private CheckBox WeekDay3_2;
	private CheckBox WeekDay3_3;

	private CheckBox WeekDay4_1;
	private CheckBox WeekDay4_2;
	private CheckBox WeekDay4_3;

	private CheckBox WeekDay5_1;
	private CheckBox WeekDay5_2;
	private CheckBox WeekDay5_3;

	private CheckBox WeekDay6_1;
	private CheckBox WeekDay6_2;
	private CheckBox WeekDay6_3;

	private CheckBox WeekDay7_1;
	private CheckBox WeekDay7_2;
	private CheckBox WeekDay7_3;

	/**
	 * Seven date labels, Monday first, indexed like the rows of checkBoxes.
	 */
	private TextView[] days;
	/**
	 * Grid of [day 0–6][column 0–2]. The fill methods put slots lying within 6–12 in column 0,
	 * slots within 12–18 in column 1, and everything else in column 2.
	 */
	private CheckBox[][] checkBoxes;

	/**
	 * Per-day flag for the current week: true from today's weekday onward, so earlier days stay
	 * disabled. It is null until getBoolean first runs.
	 */
	private boolean[] isClick;

	/**
	 * Set by the lesson request before message 1 is sent; filldata and the price buttons read it.
	 */
	private Model1v1ClassSettingBean model1v1ClassSettingBean;
	/**
	 * Server availability, with current-week and next-week lists indexed 0–6 to match the grid
	 * rows. It is set just before message 2, so every fill method must run after that message.
	 */
	private OneToOneUsableTime oneToOneUsableTime;
	private SimpleDateFormat dateformat;
	private String id;
	private String TeacherName;
	private String TeacherId;

	/**
	 * True while the grid shows next week; it decides which mirror, counter array and server list
	 * the shared widgets map to.
	 */
	private boolean isnextweek = false;
	private boolean isitemclick = false;
	private boolean ischooseunitprice = false;

	/**
	 * Scratch result of clickweekcheckbox for either week: true when the click selects the cell,
	 * false when it clears it.
	 */
	private boolean isCheckedcurrweek = false;
	private boolean isCheckednextweek = false;
	private boolean isTeacherDropIn = false;

	/**
	 * Selected hours per week; allselectlesson is always their sum after each cell change.
	 */
	private int currweeklesson = 0;
	private int nextweeklesson = 0;
	private int allselectlesson = 0;
	private double totalprice = 0;
	/**
	 * 1 means the teacher visits, 2 the student visits, 0 a negotiated place; stays 0 until a
	 * price button is checked.
	 */
	private int PositionMode;


	/**
	 * Per-day mirrors of the grid, 7 DayTimeSec each with 3 ItemBean cells; a start time of -1
	 * marks a cell with no bookable slot.
	 */
	private List<DayTimeSec> allData = new ArrayList<DayTimeSec>();
	private List<DayTimeSec> allData_nextweek = new ArrayList<DayTimeSec>();
	/**
	 * Click counters per cell at index weekday*3+column (0–20). An even count before a click means
	 * that click selects the cell. They are kept separately per week because the CheckBox checked
	 * flag is shared by both weeks.
	 */
	private long[] icurrweeks = new long[21];
	private long[] inextweeks = new long[21];
	/**
	 * Hourly price of the checked radio button; 0 until one is chosen.
	 */
	private double unitprice;
	/**
	 * Slot ids selected in both weeks, in click order; clearing a cell removes its id by value.
	 */
	private List<Long> TimeSecIdList = new ArrayList<Long>();

	Calendar calendar,calendargethour;
	/**
	 * Week start used by setToFirstDay, so the grid's first row is always Monday.
	 */
	private static final int FIRST_DAY = Calendar.MONDAY;
	/**
	 * Created on the main thread as an activity field, so its messages run there. Negative codes
	 * only show a toast: -3 for availability, -2 for lesson data, and -1 for a failed HTTP status.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -3:
					Toast.makeText(OneToOneLessonDetails.this,"获取授课时间失败，请重试！",Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(OneToOneLessonDetails.this,"获取课程信息失败，请重试！",Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(OneToOneLessonDetails.this,"请求失败，请检查网络!",Toast.LENGTH_SHORT).show();
					break;
				case 1:
					filldata();					
					break;
				case 2:
					// Next-week viewing is unlocked only here, because fillNextWeekData reads
					// oneToOneUsableTime, which is null until this message.
					onetoonelesson_details_cb.setEnabled(true);
					fillCurrWeekData();
					try {
						// Marks today's weekday and later as clickable; dayForWeek is given
						// today's yyyy-MM-dd string.
						getBoolean(TimeTools.dayForWeek(dateformat.format(new Date())));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after fillCurrWeekData so that empty and used cells, whose start is -1
					// in allData, stay disabled.
					setTextViewEnable();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onetoonelesson_details);
		AppManager.getAppManager().addActivity(this);
		// init must come first: both requests use dateformat, id and TeacherId, and their handler
		// messages touch the grid arrays that init builds.
		init();
		getdata();
		getUsableTime();
	}

	/**
	 * Binds views and listeners, reads the intent extras and builds the grid state. Every slot
	 * CheckBox shares this activity's listener and is told apart by view id.
	 */
	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		onetoonelesson_details_LessonTitle = (TextView) findViewById(R.id.onetoonelesson_details_LessonTitle);
		onetoonelesson_details_SubjectName = (TextView) findViewById(R.id.onetoonelesson_details_SubjectName);
		onetoonelesson_details_Description = (TextView) findViewById(R.id.onetoonelesson_details_Description);
		onetoonelesson_details_ClassAddress = (TextView) findViewById(R.id.onetoonelesson_details_ClassAddress);

		onetoonelesson_details_ClassAddress = (TextView) findViewById(R.id.onetoonelesson_details_ClassAddress);

		onetoonelesson_details_rg = (RadioGroup) findViewById(R.id.onetoonelesson_details_rg);
		onetoonelesson_details_PriceOfTeacherDropIn = (RadioButton) findViewById(R.id.onetoonelesson_details_PriceOfTeacherDropIn);
		onetoonelesson_details_PriceOfStudentDropIn = (RadioButton) findViewById(R.id.onetoonelesson_details_PriceOfStudentDropIn);
		onetoonelesson_details_PriceOfNegotiate = (RadioButton) findViewById(R.id.onetoonelesson_details_PriceOfNegotiate);

		day1 = (TextView) findViewById(R.id.day1);
		day2 = (TextView) findViewById(R.id.day2);
		day3 = (TextView) findViewById(R.id.day3);
		day4 = (TextView) findViewById(R.id.day4);
		day5 = (TextView) findViewById(R.id.day5);
		day6 = (TextView) findViewById(R.id.day6);
		day7 = (TextView) findViewById(R.id.day7);

		WeekDay1_1= (CheckBox) findViewById(R.id.WeekDay1_1);
		WeekDay1_1.setOnCheckedChangeListener(this);
		WeekDay1_2= (CheckBox) findViewById(R.id.WeekDay1_2);
		WeekDay1_2.setOnCheckedChangeListener(this);
		WeekDay1_3= (CheckBox) findViewById(R.id.WeekDay1_3);
		WeekDay1_3.setOnCheckedChangeListener(this);

		WeekDay2_1= (CheckBox) findViewById(R.id.WeekDay2_1);
		WeekDay2_1.setOnCheckedChangeListener(this);
		WeekDay2_2= (CheckBox) findViewById(R.id.WeekDay2_2);
		WeekDay2_2.setOnCheckedChangeListener(this);
		WeekDay2_3= (CheckBox) findViewById(R.id.WeekDay2_3);
		WeekDay2_3.setOnCheckedChangeListener(this);

		WeekDay3_1= (CheckBox) findViewById(R.id.WeekDay3_1);
		WeekDay3_1.setOnCheckedChangeListener(this);
		WeekDay3_2= (CheckBox) findViewById(R.id.WeekDay3_2);
		WeekDay3_2.setOnCheckedChangeListener(this);
		WeekDay3_3= (CheckBox) findViewById(R.id.WeekDay3_3);
		WeekDay3_3.setOnCheckedChangeListener(this);

		WeekDay4_1= (CheckBox) findViewById(R.id.WeekDay4_1);
		WeekDay4_1.setOnCheckedChangeListener(this);
		WeekDay4_2= (CheckBox) findViewById(R.id.WeekDay4_2);
		WeekDay4_2.setOnCheckedChangeListener(this);
		WeekDay4_3= (CheckBox) findViewById(R.id.WeekDay4_3);
		WeekDay4_3.setOnCheckedChangeListener(this);

		WeekDay5_1= (CheckBox) findViewById(R.id.WeekDay5_1);
		WeekDay5_1.setOnCheckedChangeListener(this);
		WeekDay5_2= (CheckBox) findViewById(R.id.WeekDay5_2);
		WeekDay5_2.setOnCheckedChangeListener(this);
		WeekDay5_3= (CheckBox) findViewById(R.id.WeekDay5_3);
		WeekDay5_3.setOnCheckedChangeListener(this);

		WeekDay6_1= (CheckBox) findViewById(R.id.WeekDay6_1);
		WeekDay6_1.setOnCheckedChangeListener(this);
		WeekDay6_2= (CheckBox) findViewById(R.id.WeekDay6_2);
		WeekDay6_2.setOnCheckedChangeListener(this);
		WeekDay6_3= (CheckBox) findViewById(R.id.WeekDay6_3);
		WeekDay6_3.setOnCheckedChangeListener(this);

		WeekDay7_1= (CheckBox) findViewById(R.id.WeekDay7_1);
		WeekDay7_1.setOnCheckedChangeListener(this);
		WeekDay7_2= (CheckBox) findViewById(R.id.WeekDay7_2);
		WeekDay7_2.setOnCheckedChangeListener(this);
		WeekDay7_3= (CheckBox) findViewById(R.id.WeekDay7_3);
		WeekDay7_3.setOnCheckedChangeListener(this);

		onetoonelesson_details_cb = (CheckBox) findViewById(R.id.onetoonelesson_details_cb);
		onetoonelesson_details_Selectedlesson = (TextView) findViewById(R.id.onetoonelesson_details_Selectedlesson);
		onetoonelesson_details_TotalPrice = (TextView) findViewById(R.id.onetoonelesson_details_TotalPrice);

		left_btn = (Button) findViewById(R.id.left_btn);
		onetoonelesson_details_reservations = (Button)findViewById(R.id.onetoonelesson_details_reservations);

		left_btn.setVisibility(View.VISIBLE);

		left_btn.setOnClickListener(this);
		onetoonelesson_details_reservations.setOnClickListener(this);
		onetoonelesson_details_rg.setOnCheckedChangeListener(this);
		onetoonelesson_details_cb.setOnCheckedChangeListener(this);
		onetoonelesson_details_cb.setEnabled(false);

		dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// Integer extra turned into the string sent as the lesson request's Data; a missing extra
		// gives "0".
		id = String.valueOf(getIntent().getIntExtra("id", 0));
		TeacherName = getIntent().getStringExtra("TeacherName");
		TeacherId = getIntent().getStringExtra("TeacherId");
		
	    onetoonelesson_details_Selectedlesson.setText("" + allselectlesson);
		onetoonelesson_details_TotalPrice.setText("0");
		calendar = Calendar.getInstance();
		calendargethour = Calendar.getInstance();
		// Order matters here. calendar is first moved back to Monday and the arrays are built.
		// Then setcurrweekday labels the days and leaves calendar seven days later, and the cells
		// start disabled until message 2.
		setToFirstDay(calendar);
		initTextViews();
		setcurrweekday();
		setTextviewUnclickable();
		initAllData();
		for (int i = 0; i < 21; i++) {
			icurrweeks[i] = 0;
			inextweeks[i] = 0;
 		}
	}

	/**
	 * Labels the seven day headers from calendar and, as a side effect, advances it by seven days.
	 * Taking Monday as day 0, the first call labels days 0–6 and leaves calendar at day 7. The
	 * next-week toggle then labels days 7–13 and leaves it at day 14, which is why switching back
	 * subtracts 14.
	 */
	private void setcurrweekday() {
		for (int i = 0; i < 7; i++) {
			days[i].setText(printDay(calendar));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Steps back one day at a time until Monday; a Monday is left as it is, and a Thursday takes
	 * three steps.
	 */
	private static void setToFirstDay(Calendar calendar) {
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	/**
	 * Header label as two-digit month, a dash, then two-digit day; a new formatter is built on
	 * each call.
	 */
	private static String printDay(Calendar calendar) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Must run after the views are found, since it copies the current field values into the
	 * arrays; setcurrweekday and every grid loop read these arrays.
	 */
	private void initTextViews() {
		days = new TextView[]{day1, day2, day3, day4, day5, day6, day7};
		checkBoxes = new CheckBox[][] {{WeekDay1_1, WeekDay1_2, WeekDay1_3}, {WeekDay2_1, WeekDay2_2, WeekDay2_3},
									{WeekDay3_1, WeekDay3_2, WeekDay3_3}, {WeekDay4_1, WeekDay4_2, WeekDay4_3},
									{WeekDay5_1, WeekDay5_2, WeekDay5_3}, {WeekDay6_1, WeekDay6_2, WeekDay6_3},
									{WeekDay7_1, WeekDay7_2, WeekDay7_3}};
	}

	/**
	 * Resets both mirrors to 7 days of 3 empty cells, each with id, start and end -1 and not
	 * selected. setTextViewEnable treats the -1 start as "no slot".
	 */
	private void initAllData() {
		allData.clear();
		allData_nextweek.clear();
		for (int i = 0; i < 7; i++) {
			DayTimeSec dayTimeSec = new DayTimeSec();
			dayTimeSec.setWeekDay(i+1);
			List<ItemBean> itemBeans = new ArrayList<ItemBean>();
			for (int j = 0; j < 3; j++) {
				ItemBean bean = new ItemBean();
				bean.setId((long) -1);
				bean.setStartTime(-1);
				bean.setEndTime(-1);
				bean.setIscCheck(false);
				itemBeans.add(bean);
			}
			dayTimeSec.setTimeSecList(itemBeans);
			allData.add(dayTimeSec);
		}
		for (int i = 0; i < 7; i++) {
			DayTimeSec dayTimeSec = new DayTimeSec();
			dayTimeSec.setWeekDay(i+1);
			List<ItemBean> itemBeans = new ArrayList<ItemBean>();
			for (int j = 0; j < 3; j++) {
				ItemBean bean = new ItemBean();
				bean.setId((long) -1);
				bean.setStartTime(-1);
				bean.setEndTime(-1);
				bean.setIscCheck(false);
				itemBeans.add(bean);
			}
			dayTimeSec.setTimeSecList(itemBeans);
			allData_nextweek.add(dayTimeSec);
		}
	}

	/**
	 * Loads the lesson settings for id behind a progress dialog. The blocking HTTP call sits in
	 * the task's getObject, which is handed to a started KstThread. It reports back only as
	 * message 1 on success, -2 on a non-1 result code or bad JSON, and -1 on a failed HTTP status.
	 */
	private void getdata() {
	    final Gson gson = new Gson();
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
			     @Override  
			     public <T> void update(T obj)
			     {
			    	 
			     }  
			     @Override  
			     public <T> T getObject()
			     {  
			    	 // Session values come from shared preferences with "0" as the default; Data
			    	 // carries the lesson id string.
			    	 HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryTeacher121Lesson(OneToOneLessonDetails.this),HttpClientUtil.METHOD_POST);
			    	 hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
			    	 hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
			    	 hcu.addParam("versionNo", TeacherUtils.getVersionName(OneToOneLessonDetails.this));
			    	 hcu.addParam("Data", id);
	 				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
	 				if(x2HttpResultVo.getStatus() == 1)
	 				{
	 					// The progress dialog is removed on both status branches before any
	 					// message is sent.
	 					KstDialogUtil.getInstance().removeDialog(OneToOneLessonDetails.this);
	 					try {
	 						JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
	 						if(jsonObject.getString("result_code").equals("1")) {
	 							model1v1ClassSettingBean = gson.fromJson(jsonObject.getString("Data"), Model1v1ClassSettingBean.class);
	 							handler.sendEmptyMessage(1);
	 						} else {
	 							handler.sendEmptyMessage(-2);
	 						}
	 					}
	 					catch (JSONException e)
	 		 			{
	 		 				e.printStackTrace();
	 		 				handler.sendEmptyMessage(-2);
	 		 			}
	 				}else
	 				{
	 					KstDialogUtil.getInstance().removeDialog(OneToOneLessonDetails.this);
	 					handler.sendEmptyMessage(-1);
	 				}
					return null;
			     }});
			Thread paThread=new KstThread(item,handler);
			// The dialog is shown before the thread starts, so the removal inside getObject cannot
			// run before the dialog exists.
			KstDialogUtil.getInstance().showProgressDialog(this,0,"加载中...");
			paThread.start();
	 	}
	 	catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
			KstDialogUtil.getInstance().removeDialog(this);
		}
	}
	
	/**
	 * Loads the teacher's free slots, querying with today's yyyy-MM-dd date; the reply holds
	 * current-week and next-week lists. It posts message 2 on success, -3 on a bad result and -1
	 * on a failed status, and shows no progress dialog.
	 */
	private void getUsableTime() {
		QueryUsableTimeBean queryUsableTimeBean = new QueryUsableTimeBean();
		// TeacherId must be a numeric string extra; this parse and the JSON build run before the
		// try block.
		queryUsableTimeBean.setTeacherId(Long.valueOf(TeacherId));
		queryUsableTimeBean.setCurrDay(dateformat.format(new Date()));
		final Gson gson = new Gson();
		// Serialized once here, so the background task only sends the finished string.
		final String json = gson.toJson(queryUsableTimeBean);
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
			     @Override  
			     public <T> void update(T obj)
			     {
			    	 
			     }  
			     @Override  
			     public <T> T getObject()
			     {  
			    	 HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetUsableTime(OneToOneLessonDetails.this),HttpClientUtil.METHOD_POST);
			    	 hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
			    	 hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
			    	 hcu.addParam("versionNo", TeacherUtils.getVersionName(OneToOneLessonDetails.this));
			    	 hcu.addParam("Data", json);
	 				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
	 				if(x2HttpResultVo.getStatus() == 1)
	 				{
	 					try {
	 						JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
	 						if(jsonObject.getString("result_code").equals("1")) {
	 							oneToOneUsableTime = gson.fromJson(jsonObject.getString("Data"), OneToOneUsableTime.class);
	 							handler.sendEmptyMessage(2);
	 						} else {
	 							handler.sendEmptyMessage(-3);
	 						}
	 					}
	 					catch (JSONException e)
	 		 			{
	 		 				e.printStackTrace();
	 		 				handler.sendEmptyMessage(-3);
	 		 			}
	 				}else
	 				{
	 					handler.sendEmptyMessage(-1);
	 				}
					return null;
			     }});
			Thread paThread=new KstThread(item,handler);
			paThread.start();
	 	}
	 	catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
			KstDialogUtil.getInstance().removeDialog(this);
		}
	}

	/**
	 * Writes the lesson text from model1v1ClassSettingBean, which is set before message 1 triggers
	 * this call.
	 */
	private void filldata() {
		tv_title.setText(TeacherName+"的1V1课程");
		onetoonelesson_details_LessonTitle.setText(model1v1ClassSettingBean.getLessonTitle());
		onetoonelesson_details_SubjectName.setText(model1v1ClassSettingBean.getGradeName()+"->"+model1v1ClassSettingBean.getSubjectName());
		onetoonelesson_details_Description.setText(model1v1ClassSettingBean.getDescription());
		onetoonelesson_details_ClassAddress.setText(model1v1ClassSettingBean.getClassAddress());
		// Each price button is made visible and labelled only when its price prints as something
		// other than 0.0, so a zero price adds no option. The label passes the price through
		// doubleTrans, so 120.0 shows as 120.
		if(!String.valueOf(model1v1ClassSettingBean.getPriceOfTeacherDropIn()).equals("0.0")) {
			onetoonelesson_details_PriceOfTeacherDropIn.setVisibility(View.VISIBLE);
			onetoonelesson_details_PriceOfTeacherDropIn.setText("老师上门：  "+doubleTrans(model1v1ClassSettingBean.getPriceOfTeacherDropIn())+"  元/小时");
		}
		
		if(!String.valueOf(model1v1ClassSettingBean.getPriceOfStudentDropIn()).equals("0.0")) {
			onetoonelesson_details_PriceOfStudentDropIn.setVisibility(View.VISIBLE);
			onetoonelesson_details_PriceOfStudentDropIn.setText("学生上门：  "+doubleTrans(model1v1ClassSettingBean.getPriceOfStudentDropIn())+"  元/小时");
		}
		
		if(!String.valueOf(model1v1ClassSettingBean.getPriceOfNegotiate()).equals("0.0")) {
			onetoonelesson_details_PriceOfNegotiate.setVisibility(View.VISIBLE);
			onetoonelesson_details_PriceOfNegotiate.setText("协商地点：  "+doubleTrans(model1v1ClassSettingBean.getPriceOfNegotiate())+"  元/小时");
		}
	}

	/**
	 * Sorts every current-week server slot into a grid column by hour range and hands it to
	 * itemsettime. A slot lying fully within 6–12 goes to column 0 and one fully within 12–18 to
	 * column 1; anything else goes to column 2. So 8–12 is column 0, 12–15 is column 1, and both
	 * 10–14 and 18–20 are column 2. When two slots of one day land in the same column they share
	 * one cell, and the later slot's text and mirror values replace the earlier one's.
	 */
	private void fillCurrWeekData() {
		// Index 0–6 of getCurrWeek is taken as the grid row, so the list needs seven entries.
		if (oneToOneUsableTime.getCurrWeek().get(0).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(0).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(0).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(0).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(0, i, WeekDay1_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(0).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(0).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(0, i, WeekDay1_2, 1);
				} else {
					itemsettime(0, i, WeekDay1_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getCurrWeek().get(1).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(1).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(1).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(1).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(1, i, WeekDay2_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(1).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(1).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(1, i, WeekDay2_2, 1);
				} else {
					itemsettime(1, i, WeekDay2_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getCurrWeek().get(2).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(2).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(2).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(2).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(2, i, WeekDay3_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(2).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(2).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(2, i, WeekDay3_2, 1);
				} else {
					itemsettime(2, i, WeekDay3_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getCurrWeek().get(3).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(3).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(3).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(3).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(3, i, WeekDay4_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(3).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(3).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(3, i, WeekDay4_2, 1);
				} else {
					itemsettime(3, i, WeekDay4_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getCurrWeek().get(4).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(4).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(4).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(4).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(4, i, WeekDay5_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(4).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(4).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(4, i, WeekDay5_2, 1);
				} else {
					itemsettime(4, i, WeekDay5_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getCurrWeek().get(5).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(5).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(5).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(5).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(5, i, WeekDay6_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(5).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(5).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(5, i, WeekDay6_2, 1);
				} else {
					itemsettime(5, i, WeekDay6_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getCurrWeek().get(6).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getCurrWeek().get(6).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(6).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(6).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(6, i, WeekDay7_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getCurrWeek().get(6).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getCurrWeek().get(6).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(6, i, WeekDay7_2, 1);
				} else {
					itemsettime(6, i, WeekDay7_3, 2);
				}
			}
		}
	}
	
	/**
	 * Uses the same column sorting as fillCurrWeekData, over getNextWeek. itemsettime writes to
	 * allData_nextweek because isnextweek is true whenever this is called. Unlike the current
	 * week, no day is held back by isClick.
	 */
	private void fillNextWeekData() {
		if (oneToOneUsableTime.getNextWeek().get(0).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(0).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(0).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(0).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(0, i, WeekDay1_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(0).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(0).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(0, i, WeekDay1_2, 1);
				} else {
					itemsettime(0, i, WeekDay1_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getNextWeek().get(1).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(1).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(1).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(1).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(1, i, WeekDay2_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(1).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(1).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(1, i, WeekDay2_2, 1);
				} else {
					itemsettime(1, i, WeekDay2_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getNextWeek().get(2).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(2).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(2).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(2).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(2, i, WeekDay3_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(2).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(2).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(2, i, WeekDay3_2, 1);
				} else {
					itemsettime(2, i, WeekDay3_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getNextWeek().get(3).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(3).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(3).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(3).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(3, i, WeekDay4_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(3).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(3).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(3, i, WeekDay4_2, 1);
				} else {
					itemsettime(3, i, WeekDay4_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getNextWeek().get(4).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(4).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(4).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(4).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(4, i, WeekDay5_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(4).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(4).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(4, i, WeekDay5_2, 1);
				} else {
					itemsettime(4, i, WeekDay5_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getNextWeek().get(5).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(5).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(5).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(5).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(5, i, WeekDay6_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(5).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(5).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(5, i, WeekDay6_2, 1);
				} else {
					itemsettime(5, i, WeekDay6_3, 2);
				}
			}
		}

		if (oneToOneUsableTime.getNextWeek().get(6).getTimeSecList().size() > 0) {
			for (int i = 0; i < oneToOneUsableTime.getNextWeek().get(6).getTimeSecList().size(); i++) {
				if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(6).getTimeSecList().get(i).getStartTime(), 6, 12)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(6).getTimeSecList().get(i).getEndTime(), 6, 12)) {
					itemsettime(6, i, WeekDay7_1, 0);
				} else if (rangeInDefined(oneToOneUsableTime.getNextWeek().get(6).getTimeSecList().get(i).getStartTime(), 12, 18)
						&& rangeInDefined(oneToOneUsableTime.getNextWeek().get(6).getTimeSecList().get(i).getEndTime(), 12, 18)) {
					itemsettime(6, i, WeekDay7_2, 1);
				} else {
					itemsettime(6, i, WeekDay7_3, 2);
				}
			}
		}
	}

	/**
	 * True when min <= current <= max with both ends included, provided min <= max. For current
	 * 12, min 6, max 12: max(6,12)=12 equals min(12,12)=12, so true. For 13 it compares 13 with
	 * 12, so false.
	 */
	public static boolean rangeInDefined(int current, int min, int max) {
		return Math.max(min, current) == Math.min(current, max);
	}

	/**
	 * Shows one server slot in a cell and records it in the shown week's mirror at
	 * [weekday][page]; i indexes the server's slot list for that day. Only start, end and id are
	 * written, so a cell's selection flag survives a week switch.
	 */
	public void itemsettime(int weekday,int i,CheckBox tv,int page) {
		if (!isnextweek) {
			// A used slot is greyed, disabled and stored as -1 in the mirror, which keeps
			// setTextViewEnable from enabling it.
			if (oneToOneUsableTime.getCurrWeek().get(weekday).getTimeSecList().get(i).getHasUsed() == 1) {
				tv.setBackgroundColor(getResources().getColor(R.color.minor_txt_boder_bg));
				tv.setEnabled(false);
				allData.get(weekday).getTimeSecList().get(page).setStartTime(-1);
				allData.get(weekday).getTimeSecList().get(page).setEndTime(-1);
				allData.get(weekday).getTimeSecList().get(page).setId((long)-1);
			} else {
				// Enabled here, though for the current week setTextViewEnable may disable it again
				// when the day is past.
				tv.setEnabled(true);
				allData.get(weekday).getTimeSecList().get(page).setStartTime(oneToOneUsableTime.getCurrWeek().get(weekday).getTimeSecList().get(i).getStartTime());
				allData.get(weekday).getTimeSecList().get(page).setEndTime(oneToOneUsableTime.getCurrWeek().get(weekday).getTimeSecList().get(i).getEndTime());
				allData.get(weekday).getTimeSecList().get(page).setId(oneToOneUsableTime.getCurrWeek().get(weekday).getTimeSecList().get(i).getId());
			}
			// The label uses whole hours, so start 8 and end 10 show as 8:00-10:00.
			tv.setText(oneToOneUsableTime.getCurrWeek().get(weekday).getTimeSecList().get(i).getStartTime()+":00-"+
					oneToOneUsableTime.getCurrWeek().get(weekday).getTimeSecList().get(i).getEndTime()+":00");
		} else {
			if (oneToOneUsableTime.getNextWeek().get(weekday).getTimeSecList().get(i).getHasUsed() == 1) {
				tv.setBackgroundColor(getResources().getColor(R.color.minor_txt_boder_bg));
				tv.setEnabled(false);
				allData_nextweek.get(weekday).getTimeSecList().get(page).setStartTime(-1);
				allData_nextweek.get(weekday).getTimeSecList().get(page).setEndTime(-1);
				allData_nextweek.get(weekday).getTimeSecList().get(page).setId((long)-1);
			} else {
				tv.setEnabled(true);
				allData_nextweek.get(weekday).getTimeSecList().get(page).setStartTime(oneToOneUsableTime.getNextWeek().get(weekday).getTimeSecList().get(i).getStartTime());
				allData_nextweek.get(weekday).getTimeSecList().get(page).setEndTime(oneToOneUsableTime.getNextWeek().get(weekday).getTimeSecList().get(i).getEndTime());
				allData_nextweek.get(weekday).getTimeSecList().get(page).setId(oneToOneUsableTime.getNextWeek().get(weekday).getTimeSecList().get(i).getId());
			}
			tv.setText(oneToOneUsableTime.getNextWeek().get(weekday).getTimeSecList().get(i).getStartTime()+":00-"+
					oneToOneUsableTime.getNextWeek().get(weekday).getTimeSecList().get(i).getEndTime()+":00");
		}
		
	}

	/**
	 * Drops a trailing .0 for whole values: 120.0 gives "120" through the long cast, while 45.5
	 * stays "45.5".
	 */
	public static String doubleTrans(double num) { 
		if(Math.round(num)-num==0) { 
			return String.valueOf((long)num); 
		} 
		return String.valueOf(num); 
	} 

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_btn:
				finish();
				break;
			case R.id.onetoonelesson_details_reservations:
				// Login is judged by a non-empty UserId in shared preferences; without one the
				// login screen opens and this screen closes.
				if(StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))){
					ToastUtil.getInstance().makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, LoginActivityN.class));
					finish();
					return;
				}
				// Zero hours means no cell is selected, and cells can only be selected after a
				// price is chosen, so PositionMode is already set past this point.
				if(allselectlesson == 0){
					Toast.makeText(this,"请选择课时！",Toast.LENGTH_SHORT).show();
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示！");
				builder.setMessage("确定预定该课程？");	
				
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Teacher-visit mode asks for the student's address in a second dialog;
						// the other modes book at once.
						if(isTeacherDropIn) {
							AlertDialog.Builder builder = new AlertDialog.Builder(OneToOneLessonDetails.this);
	        				LayoutInflater factory = LayoutInflater.from(OneToOneLessonDetails.this);  
	        				View layout = factory.inflate(R.layout.inputstudent_specificaddress,null);
	        				final EditText edittext = (EditText)layout.findViewById(R.id.specificaddress_et); 
							builder.setMessage("您选择了教师上门，请输入您的详细地址！");
							builder.setView(layout);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The positive button closes the dialog on either branch, so
									// an empty address ends this attempt with a toast. The check
									// is on the raw text but the trimmed text is sent, so spaces
									// alone pass and go out as an empty address.
									if(edittext.getText().toString().equals("")) {
										Toast.makeText(OneToOneLessonDetails.this, "地址不能为空哦!", Toast.LENGTH_SHORT).show();
									} else {
										saveorder(edittext.getText().toString().trim(),PositionMode);
									}
									
								}
							});
							builder.create().show();
						} else {
							// Student-visit mode books at the lesson's own class address; a
							// negotiated place sends an empty address.
							if(PositionMode == 2) {
								saveorder(model1v1ClassSettingBean.getClassAddress(),PositionMode);
							} else {
								saveorder("",PositionMode);
							}
						}
					}

				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
				
				break;
		}
	}
	
	/**
	 * Sends the whole selection to SubmitOrderActivity. TotalPrice = hours x price, and LessonNum
	 * is the number of hours. If the lesson details never loaded, this screen closes instead.
	 */
	private void saveorder(String ClassAddress,int PositionMode) {
		if(model1v1ClassSettingBean != null) {
			Intent it = new Intent();
			// Extras read by SubmitOrderActivity. PublishType is fixed at 2 for this screen, and
			// the slot id list is passed as a Serializable list.
			it.putExtra("PublishType", 2);
			it.putExtra("LessonId", model1v1ClassSettingBean.getId());
			it.putExtra("Price", unitprice);
			it.putExtra("TeacherId", TeacherId);
			it.putExtra("TimeSecIdList", (Serializable)TimeSecIdList);
			it.putExtra("TotalPrice", totalprice);
			it.putExtra("SubjectId", model1v1ClassSettingBean.getSubjectId());
			it.putExtra("GradeId", model1v1ClassSettingBean.getGradeId());
			it.putExtra("SubjectName", model1v1ClassSettingBean.getSubjectName());
			it.putExtra("GradeName", model1v1ClassSettingBean.getGradeName());
			it.putExtra("LessonNum", allselectlesson);
			it.putExtra("ClassAddress", ClassAddress);
			it.putExtra("PositionMode", PositionMode);
			it.setClass(OneToOneLessonDetails.this, SubmitOrderActivity.class);
			startActivity(it);
		} else {
			finish();
		}
	}

	/**
	 * Price radio buttons set the mode, the hourly rate and the teacher-visit flag. The total is
	 * then recomputed with the hours already selected, so changing the price after picking cells
	 * reprices them.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.onetoonelesson_details_PriceOfTeacherDropIn:
				PositionMode = 1;
				ischooseunitprice = true;
				isTeacherDropIn = true;
				// Reads model1v1ClassSettingBean, which only the lesson request sets.
				unitprice = model1v1ClassSettingBean.getPriceOfTeacherDropIn();
				counttotalprice(unitprice);
				break;
			case R.id.onetoonelesson_details_PriceOfStudentDropIn:
				PositionMode = 2;
				ischooseunitprice = true;
				isTeacherDropIn = false;
				unitprice = model1v1ClassSettingBean.getPriceOfStudentDropIn();
				counttotalprice(unitprice);
				break;
			case R.id.onetoonelesson_details_PriceOfNegotiate:
				PositionMode = 0;
				ischooseunitprice = true;
				isTeacherDropIn = false;
				unitprice = model1v1ClassSettingBean.getPriceOfNegotiate();
				counttotalprice(unitprice);
				break;
			default:
				break;
		}

	}

	/**
	 * Hours times hourly price, to the cent. For example, 8–10 plus 14–17 is 5 hours, and at 120
	 * that gives 600.
	 */
	private void counttotalprice(double unitprice) {
		totalprice = Math.round(allselectlesson * unitprice * 100) / 100.0;
		onetoonelesson_details_TotalPrice.setText(doubleTrans(totalprice));
	}

	/**
	 * Handles all 21 slot cells plus the next-week checkbox. Each cell passes its counter index
	 * weekday*3+column, its row, its column and itself: WeekDay4_2 is row 3, column 1, index
	 * 3*3+1=10.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.WeekDay1_1:
				clickweekcheckbox(0,0,0,WeekDay1_1);
				break;
			case R.id.WeekDay2_1:
				clickweekcheckbox(3,1,0,WeekDay2_1);
				break;
			case R.id.WeekDay3_1:
				clickweekcheckbox(6,2,0,WeekDay3_1);
				break;
			case R.id.WeekDay4_1:
				clickweekcheckbox(9,3,0,WeekDay4_1);
				break;
			case R.id.WeekDay5_1:
				clickweekcheckbox(12,4,0,WeekDay5_1);
				break;
			case R.id.WeekDay6_1:
				clickweekcheckbox(15,5,0,WeekDay6_1);
				break;
			case R.id.WeekDay7_1:
				clickweekcheckbox(18,6,0,WeekDay7_1);
				break;
			case R.id.WeekDay1_2:
				clickweekcheckbox(1,0,1,WeekDay1_2);
				break;
			case R.id.WeekDay2_2:
				clickweekcheckbox(4,1,1,WeekDay2_2);
				break;
			case R.id.WeekDay3_2:
				clickweekcheckbox(7,2,1,WeekDay3_2);
				break;
			case R.id.WeekDay4_2:
				clickweekcheckbox(10,3,1,WeekDay4_2);
				break;
			case R.id.WeekDay5_2:
				clickweekcheckbox(13,4,1,WeekDay5_2);
				break;
			case R.id.WeekDay6_2:
				clickweekcheckbox(16,5,1,WeekDay6_2);
				break;
			case R.id.WeekDay7_2:
				clickweekcheckbox(19,6,1,WeekDay7_2);
				break;
			case R.id.WeekDay1_3:
				clickweekcheckbox(2,0,2,WeekDay1_3);
				break;
			case R.id.WeekDay2_3:
				clickweekcheckbox(5,1,2,WeekDay2_3);
				break;
			case R.id.WeekDay3_3:
				clickweekcheckbox(8,2,2,WeekDay3_3);
				break;
			case R.id.WeekDay4_3:
				clickweekcheckbox(11,3,2,WeekDay4_3);
				break;
			case R.id.WeekDay5_3:
				clickweekcheckbox(14,4,2,WeekDay5_3);
				break;
			case R.id.WeekDay6_3:
				clickweekcheckbox(17,5,2,WeekDay6_3);
				break;
			case R.id.WeekDay7_3:
				clickweekcheckbox(20,6,2,WeekDay7_3);
				break;
			// Switches the shared grid between weeks; selections in the mirrors are left alone and
			// only redrawn from the other mirror.
			case R.id.onetoonelesson_details_cb:
				if(isChecked) {
					isnextweek = true;
					onetoonelesson_details_cb.setText("查看该老师上周可授课时间");
					// The last setcurrweekday left calendar at next Monday, so these labels are
					// next week's dates without adjustment.
					setcurrweekday();
					inititemdata();
					// All cells are disabled first, and itemsettime then enables only the free
					// slots of the week being shown.
					setTextviewUnclickable();
					fillNextWeekData();
				} else {
					isnextweek = false;
					onetoonelesson_details_cb.setText("查看该老师下周可授课时间");
					// setcurrweekday left calendar 14 days past this Monday, so going back 14
					// relabels the current week.
					calendar.add(Calendar.DATE, -14);
					setcurrweekday();
					inititemdata();
					setTextviewUnclickable();
					fillCurrWeekData();
					try {
						getBoolean(TimeTools.dayForWeek(dateformat.format(new Date())));
						// The current week again limits clicks to today onward, as message 2 does.
						setTextViewEnable();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}


	/**
	 * Ignores the click when no price is chosen, though the CheckBox has already flipped its
	 * checked flag. Otherwise the parity of the cell's counter in the shown week decides select or
	 * clear, regardless of the shared widget's checked flag. For example, checking Monday morning
	 * this week makes icurrweeks[0] equal 1, yet the first click on that cell next week still
	 * selects, because inextweeks[0] is 0.
	 */
	private void clickweekcheckbox(int i, int weekday, int page, CheckBox checkBox) {
		if(ischooseunitprice) {
			if(!isnextweek){
				if (icurrweeks[i] % 2 == 0) {
					isCheckedcurrweek = true;
				} else {
					isCheckedcurrweek = false;
				}
				icurrweeks[i]++;
			}else{
				if (inextweeks[i] % 2 == 0) {
					isCheckedcurrweek = true;
				} else {
					isCheckedcurrweek = false;
				}
				inextweeks[i]++;
			}
			selectedlesson(isCheckedcurrweek, weekday, page, checkBox);
		} else {
			Toast.makeText(OneToOneLessonDetails.this, "请先选择教学价格！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Applies a select or clear to the shown week's mirror, colours the cell, adjusts that week's
	 * hours by end minus start, and keeps TimeSecIdList in step. Selecting 8–10 adds 2 hours and
	 * its id; clearing it subtracts 2 and removes that id.
	 */
	private void selectedlesson(boolean isChecked, int weekday, int page, CheckBox checkbox) {
		if(!isnextweek) {
			if(isChecked){
				allData.get(weekday).getTimeSecList().get(page).setIscCheck(true);
				checkbox.setBackgroundColor(getResources().getColor(R.color.h_orange));
				this.currweeklesson = (allData.get(weekday).getTimeSecList().get(page).getEndTime()-allData.get(weekday).getTimeSecList().get(page).getStartTime() + this.currweeklesson);	
				TimeSecIdList.add(allData.get(weekday).getTimeSecList().get(page).getId());
			} else {
				allData.get(weekday).getTimeSecList().get(page).setIscCheck(false);
				checkbox.setBackgroundColor(getResources().getColor(R.color.white));
				this.currweeklesson -= (allData.get(weekday).getTimeSecList().get(page).getEndTime()-allData.get(weekday).getTimeSecList().get(page).getStartTime());
				// Long.valueOf makes this List.remove(Object), which removes the first equal id
				// rather than an element by position.
				TimeSecIdList.remove(Long.valueOf(allData.get(weekday).getTimeSecList().get(page).getId()));
			}
		} else {
			if(isChecked){
				allData_nextweek.get(weekday).getTimeSecList().get(page).setIscCheck(true);
				checkbox.setBackgroundColor(getResources().getColor(R.color.h_orange));
				this.nextweeklesson = (allData_nextweek.get(weekday).getTimeSecList().get(page).getEndTime() - allData_nextweek.get(weekday).getTimeSecList().get(page).getStartTime() + this.nextweeklesson);
				TimeSecIdList.add(allData_nextweek.get(weekday).getTimeSecList().get(page).getId());
			} else {
				allData_nextweek.get(weekday).getTimeSecList().get(page).setIscCheck(false);
				checkbox.setBackgroundColor(getResources().getColor(R.color.white));
				this.nextweeklesson -= (allData_nextweek.get(weekday).getTimeSecList().get(page).getEndTime()-allData_nextweek.get(weekday).getTimeSecList().get(page).getStartTime());	
				TimeSecIdList.remove(Long.valueOf(allData_nextweek.get(weekday).getTimeSecList().get(page).getId()));
			}
		}
		// Hours from both weeks count toward one order, and the total is recomputed at the current
		// hourly price.
		allselectlesson = this.currweeklesson + this.nextweeklesson;
		onetoonelesson_details_Selectedlesson.setText(""+allselectlesson);
		counttotalprice(unitprice);
	}

	/**
	 * Clears every cell's text and repaints it from the shown week's mirror: orange if selected,
	 * white otherwise. The fill methods run afterwards to relabel cells and grey the used slots.
	 */
	private void inititemdata() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 3; j++) {
				checkBoxes[i][j].setText("");
				if(!isnextweek){
					if(allData.get(i).getTimeSecList().get(j).iscCheck()){
						checkBoxes[i][j].setBackgroundColor(getResources().getColor(R.color.h_orange));
					} else {
						checkBoxes[i][j].setBackgroundColor(getResources().getColor(R.color.white));
					}
				}else{
					if(allData_nextweek.get(i).getTimeSecList().get(j).iscCheck()){
						checkBoxes[i][j].setBackgroundColor(getResources().getColor(R.color.h_orange));
					}else{
						checkBoxes[i][j].setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
			}
		}
	}


	/**
	 * week is taken as a 1-based weekday, and indexes week-1 through 6 become clickable. With the
	 * grid starting on Monday, a value of 3 leaves rows 0 and 1 disabled. A value below 1 throws
	 * on index -1 or lower; a value above 7 leaves every day disabled.
	 */
	private void getBoolean(int week) {
		isClick = new boolean[]{false,false,false,false,false,false,false};
		for (int i = week-1; i < 7; i++) {
			isClick[i] = true;
		}
	}

	/**
	 * Enables cells for the current week. A day before today is disabled; from today on, a cell is
	 * enabled only when allData holds a slot for it (start not -1). For example, with isClick[2]
	 * true, [2][0] holding 9–11 is enabled, while an empty [2][1] stays disabled.
	 */
	private void setTextViewEnable() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 3; j++) {
				if(isClick[i] && allData.get(i).getTimeSecList().get(j).getStartTime() == -1) {
					checkBoxes[i][j].setEnabled(!isClick[i]);
				} else {
					checkBoxes[i][j].setEnabled(isClick[i]);
				}
			}
		}
	}

	/**
	 * Disables all 21 cells; called before each fill so that cells without a slot stay off.
	 */
	private void setTextviewUnclickable() {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 3; j++) {
				checkBoxes[i][j].setEnabled(false);
			}
		}
	}
}
