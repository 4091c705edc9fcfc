/*
 * Drives the screen where a teacher creates or edits a one-to-one course: title, a three-level
 * category, description, address and up to three prices. When the starting intent carries an "id"
 * other than -1, the fields are filled from its extras (edit mode). The category comes from a
 * popup of three cascading lists built from the grade, twos and small_grade arrays; clicking a
 * third-level row sets GradeName, SubjectName and the displayed path. Tapping "完成" checks the
 * fields, copies them into the bean, turns it into JSON with Gson and posts it through a KstThread
 * task. On success it returns the bean to the caller or sets a flag, then finishes.
 */
package com.melmevia.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.Model1v1ClassSettingBean;
import com.melmevia.Bean.SortOneBean;
import com.melmevia.Bean.SortThree;
import com.melmevia.Bean.SortTwoBean;
import com.melmevia.adapter.Adapter1;
import com.melmevia.adapter.Adapter2;
import com.melmevia.adapter.Adapter3;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1V1 教师课程设置
 */
public class Mode1v1ClassSetting extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = Mode1v1ClassSetting.class.getSimpleName();
	private Button left_btn, right_btn;// 标题栏左侧回退按钮,右侧完成
	private TextView tv_title;// 标题
	private EditText oto_title;// 1v1标题
	private TextView oto_class_kc;// 课程
	private EditText oto_course_content;// 课程内容
	private EditText xs_price;
	private EditText student_visit, oto_class_adress, teacher_visit;// 上课地址
	// 老师上门价，学生上门价,亲自协商价

	private Model1v1ClassSettingBean model1v1ClassSettingBean;// 1v1class

	private List<Model1v1ClassSettingBean> otokcdata;

	/**
	 * Full-screen popup that holds the three category lists and a close image; onClick opens it as
	 * a drop-down below the course TextView.
	 */
	private PopupWindow pop;

	private ProgressDialog progressDialog;

	/**
	 * Middle-column rows; onItemClick clears and refills this same list instance, which adapter2
	 * also holds, rather than replacing it.
	 */
	private List<SortTwoBean> data2;

	/**
	 * Right-column rows; empty until a middle-column row is clicked, and emptied again whenever a
	 * left-column row is clicked.
	 */
	private List<SortThree> data3;
	private ListView listview1;
	private ListView listview2;
	private ListView listview3;
	private ImageView img;
	private Adapter1 adapter1;
	private Adapter2 adapter2;
	private Adapter3 adapter3;

	/**
	 * First-level tree filled by initData; each entry holds its second-level beans, and each of
	 * those holds its subjects.
	 */
	private List<SortOneBean> data;// 创建一级数据的集合
	/**
	 * Sent as GradeName in "first->second" form, e.g. "小学->小一"; in edit mode it starts as the
	 * intent's value and changes only when a new subject is picked.
	 */
	private String GradeName;
	private String SubjectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode1v1_class_setting);
		init();
		// Edit mode is marked by an "id" extra other than -1; every other field is then prefilled
		// from the matching extras.
		if (getIntent().getIntExtra("id", -1) != -1) {
			GradeName = getIntent().getStringExtra("GradeName");
			SubjectName = getIntent().getStringExtra("SubjectName");
			oto_title.setText(getIntent().getStringExtra("LessonTitle"));
			// The display joins the two names with "->"; a GradeName made by the picker already
			// holds two levels, so this shows three, e.g. "小学->小一->数学".
			oto_class_kc.setText(getIntent().getStringExtra("GradeName") + "->"
					+ getIntent().getStringExtra("SubjectName"));
			oto_course_content.setText(getIntent().getStringExtra("Description"));
			oto_class_adress.setText(getIntent().getStringExtra("ClassAddress"));
			// A price of "0" is shown blank, matching onClick, which sends a blank price as 0.0.
			if (getIntent().getStringExtra("PriceOfTeacherDropIn").equals("0")) {
				teacher_visit.setText("");
			} else {
				teacher_visit.setText(getIntent().getStringExtra("PriceOfTeacherDropIn"));
			}
			if (getIntent().getStringExtra("PriceOfStudentDropIn").equals("0")) {
				student_visit.setText("");
			} else {
				student_visit.setText(getIntent().getStringExtra("PriceOfStudentDropIn"));
			}
			if (getIntent().getStringExtra("PriceOfNegotiate").equals("0")) {
				xs_price.setText("");
			} else {
				xs_price.setText(getIntent().getStringExtra("PriceOfNegotiate"));
			}
		}

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		left_btn = (Button) findViewById(R.id.left_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		left_btn.setVisibility(View.VISIBLE);
		right_btn.setText("完成");
		tv_title.setText("1V1模式课程设置");
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		oto_title = (EditText) findViewById(R.id.oto_title);
		oto_course_content = (EditText) findViewById(R.id.oto_course_content);
		oto_class_adress = (EditText) findViewById(R.id.oto_class_adress);
		// 老师上门价，学生上门价,亲自协商价
		teacher_visit = (EditText) findViewById(R.id.teacher_visit);
		student_visit = (EditText) findViewById(R.id.student_visit);
		xs_price = (EditText) findViewById(R.id.xs_price);
		// One bean is made here and reused, overwritten on each save.
		model1v1ClassSettingBean = new Model1v1ClassSettingBean();
		otokcdata = new ArrayList<Model1v1ClassSettingBean>();
		// 创建弹出窗口时，注意此处的第一个参数。
		// 这个参数是需要显示的view，对哪个view做popupwindow.就传入哪个view的inflate布局

		View view = LayoutInflater.from(Mode1v1ClassSetting.this).inflate(
				R.layout.listview_popupwindow, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);

		oto_class_kc = (TextView) findViewById(R.id.oto_class_kc);
		// With a background drawable set plus outside-touchable and focusable, a touch outside the
		// popup or the back key can close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		data = new ArrayList<SortOneBean>();
		data2 = new ArrayList<SortTwoBean>();
		data3 = new ArrayList<SortThree>();
		listview1 = (ListView) view.findViewById(R.id.listview1);
		listview2 = (ListView) view.findViewById(R.id.listview2);
		listview3 = (ListView) view.findViewById(R.id.listview3);
		img = (ImageView) view.findViewById(R.id.img);
		// initData must run before the adapters are made and before data.get(0), because data is
		// empty until then.
		initData();
		adapter1 = new Adapter1(data, Mode1v1ClassSetting.this);
		listview1.setAdapter(adapter1);
		// The middle column starts with the first grade's entries (早教, 幼儿园, 幼升小); the right column
		// starts empty.
		data2.addAll(data.get(0).getListTwo());
		adapter2 = new Adapter2(data2, Mode1v1ClassSetting.this);
		listview2.setAdapter(adapter2);
		adapter3 = new Adapter3(data3, Mode1v1ClassSetting.this);
		listview3.setAdapter(adapter3);

		oto_class_kc.setOnClickListener(this);
		img.setOnClickListener(this);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		listview3.setOnItemClickListener(this);
		progressDialog = new ProgressDialog(this);
	}

	// 初始化一级列表
	public String[] grade = { "学前教育", "小学", "初中", "高中", "书法美术", "音乐", "舞蹈",
			"体育", "技能活动", "语言学习" };
	/**
	 * twos[i] lists the second-level names under grade[i]; its 32 names each have a matching entry
	 * in small_grade.
	 */
	public String[][] twos = { { "早教", "幼儿园", "幼升小" },
			{ "小学全部", "小一", "小二", "小三", "小四", "小五", "小六" },
			{ "初中全部", "初一", "初二", "初三", "中考" },
			{ "高中全部", "高一", "高二", "高三", "高考" }, { "书法", "美术" },
			{ "声乐", "乐器", "音乐其它" }, { "舞蹈" }, { "运动项目", "棋牌" },
			{ "技能", "活动" }, { "小语种", "方言" } };
	/**
	 * Each entry is {{second-level name}, {subjects}}; entries are found by name through
	 * getPosition, not by index.
	 */
	public String[][][] small_grade = {
			{ { "早教" },
					{ "潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术",
							"咨询", "择校" } },
			{ { "幼儿园" },
					{ "潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术",
							"咨询", "择校" } },
			{ { "幼升小" },
					{ "潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术",
							"咨询", "择校" } },

			{ { "小学全部" },
					{ "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小一" }, { "语文", "数学", "英语", "奥数", "作文"  } },
			{ { "小二" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小三" }, { "语文", "数学", "英语", "奥数", "作文"  } },
			{ { "小四" }, { "语文", "数学", "英语", "奥数", "作文" } },
			{ { "小五" }, { "语文", "数学", "英语", "奥数",  "作文"} },
			{ { "小六" }, { "语文", "数学", "英语", "奥数",  "作文"  } },

			{ { "初中全部" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理",
							"化学", "生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "初一" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理",
							"化学", "生物", "文综", "理综", "全科", "心理辅导"  } },
			{ { "初二" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理",
							"化学", "生物", "文综", "理综", "全科", "心理辅导"  } },
			{ { "初三" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理",
							"化学", "生物", "文综", "理综", "全科", "心理辅导" } },
			{ { "中考" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理",
							"化学", "生物", "文综", "理综", "全科", "心理辅导" } },

			{ { "高中全部" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高一" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高二" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿"  } },
			{ { "高三" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "高考" },
					{ "语文", "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学",
							"生物", "文综", "理综", "心理辅导", "择校志愿" } },
			{ { "书法" }, { "钢笔字", "毛笔字" } }, { { "美术" },
					{ "国画", "绘画", "素描", "雕塑", "其他" } }, { { "声乐" },
					{ "流行", "美声", "民族", "其他" } },
			{ { "乐器" },
					{ "钢琴", "吉他", "尤克里里", "小提琴", "古筝", "电子琴", "萨克斯", "架子鼓",
							"其他" } }, { { "音乐其它" }, { "作曲", "音乐表演", "其他" } },
			{ { "舞蹈" },
					{ "拉丁舞", "儿童舞", "街舞", "芭蕾舞", "现代舞", "爵士舞", "民族舞", "国标舞",
							"肚皮舞", "其他" } },
			{ { "运动项目" },
					{ "游泳", "健身", "骑行", "足球", "网球", "篮球", "羽毛球", "高尔夫", "棒球",
							"击剑", "拳击", "跆拳道", "太极拳", "散打", "轮滑", "滑冰", "滑板", "其他" } },
			{ { "棋牌" },
					{ "围棋", "象棋", "五子棋", "国际象棋", "其他" } },
			{ { "技能" },
					{ "手工", "科学实验", "园艺", "布艺", "魔术", "Photoshop", "其他" } },
			{ { "活动" }, { "夏令营", "拓展", "其他" } }, { { "小语种" },
					{ "韩语", "日语", "西班牙语", "德语", "法语", "意大利语", "葡萄牙语", "泰语",
							"其他" } }, { { "方言" }, { "粤语", "其他" } } };

	/**
	 * Builds data for grade i, each name twos[i][j] and each subject k of its small_grade entry.
	 * For example i=1, j=1 gives "小一", which getPosition finds at index 4, giving five subjects.
	 */
	private void initData() {

		for (int i = 0; i < grade.length; i++) {

			SortOneBean oneBean = new SortOneBean();
			oneBean.setOnesort(grade[i]);

			// 创建二级数据的集合
			List<SortTwoBean> lisTwoBeans = new ArrayList<SortTwoBean>();

			for (int j = 0; j < twos[i].length; j++) {
				SortTwoBean twoBean = new SortTwoBean();
				twoBean.setTwoString(twos[i][j]);

				// 创建三级级数据的集合
				List<SortThree> sortThrees = new ArrayList<SortThree>();

				// A name in twos that is missing from small_grade would make getPosition return
				// -1, and this index would then throw.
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
	 * Rows last clicked in the left and middle columns, both 0 until clicked; the right-column
	 * click reads them to build the names.
	 */
	private int oneposition;
	private int twoposition;

	// 返回二级名称在三级数组中的下标，找不到时返回 -1
	private int getPosition(String string) {

		for (int i = 0; i < small_grade.length; i++) {
			// Linear scan that trims both sides and returns the first matching entry.
			if (string.trim().equals(small_grade[i][0][0].trim())) {
				return i;
			}

		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			pop.dismiss();
			break;
		case R.id.oto_class_kc:// 选择课程
			// Tapping the course field shows the popup, or closes it if it is already showing.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(v);

			}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Fields are checked in order; the first empty one shows a toast and returns, so
			// nothing is saved or sent.
			if (oto_title.getText().toString().equals("")) {
				Toast.makeText(Mode1v1ClassSetting.this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (oto_class_kc.getText().equals("")) {
				Toast.makeText(Mode1v1ClassSetting.this, "请选择课程", Toast.LENGTH_SHORT).show();
				return;
			}
			if (oto_course_content.getText().toString().equals("")) {
				Toast.makeText(Mode1v1ClassSetting.this, "请输入课程内容介绍",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (oto_class_adress.getText().toString().equals("")) {
				Toast.makeText(Mode1v1ClassSetting.this, "请输入上课地点", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Saving needs at least one of the three prices; a blank price is sent as 0.0 further
			// down.
			if (teacher_visit.getText().toString().equals("") && student_visit.getText().toString().equals("") && xs_price.getText().toString().equals("")) {
				Toast.makeText(Mode1v1ClassSetting.this, "至少选择一种价格", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			// An id of -1 marks a new course; any other value is the id of the course being
			// edited.
			if (getIntent().getIntExtra("id", -1) != -1) {
				model1v1ClassSettingBean.setId(getIntent().getIntExtra("id", -1));
			} else {
				model1v1ClassSettingBean.setId(-1);
			}
			model1v1ClassSettingBean.setLessonTitle(oto_title.getText()
					.toString());
			// These come from the picker, or from the intent in edit mode if no new subject was
			// picked.
			model1v1ClassSettingBean.setGradeName(GradeName);
			model1v1ClassSettingBean.setSubjectName(SubjectName);
			model1v1ClassSettingBean.setDescription(oto_course_content
					.getText().toString());
			model1v1ClassSettingBean.setClassAddress(oto_class_adress.getText()
					.toString());
			if (teacher_visit.getText().toString().equals("")) {
				model1v1ClassSettingBean.setPriceOfTeacherDropIn(Double.valueOf("0.0"));
			} else {
				model1v1ClassSettingBean.setPriceOfTeacherDropIn(Double.valueOf(teacher_visit
						.getText().toString()));
			}
			if (student_visit.getText().toString().equals("")) {
				model1v1ClassSettingBean.setPriceOfStudentDropIn(Double.valueOf("0.0"));
			} else {
				model1v1ClassSettingBean.setPriceOfStudentDropIn(Double.valueOf(student_visit
						.getText().toString()));
			}
			if (xs_price.getText().toString().equals("")) {
				model1v1ClassSettingBean.setPriceOfNegotiate(Double.valueOf("0.0"));
			} else {
				model1v1ClassSettingBean.setPriceOfNegotiate(Double.valueOf(xs_price
						.getText().toString()));
			}
			Gson gson = new Gson();
			// Built here on the click path and captured as a final value so that getObject can
			// send it later.
			final String json = gson.toJson(model1v1ClassSettingBean);
			progressDialog.setMessage("保存中...");
			progressDialog.show();
			try {
				TaskItem paTaskItem = new TaskItem();
				paTaskItem.setListener(new TaskObjectListener() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> T getObject() {
						// Builds a POST carrying UserId and token from shared preferences (both
						// default "0"), the app version name and the JSON as Data, and returns the
						// result of syncConnectNew.
						HttpClientUtil hcu = new HttpClientUtil(
								UrlUtil.getPostTeacher121Lesson(Mode1v1ClassSetting.this),
								HttpClientUtil.METHOD_POST);
						hcu.addParam(
								"UserId",
								SharedPreferencesUtils.getInstance()
										.getStringValByKey(
												"UserId", "0"));
						hcu.addParam(
								"token",
								SharedPreferencesUtils.getInstance()
										.getStringValByKey(
												"token", "0"));
						hcu.addParam(
								"VersionNo",
								TeacherUtils
										.getVersionName(Mode1v1ClassSetting.this));
						hcu.addParam("Data", json);
						return (T) hcu
								.syncConnectNew(null);
					}

					@Override
					public <T> void update(T obj) {
						// A save succeeds only when the transport status is 1 and the body's
						// result_code is "1". Any other outcome, including a body that cannot be
						// parsed, closes the dialog and shows a toast, and the screen stays open.
						X2HttpResultVo x2HttpResultVo = (X2HttpResultVo) obj;
						if (x2HttpResultVo.getStatus() == 1) {
							try {
								if (new JSONObject(
										x2HttpResultVo.getResponseString())
										.getString("result_code").equals("1")) {
									Intent it = new Intent();
									it.putExtra("bean",model1v1ClassSettingBean);
									// Without an "ispublishEditor" extra, the bean goes back as
									// RESULT_OK, with the caller's list position in edit mode.
									// With that extra, no result is set and a static flag on
									// MyPublishListActivity is raised instead.
									if(getIntent().getStringExtra("ispublishEditor")==null){

										if (getIntent().getIntExtra("id", -1) != -1) {
											it.putExtra("position", getIntent().getIntExtra("position", -1));
										}
										setResult(RESULT_OK,it);

									}else{
										MyPublishListActivity.isEditor=true;
									}
									progressDialog.dismiss();
									finish();
									
								}else{
									progressDialog.dismiss();
									Toast.makeText(Mode1v1ClassSetting.this, "保存失败,请重试！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(Mode1v1ClassSetting.this, "保存失败,请重试！", Toast.LENGTH_SHORT).show();
							}
						} else {
							progressDialog.dismiss();
							Toast.makeText(Mode1v1ClassSetting.this, "保存失败，请检查网络!", Toast.LENGTH_SHORT).show();
						}
					}

				});

				// handler goes along with the task, and its handleMessage ignores every message.
				Thread paThread = new KstThread(paTaskItem, handler);
				paThread.start();
			} catch (Exception e) {
				// An exception here is only logged; the progress dialog shown above is not
				// dismissed on this path.
				LogUtil.e(Log.getStackTraceString(e));
			}
			break;

		default:
			break;
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The three popup columns cascade: left fills the middle, middle fills the right, and
		// right completes the choice.
		switch (parent.getId()) {
		case R.id.listview1:// 左边
			if (data2 != null) {
				data2.clear();
			}
			data2.addAll(data.get(position).getListTwo());
			adapter2.setList(data2);
			adapter1.RelaPosition(position);
			oneposition = position;

			// A new first-level choice empties the right column, so no subjects from the old
			// choice stay visible.
			if (data3 != null) {
				data3.clear();
			}
			adapter3.setList(data3);

			break;
		case R.id.listview2:// 中间
			if (data3 != null) {
				data3.clear();
			}
			// The right column is filled from the clicked middle row, and twoposition keeps that
			// row for the final pick.
			data3.addAll(data2.get(position).getListThree());
			adapter3.setList(data3);
			adapter2.RelaPosition(position);
			twoposition = position;
			break;
		case R.id.listview3:// 右边
			adapter3.RelaPosition(position);
			pop.dismiss();
			// Example: oneposition 1, twoposition 1 and position 1 give GradeName "小学->小一",
			// SubjectName "数学" (index 1 of entry 4) and the text "小学->小一->数学".
			GradeName = grade[oneposition] + "->" + twos[oneposition][twoposition];
			SubjectName = small_grade[getPosition(twos[oneposition][twoposition])][1][position];
			oto_class_kc.setText(grade[oneposition] + "->"
					+ twos[oneposition][twoposition] + "->"
					+ small_grade[getPosition(twos[oneposition][twoposition])][1][position])
			;
			break;

		default:
			break;
		}

	}

}
