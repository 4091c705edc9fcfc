/*
 * Loads one existing student request by the id passed in the launching intent, fills an edit form
 * with it, and posts the edited fields back. Network work goes through a TaskItem run by a
 * KstThread. Its getObject builds and sends the POST and parses the reply, and its update closes
 * the progress dialog and acts on the parsed result. The course is picked in a popup with three
 * linked lists built from the grade, twos and small_grade tables. That popup and refreshUI both
 * set the shared GradeName and SubjectName fields that submission sends. onClick validates the
 * form in a fixed order before gotoSubmit runs.
 */
package com.melmevia.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmevia.Bean.SortOneBean;
import com.melmevia.Bean.SortThree;
import com.melmevia.Bean.SortTwoBean;
import com.melmevia.adapter.Adapter1;
import com.melmevia.adapter.Adapter2;
import com.melmevia.adapter.Adapter3;
import com.melmevia.adapter.SpinnerArrayAdapter;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.Dictionarie;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.KeyValueVo;
import com.melmevia.pojo.StudentRequestItemVo;
import com.melmevia.pojo.StudentRequestViewVo;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 编辑需求
 */
public class EditingNeedsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_title, editneed_begin_date, editneed_end_date,
			editneed_subject;
	private EditText editneed_address, editneed_startprice, editneed_endprice,
			editneed_content;
	private Spinner editneed_postmode, editneed_sex;
	private Button editneed_submit, left_btn;

	/**
	 * Index i in each list matches position i in its spinner, which is how refreshUI turns a
	 * stored key into a spinner selection. The postmode list is filled from the dictionary in
	 * init, and the sex list has three fixed entries.
	 */
	private List<KeyValueVo> postmodeValueList = new ArrayList<KeyValueVo>(),
			sexValueList = new ArrayList<KeyValueVo>();

	private PopupWindow pop;
	private ListView listview1, listview2, listview3;
	private ImageView img;
	private Adapter1 adapter1;
	private Adapter2 adapter2;
	private Adapter3 adapter3;
	private List<SortOneBean> data;
	private List<SortTwoBean> data2;
	private List<SortThree> data3;

	/**
	 * Indexes of the rows last clicked in the first and second popup lists; both start at 0 and
	 * are read when a third-level row is clicked.
	 */
	private int oneposition, twoposition;
	/**
	 * Sent as-is on submit: set either from the loaded request in refreshUI or from the popup
	 * selection, where GradeName becomes "grade->second level".
	 */
	private String GradeName, SubjectName;

	/**
	 * Taken from the intent extra in init, so it is null when the extra is absent; gotoSubmit then
	 * leaves out the id parameter.
	 */
	private String requestid = "";
	/**
	 * Parts of the chosen begin and end dates, set to today in init; months are zero-based as in
	 * Calendar.
	 */
	private int beginYear = -1, endYear = -1;
	private int beginMonth, endMonth;
	private int beginDay, endDay;

	/**
	 * Top-level labels; grade[i] owns the second-level labels in twos[i].
	 */
	public String[] grade = new String[] { "学前教育", "小学", "初中", "高中", "书法美术",
			"音乐", "舞蹈", "体育", "技能活动", "语言学习" };
	public String[][] twos = new String[][] { { "早教", "幼儿园", "幼升小" },
			{ "小学全部", "小一", "小二", "小三", "小四", "小五", "小六" },
			{ "初中全部", "初一", "初二", "初三", "中考" },
			{ "高中全部", "高一", "高二", "高三", "高考" }, { "书法", "美术" },
			{ "声乐", "乐器", "音乐其它" }, { "舞蹈" }, { "运动项目", "棋牌" },
			{ "技能", "活动" }, { "小语种", "方言" } };
	/**
	 * Each row holds a second-level label at [0][0] and its leaf choices at [1]. Rows are found by
	 * label through getPosition, not by index, so every label in twos must have a matching row
	 * here.
	 */
	public String[][][] small_grade = new String[][][] {
			{
					{ "早教" },
					{ "潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术",
							"咨询", "择校" } },
			{
					{ "幼儿园" },
					{ "潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术",
							"咨询", "择校" } },
			{
					{ "幼升小" },
					{ "潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术",
							"咨询", "择校" } },
			{ { "小学全部" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小一" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小二" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小三" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小四" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小五" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小六" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "初中全部" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "初一" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "初二" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "初三" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "中考" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "高中全部" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高一" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高二" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高三" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高考" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "书法" }, { "钢笔字", "毛笔字" } },
			{ { "美术" }, { "国画", "绘画", "素描", "雕塑", "其他" } },
			{ { "声乐" }, { "流行", "美声", "民族", "其他" } },
			{ { "乐器" },
					{ "钢琴", "吉他", "尤克里里", "小提琴", "古筝", "电子琴", "萨克斯", "架子鼓",
							"其他" } },
			{ { "音乐其它" }, { "作曲", "音乐表演", "其他" } },
			{ { "舞蹈" },
					{ "拉丁舞", "儿童舞", "街舞", "芭蕾舞", "现代舞", "爵士舞", "民族舞", "国标舞",
							"肚皮舞", "其他" } },
			{ { "运动项目" },
					{ "游泳", "健身", "骑行", "足球", "网球", "篮球", "羽毛球", "高尔夫", "棒球",
							"击剑", "拳击", "跆拳道", "太极拳", "散打", "轮滑", "滑冰", "滑板", "其他" } },
			{ { "棋牌" }, { "围棋", "象棋", "五子棋", "国际象棋", "其他" } },
			{ { "技能" },
					{ "手工", "科学实验", "园艺", "布艺", "魔术", "Photoshop", "其他" } },
			{ { "活动" }, { "夏令营", "拓展", "其他" } },
			{
					{ "小语种" },
					{ "韩语", "日语", "西班牙语", "德语", "法语", "意大利语", "葡萄牙语", "泰语",
							"其他" } }, { { "方言" }, { "粤语", "其他" } } };

	/**
	 * Holds the loaded request; stays null when loading fails, which makes refreshUI do nothing.
	 */
	private StudentRequestItemVo oldStudentRequestItemVo = null;

	/**
	 * Passed to each KstThread together with its task item; handleMessage here has no body.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this screen with AppManager before building the form in init.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editing_needs);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	/**
	 * The order matters: the spinners need their lists before refreshUI can select in them, and
	 * initData must fill data before the adapters read data.get(0).
	 */
	private void init() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		editneed_subject = (TextView) findViewById(R.id.editneed_subject);
		editneed_begin_date = (TextView) findViewById(R.id.editneed_begin_date);
		editneed_end_date = (TextView) findViewById(R.id.editneed_end_date);
		editneed_postmode = (Spinner) findViewById(R.id.editneed_postmode);
		editneed_sex = (Spinner) findViewById(R.id.editneed_sex);
		editneed_startprice = (EditText) findViewById(R.id.editneed_startprice);
		editneed_endprice = (EditText) findViewById(R.id.editneed_endprice);
		editneed_address = (EditText) findViewById(R.id.editneed_address);
		editneed_content = (EditText) findViewById(R.id.editneed_content);
		editneed_submit = (Button) findViewById(R.id.editneed_submit);
		left_btn = (Button) findViewById(R.id.left_btn);
		editneed_submit.setOnClickListener(this);

		// Spinner order follows the order in which the dictionary rows of type "positionMode" are
		// returned.
		List<Dictionarie> listDictionarie = CitiesDBHelper.getInstance(this)
				.getAllDictionarieByType("positionMode");
		for (Dictionarie tmpDictionarie : listDictionarie) {
			postmodeValueList.add(new KeyValueVo(tmpDictionarie.getKey(),
					tmpDictionarie.getValue()));
		}

		editneed_postmode.setAdapter(new SpinnerArrayAdapter(this,
				R.layout.my_simple_spinner_dropdown_item, postmodeValueList));
		// An empty key stands for no preference and is shown as "不限"; it is also the key sent when
		// that row stays selected.
		sexValueList.add(new KeyValueVo("", "不限"));
		sexValueList.add(new KeyValueVo("男", "男"));
		sexValueList.add(new KeyValueVo("女", "女"));
		editneed_sex.setAdapter(new SpinnerArrayAdapter(this,
				R.layout.my_simple_spinner_dropdown_item, sexValueList));

		// 初始化默认值
		final Calendar c = Calendar.getInstance();
		// Both dates start at today. The Calendar c is captured by the click listeners below, so
		// their minimum date is the moment init ran.
		beginYear = endYear = c.get(Calendar.YEAR);
		beginMonth = endMonth = c.get(Calendar.MONTH);
		beginDay = endDay = c.get(Calendar.DAY_OF_MONTH);

		final DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				beginYear = year;
				beginMonth = monthOfYear;
				beginDay = dayOfMonth;
				// Zero-pads month and day into year-month-day text: month index 2 becomes "03" and
				// day 5 becomes "05".
				editneed_begin_date.setText(new StringBuilder()
						.append(beginYear)
						.append("-")
						.append((beginMonth + 1) < 10 ? "0" + (beginMonth + 1)
								: (beginMonth + 1)).append("-")
						.append((beginDay < 10) ? "0" + beginDay : beginDay));
			}
		};
		final DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
				// Same formatting as the begin date, written to the end-date field.
				editneed_end_date.setText(new StringBuilder()
						.append(endYear)
						.append("-")
						.append((endMonth + 1) < 10 ? "0" + (endMonth + 1)
								: (endMonth + 1)).append("-")
						.append((endDay < 10) ? "0" + endDay : endDay));
			}
		};
		editneed_begin_date.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// Opens on the last chosen begin date, or on today before any choice.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						EditingNeedsActivity.this, beginDateSetListener,
						beginYear, beginMonth, beginDay);
				// Blocks earlier dates. getDatePicker and setMinDate need a newer API level than
				// the lint minimum, hence the NewApi suppression.
				datePickerDialog.getDatePicker().setMinDate(
						c.getTimeInMillis());
				datePickerDialog.show();
			}
		});
		editneed_end_date.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						EditingNeedsActivity.this, endDateSetListener, endYear,
						endMonth, endDay);
				datePickerDialog.getDatePicker().setMinDate(
						c.getTimeInMillis());
				datePickerDialog.show();
			}
		});

		// Pre-fills the address from the stored "Location" preference; a successful load later
		// replaces it in refreshUI.
		editneed_address.setText(SharedPreferencesUtils.getInstance()
				.getStringValByKey("Location", ""));

		tv_title.setText("编辑需求");
		requestid = getIntent().getStringExtra("requestid");
		// 获取需求信息
		initPostStuRequest();

		// Loading has already started in the background by this point; the popup below is built
		// while the request runs.
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);

		View viewpop = LayoutInflater.from(this).inflate(
				R.layout.listview_popupwindow, null);
		// Full-screen popup for the three-level course picker. A background drawable is set so
		// that outside touches and focus take effect and can dismiss it.
		pop = new PopupWindow(viewpop, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		data = new ArrayList<SortOneBean>();
		data2 = new ArrayList<SortTwoBean>();
		data3 = new ArrayList<SortThree>();

		listview1 = (ListView) viewpop.findViewById(R.id.listview1);
		listview2 = (ListView) viewpop.findViewById(R.id.listview2);
		listview3 = (ListView) viewpop.findViewById(R.id.listview3);

		img = (ImageView) viewpop.findViewById(R.id.img);

		initData();

		adapter1 = new Adapter1(data, this);
		listview1.setAdapter(adapter1);
		// List two starts with the first grade's second-level items so it is not empty before any
		// click; list three stays empty until a second-level row is clicked.
		data2.addAll(data.get(0).getListTwo());
		adapter2 = new Adapter2(data2, this);
		listview2.setAdapter(adapter2);
		adapter3 = new Adapter3(data3, this);
		listview3.setAdapter(adapter3);

		editneed_subject.setOnClickListener(this);
		img.setOnClickListener(this);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		listview3.setOnItemClickListener(this);
	}

	/**
	 * Builds the tree behind the popup: one SortOneBean per grade, each holding a SortTwoBean per
	 * twos label, each holding its leaf SortThree items.
	 */
	private void initData() {
		for (int i = 0; i < grade.length; i++) {
			SortOneBean oneBean = new SortOneBean();
			oneBean.setOnesort(grade[i]);

			List<SortTwoBean> lisTwoBeans = new ArrayList<SortTwoBean>();
			for (int j = 0; j < twos[i].length; j++) {
				SortTwoBean twoBean = new SortTwoBean();
				twoBean.setTwoString(twos[i][j]);

				List<SortThree> sortThrees = new ArrayList<SortThree>();
				// The leaf row is found by label on every pass; a twos label with no small_grade
				// row would give index -1 and throw here.
				for (int k = 0; k < small_grade[getPosition(twos[i][j])][1].length; k++) {

					SortThree sortThree = new SortThree(
							small_grade[getPosition(twos[i][j])][1][k]);
					sortThrees.add(sortThree);
				}
				twoBean.setListThree(sortThrees);

				lisTwoBeans.add(twoBean);
			}
			oneBean.setListTwo(lisTwoBeans);
			data.add(oneBean);
		}
	}

	/**
	 * Linear search on trimmed labels; returns the row index, or -1 when no row matches. For "小三"
	 * it returns 6.
	 */
	private int getPosition(String s) // 得到下标
	{
		for (int i = 0; i < small_grade.length; i++) {
			if (s.trim().equals(small_grade[i][0][0].trim())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies the loaded request into the form and into GradeName and SubjectName. This is what
	 * makes the subject text non-empty, so submit can pass validation without reopening the popup.
	 */
	private void refreshUI() {
		if (oldStudentRequestItemVo != null) {
			editneed_subject.setText(oldStudentRequestItemVo.getGradeName()
					+ "->" + oldStudentRequestItemVo.getSubjectName());
			GradeName = oldStudentRequestItemVo.getGradeName();
			SubjectName = oldStudentRequestItemVo.getSubjectName();
			// Finds the spinner row whose key equals the stored teacher sex; with no match the
			// spinner keeps its current row.
			for (int i = 0; i < sexValueList.size(); i++) {
				if (oldStudentRequestItemVo.getTeacherSex().equals(
						sexValueList.get(i).getKey())) {
					editneed_sex.setSelection(i);
					break;
				}
			}
			for (int i = 0; i < postmodeValueList.size(); i++) {
				// The position mode is turned into a String so it can be compared with the
				// dictionary keys.
				if (String.valueOf(oldStudentRequestItemVo.getPositionMode())
						.equals(postmodeValueList.get(i).getKey())) {
					editneed_postmode.setSelection(i);
					break;
				}
			}
			editneed_address.setText(oldStudentRequestItemVo.getLocation());
			editneed_begin_date.setText(oldStudentRequestItemVo
					.getStartTimeStr());
			editneed_end_date.setText(oldStudentRequestItemVo.getEndTimeStr());
			// The int cast drops any fractional part, so a price of 120.5 is shown as 120.
			editneed_startprice.setText(String.valueOf((int) oldStudentRequestItemVo
					.getMinPrice()));
			editneed_endprice.setText(String.valueOf((int) oldStudentRequestItemVo
					.getPrice()));
			editneed_content.setText(oldStudentRequestItemVo
					.getLessonDescript());
		}
	}

	/**
	 * 获取需求信息
	 */
	private void initPostStuRequest() {
		// getObject posts UserId, token, version and Id and returns the parsed
		// StudentRequestViewVo, or null when the HTTP result status is not 1. update closes the
		// progress dialog, keeps the item only when the result code is 1 and otherwise shows a
		// toast, then calls refreshUI in both cases.
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(
							EditingNeedsActivity.this);
					StudentRequestViewVo tmpStudentRequestViewVo = (StudentRequestViewVo) obj;
					if (tmpStudentRequestViewVo != null
							&& tmpStudentRequestViewVo.getResultCodeInt() == 1) {
						oldStudentRequestItemVo = tmpStudentRequestViewVo
								.getPublish();
					} else {
						ToastUtil
								.getInstance()
								.showToast(
										EditingNeedsActivity.this,
										(tmpStudentRequestViewVo == null) ? "加载失败,请检查网络"
												: ResultCodeConstants
														.getErrorMsgByCode(
																tmpStudentRequestViewVo
																		.getResultCodeInt(),
																tmpStudentRequestViewVo
																		.getMsg()));
					}
					refreshUI();
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.GetStudentReqDetailURL(EditingNeedsActivity.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam(
							"UserId",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("UserId", "0"));
					hcu.addParam(
							"token",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(EditingNeedsActivity.this));
					hcu.addParam("Id", requestid);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						return (T) JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								StudentRequestViewVo.class);
					} else {
						return null;
					}
				}
			});
			Thread paThread = new KstThread(item, handler);
			// The dialog is shown before the thread starts; both branches of update remove it.
			KstDialogUtil.getInstance().showProgressDialog(
					EditingNeedsActivity.this, 0, "加载中...");
			paThread.start(); // 线程启动
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Posts every form field to the publish URL. A result code of 1 sets
	 * PublishDetailStuActivity.isStupublishEdit and closes this screen; any other result, or a
	 * null one, shows a toast and keeps the form open.
	 */
	private void gotoSubmit() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(
							EditingNeedsActivity.this);
					BaseVo baseVo = (BaseVo) obj;
					if (baseVo != null && baseVo.getResultCodeInt() == 1) {
						ToastUtil.getInstance().showToast(EditingNeedsActivity.this, "修改成功");
						PublishDetailStuActivity.isStupublishEdit = true;
						finish();
					} else {
						ToastUtil
								.getInstance()
								.showToast(
										EditingNeedsActivity.this,
										(baseVo == null) ? "修改失败"
												: ResultCodeConstants
														.getErrorMsgByCode(
																baseVo.getResultCodeInt(),
																baseVo.getMsg()));
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					String url = UrlUtil.getPostNewStuUrl(EditingNeedsActivity.this);
					HttpClientUtil hcu = new HttpClientUtil(url,
							HttpClientUtil.METHOD_POST);
					// The id is sent only when one was passed in.
					if (!StringUtils.isEmpty(requestid)) {
						hcu.addParam("id", requestid);
					}
					hcu.addParam(
							"UserId",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("UserId", "0"));
					hcu.addParam(
							"token",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(EditingNeedsActivity.this));
					// Non-null here in practice, because submit requires a non-empty subject text,
					// and both places that set that text also set these fields.
					hcu.addParam("GradeName", GradeName);
					hcu.addParam("SubjectName", SubjectName);
					// Sends the keys, not the labels, of the selected spinner rows.
					hcu.addParam(
							"PositionMode",
							((KeyValueVo) editneed_postmode.getSelectedItem())
									.getKey());
					hcu.addParam("TeacherSex",
							((KeyValueVo) editneed_sex.getSelectedItem())
									.getKey());
					hcu.addParam("Location", editneed_address.getText()
							.toString());
					hcu.addParam("LessonDescript", editneed_content.getText()
							.toString());
					// Dates are sent as the displayed text: either the loaded strings or the
					// year-month-day text written by the date pickers.
					hcu.addParam("StartTime", editneed_begin_date.getText()
							.toString());
					hcu.addParam("EndTime", editneed_end_date.getText()
							.toString());
					// A fixed status value is sent with every edit.
					hcu.addParam("Status", "20");
					// Prices are sent as typed; onClick has already checked them.
					hcu.addParam("MinPrice", editneed_startprice.getText()
							.toString());
					hcu.addParam("Price", editneed_endprice.getText()
							.toString());
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						return (T) JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								BaseVo.class);
					} else {
						return null;
					}
				}
			});
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(
					EditingNeedsActivity.this, 0, "提交中...");
			paThread.start(); // 线程启动
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The subject field toggles the course popup.
		case R.id.editneed_subject:

			if (pop.isShowing()) {
				pop.dismiss();
			} else {

				pop.showAsDropDown(v);
			}

			break;
		case R.id.editneed_submit:
			// Checks stop at the first failure. Missing subject, address and dates are reported by
			// toast; missing prices and content put an error on the field and focus it.
			if (StringUtils.isEmpty(editneed_subject.getText().toString())) {
				ToastUtil.getInstance().showToast(this, "请选择课程");
				return;
			}
			// The address is required only when the selected position mode has key "1".
			if (((KeyValueVo) editneed_postmode.getSelectedItem()).getKey()
					.equals("1")
					&& StringUtils.isEmpty(editneed_address.getText()
							.toString())) {
				ToastUtil.getInstance().showToast(this, "请输入地址");
				return;
			}
			if (StringUtils.isEmpty(editneed_begin_date.getText().toString())) {
				ToastUtil.getInstance().showToast(this, "请选择开始时间");
				return;
			}
			if (StringUtils.isEmpty(editneed_end_date.getText().toString())) {
				ToastUtil.getInstance().showToast(this, "请选择结束时间");
				return;
			}
			if (StringUtils.isEmpty(editneed_startprice.getText().toString())) {
				editneed_startprice.setError("请输入价格范围");
				editneed_startprice.requestFocus();
				return;
			}
			if (StringUtils.isEmpty(editneed_endprice.getText().toString())) {
				editneed_endprice.setError("请输入价格范围");
				editneed_endprice.requestFocus();
				return;
			}
			// The prices are compared as numbers. An equal start and end is accepted, and only a
			// start above the end is rejected. Both fields were checked as non-empty just above.
			if (Double.parseDouble(editneed_startprice.getText().toString()) > Double
					.parseDouble(editneed_endprice.getText().toString())) {
				editneed_startprice.setError("起始价格不能大于最大价格");
				editneed_startprice.requestFocus();
				return;
			}
			// Reached only after both prices are present and the start price is not above the end
			// price.
			if (StringUtils.isEmpty(editneed_content.getText().toString())) {
				editneed_content.setError("请输入备注");
				editneed_content.requestFocus();
				return;
			}
			gotoSubmit();
			break;
		// The image inside the popup closes it.
		case R.id.img:
			pop.dismiss();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the three popup lists. The first picks a grade, the second a level within it, and
	 * the third a leaf, which ends the pick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.listview1:// 年级
			if (data2 != null) {
				// data2 is refilled in place, so the adapter keeps the same list object it was
				// given.
				data2.clear();
			}
			data2.addAll(data.get(position).getListTwo());// 每次点击第一层listview的每一条记录，就把那个相应的第二层listview的数据集合加到data2集合中
			adapter2.setList(data2);
			adapter1.RelaPosition(position);
			oneposition = position;

			// Clearing the leaf list means a third-level row can be clicked only after a
			// second-level row in the current grade, so twoposition always belongs to oneposition
			// when used below.
			if (data3 != null) {
				data3.clear();
			}
			adapter3.setList(data3);

			break;

		case R.id.listview2:// 课程
			if (data3 != null) {
				data3.clear();
			}
			// data2 was built in twos order, so this position is also the index into
			// twos[oneposition].
			data3.addAll(data2.get(position).getListThree());
			adapter3.setList(data3);
			adapter2.RelaPosition(position);
			twoposition = position;

			break;
		case R.id.listview3:// 类型
			adapter3.RelaPosition(position);
			pop.dismiss();
			// Example: oneposition 1, twoposition 3 and leaf position 1 give GradeName "小学->小三";
			// getPosition("小三") is 6, so SubjectName is small_grade[6][1][1], "数学", and the field
			// shows "小学->小三->数学".
			GradeName = grade[oneposition] + "->" + twos[oneposition][twoposition];
			SubjectName = small_grade[getPosition(twos[oneposition][twoposition])][1][position];
			editneed_subject.setText(grade[oneposition] + "->"+ twos[oneposition][twoposition]+ "->"
					+ small_grade[getPosition(twos[oneposition][twoposition])][1][position]);
			break;

		default:
			break;
		}

	}
}
