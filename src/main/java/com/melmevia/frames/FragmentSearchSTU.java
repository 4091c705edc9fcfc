/*
 * Activity where a student searches teacher listings in one of two modes: a keyword search, or an
 * advanced filter of sex, rank, years, price range, distance and a course picked from a
 * three-level cascading popup. getTeacherRequestList restarts at page 0, serializes a condition
 * bean to JSON and posts it from a KstThread; the reply reaches the list through taskHandler
 * messages and the listener's update. searchMoreDataList asks for the next page and appends rows
 * not yet in itemList. isAdvenmode, the saved filter fields, quickfind, pageIndex and itemList are
 * shared by both request paths and by the click handlers. initView must run before initData, which
 * wires those views and fires the first search.
 */
package com.melmevia.frames;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.SortOneBean;
import com.melmevia.Bean.SortThree;
import com.melmevia.Bean.SortTwoBean;
import com.melmevia.Bean.StudentQueryTeacherConditionBean;
import com.melmevia.Bean.TeacherInfo_ListItem;
import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.adapter.Adapter1;
import com.melmevia.adapter.Adapter2;
import com.melmevia.adapter.Adapter3;
import com.melmevia.adapter.SpinnerArrayAdapter;
import com.melmevia.adapter.TeacherRequestItemAdapter;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.ReloginInEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.Dictionarie;
import com.melmevia.pojo.KeyValueVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.BaseActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentSearchSTU extends BaseActivity implements
		KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private final String TAG = FragmentSearchSTU.class.getSimpleName();
	/**
	 * Spinner options whose key is what the request sends and whose value is the label shown;
	 * initData puts an entry with an empty key first in each list.
	 */
	private List<KeyValueVo> rankValueList = new ArrayList<KeyValueVo>();
	private List<KeyValueVo> sexValueList = new ArrayList<KeyValueVo>();

	/**
	 * Sent as PageNo. getTeacherRequestList and the submit button reset it to 0, and
	 * searchMoreDataList raises it by one before each request.
	 */
	private int pageIndex = 0;
	//筛选模式
	private boolean isAdvenmode = false;
	/**
	 * Decides in refreshUI whether textview_nodata becomes the list's empty view; it is false
	 * while the advanced filter panel is being edited.
	 */
	private boolean isShowEmptyView = false;

	private KstPullToRefreshView mKstPullToRefreshView = null;

	/**
	 * Backing list of the result adapter. Taskhandler case 1 replaces it with the first page,
	 * load-more appends to it, and mode switches clear it.
	 */
	private List<TeacherInfo_ListItemBean> itemList = new ArrayList<TeacherInfo_ListItemBean>();
	private TeacherRequestItemAdapter teacherRequestItemAdapter;

	private ListView teacher_lession_listview;
	//模糊查询
	private EditText student_search_edit;
	private ImageView student_search_tv;

	private LinearLayout linearLayout_mode1,linearLayout_mode2,senior_LinearLayout;
	private LinearLayout student_search_layout, student_search_toplayout;
	private TextView tv_title,tv_title2;
	private Button button_sumbit;
	/**
	 * Response of the latest first-page request, written by getObject before it sends a message
	 * and read by taskHandler cases 1 and -2.
	 */
	private TeacherInfo_ListItem teacherInfo_listItem;
	//高级筛选
	private Spinner student_advsearch_rank, student_advsearch_sex;
	private EditText  student_advsearch_seniority, student_advsearch_pricelow, student_advsearch_pricehigh, student_advsearch_distance;

	private TextView student_advsearch_kc;
	private TextView textview_nodata;

	private View headView;
	/**
	 * GradeName and SubjectName are set by the third-level popup click; the remaining filter
	 * fields are copied from the widgets when the filter is submitted.
	 */
	private String GradeName;
	private String SubjectName;
	private String Sex;
	private String WorkYears;
	private String Rank;
	private String PriceRange_Low;
	private String PriceRange_High;
	private String Distance;
	/**
	 * Last keyword submitted, reused by pull-to-refresh and load-more so they do not reread the
	 * edit box.
	 */
	private String quickfind;
	/**
	 * The three levels of the course menu: data holds the whole tree, while data2 and data3 are
	 * the lists the second and third adapters show and are refilled in place.
	 */
	private List<SortOneBean> data;
	private List<SortTwoBean> data2;
	private List<SortThree> data3;
	private Adapter1 adapter1;
	private Adapter2 adapter2;
	private Adapter3 adapter3;
	private LayoutInflater mlayoutInflater;
	private ListView listview1;
	private ListView listview2;
	private ListView listview3;
	private ImageView img;

	/**
	 * Indices of the chosen first- and second-level items, kept so a third-level click can rebuild
	 * the full path.
	 */
	private int oneposition;
	private int twoposition;
	private PopupWindow pop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.fragment_search_stu, null);
		mlayoutInflater = LayoutInflater.from(this);
		// Inflated before initView because initView looks up the advanced filter widgets inside
		// headView; initData later adds it to student_search_layout.
		headView = mlayoutInflater.inflate(R.layout.fragment_search_stu_adv, null);
		setContentView(view);
		initView(view);
		mKstPullToRefreshView.setOnHeaderRefreshListener(this);
		mKstPullToRefreshView.setOnFooterLoadListener(this);

		mKstPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mKstPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		// initData needs the views found by initView, and it starts the first search itself.
		initData();
		/** 注册eventbus **/
		EventBus.getDefault().register(this);
	}

	/**
	 * Looks up widgets in two trees: the activity layout passed in and the separately inflated
	 * headView holding the advanced filter.
	 */
	public void initView(View view){
		textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
		mKstPullToRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		/** 高级筛选器  */
		senior_LinearLayout = (LinearLayout) headView.findViewById(R.id.senior_LinearLayout);
		student_advsearch_rank = (Spinner) headView.findViewById(R.id.student_advsearch_rank);
		student_advsearch_sex = (Spinner) headView.findViewById(R.id.student_advsearch_sex);
		button_sumbit = (Button) headView.findViewById(R.id.button_sumbit);
		linearLayout_mode1 = (LinearLayout) view.findViewById(R.id.linearLayout_mode1);//模糊查找
		linearLayout_mode2 = (LinearLayout) view.findViewById(R.id.linearLayout_mode2);//高级查找
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		teacher_lession_listview = (ListView) view.findViewById(R.id.teacher_lession_listview);
		student_advsearch_kc = (TextView) headView.findViewById(R.id.student_advsearch_kc);
		student_advsearch_seniority = (EditText) headView.findViewById(R.id.student_advsearch_seniority);
		student_advsearch_pricelow = (EditText) headView.findViewById(R.id.student_advsearch_pricelow);
		student_advsearch_pricehigh = (EditText) headView.findViewById(R.id.student_advsearch_pricehigh);
		student_advsearch_distance = (EditText) headView.findViewById(R.id.student_advsearch_distance);

		/** 模糊查询 */
		student_search_layout = (LinearLayout) view.findViewById(R.id.student_search_layout);
		student_search_tv = (ImageView) view.findViewById(R.id.student_search_tv);
		student_search_edit = (EditText) view.findViewById(R.id.student_search_edit);
		student_search_toplayout = (LinearLayout) view.findViewById(R.id.student_search_toplayout);
	}

	/**
	 * Fills both spinners, styles the first tab as selected, attaches the filter panel, builds the
	 * cascading popup and its three lists, then starts the first search.
	 */
	public void initData() {
		/**
		 * 筛选器
		 */
		sexValueList.add(new KeyValueVo("", "不限"));
		sexValueList.add(new KeyValueVo("男", "男"));
		sexValueList.add(new KeyValueVo("女", "女"));
		SpinnerArrayAdapter sex_adapterx  = new SpinnerArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, sexValueList);
		student_advsearch_sex.setAdapter(sex_adapterx);

		// Rank choices come from the local dictionary rows of type "rank"; each becomes a
		// key/value option after the leading empty-key entry.
		List<Dictionarie> listDictionarie = CitiesDBHelper.getInstance(this).getAllDictionarieByType("rank");
		rankValueList.add(new KeyValueVo("", "不限"));
		for(Dictionarie tmpDictionarie : listDictionarie){
			rankValueList.add(new KeyValueVo(tmpDictionarie.getKey(), tmpDictionarie.getValue()));
		}
		SpinnerArrayAdapter rank_adapterx = new SpinnerArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, rankValueList);
		student_advsearch_rank.setAdapter(rank_adapterx);

		button_sumbit.setOnClickListener(this);
		linearLayout_mode1.setOnClickListener(this);
		linearLayout_mode2.setOnClickListener(this);
		// Starting styling marks the keyword tab as active and the filter tab as inactive; onClick
		// repeats the same styling when switching modes.
		linearLayout_mode1.setBackgroundDrawable(TeacherUtils.getInstance().getShapeDrawable(5, 5, 5, 5, getResources().getColor(R.color.x3$__f0f0f0)));
		tv_title.setTextColor(getResources().getColor(R.color.x3$__22c1e3));
		linearLayout_mode2.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv_title2.setTextColor(getResources().getColor(R.color.x3$__f0f0f0));
		// headView stays in the layout for the activity's lifetime; the mode clicks only toggle
		// its visibility.
		student_search_layout.addView(headView);
		student_advsearch_kc.setOnClickListener(this);

		/**级联菜单*/
		View view = LayoutInflater.from(this).inflate(R.layout.listview_popupwindow,null);
		// Full-screen popup holding the three course lists. Its background drawable is set
		// together with setOutsideTouchable so touches outside can dismiss it.
		pop = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,false);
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
		//初始化数据
		initlistData();
		adapter1 = new Adapter1(data, this);
		listview1.setAdapter(adapter1);
		// Initially the second list shows the children of the first category, and the third list
		// stays empty until a second-level item is picked.
		data2.addAll(data.get(0).getListTwo());
		adapter2 = new Adapter2(data2, this);
		listview2.setAdapter(adapter2);
		adapter3 = new Adapter3(data3, this);
		listview3.setAdapter(adapter3);
		img.setOnClickListener(this);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		listview3.setOnItemClickListener(this);
		/** 模糊查询 */
		student_search_tv.setOnClickListener(this);
		// First search on opening, in keyword mode, using whatever text the search box holds.
		getTeacherRequestList(student_search_edit.getText().toString());
	}



	//初始化数据
	public String[] grade = {"学前教育","小学","初中","高中","书法美术","音乐","舞蹈","体育","技能活动","语言学习"};
	public String[][] twos = {{"早教", "幼儿园", "幼升小"},{"小学全部", "小一", "小二", "小三", "小四", "小五", "小六"},
			{"初中全部", "初一", "初二", "初三", "中考"}, { "高中全部", "高一", "高二", "高三", "高考" }, {"书法", "美术"}, {"声乐", "乐器", "音乐其它"},
			{"舞蹈"}, {"运动项目", "棋牌"}, {	"技能", "活动" }, {	"小语种", "方言" }};
	/**
	 * Each row pairs a one-element array holding a second-level name with its subject list. Rows
	 * are found by name through getPosition rather than by index, and every name in twos has a
	 * matching row here.
	 */
	public String[][][] small_grade = {
			//三维数组: {{二级分类名}, {科目列表}}
			{{"早教"},{"潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术", "咨询", "择校"}},
			{{"幼儿园"},{"潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术", "咨询", "择校"}},
			{{"幼升小"},{"潜能开发", "益智", "启蒙", "语文", "数学", "英语", "创意", "手工", "艺术", "咨询", "择校"}},
			{{"小学全部"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"小一"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"小二"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"小三"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"小四"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"小五"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"小六"},{"语文" , "数学", "英语", "奥数", "作文"}},
			{{"初中全部"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","全科" , "心理辅导"}},
			{{"初一"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","全科", "心理辅导"}},
			{{"初二"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","全科", "心理辅导"}},
			{{"初三"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","全科", "心理辅导"}},
			{{"中考"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","全科", "心理辅导"}},
			{{"高中全部"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","心理辅导","择校志愿"}},
			{{"高一"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","心理辅导","择校志愿"}},
			{{"高二"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","心理辅导","择校志愿"}},
			{{"高三"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","心理辅导","择校志愿"}},
			{{"高考"},{"语文" , "数学", "英语", "奥数", "地理", "政治", "历史", "物理", "化学", "生物","文综","理综","心理辅导","择校志愿"}},
			{{"书法"},{"钢笔字", "毛笔字"}},
			{{"美术"},{"国画", "绘画", "素描", "雕塑", "其他"}},
			{{"声乐"},{"流行", "美声", "民族", "其他"}},
			{{"乐器"},{"钢琴", "吉他", "尤克里里", "小提琴", "古筝", "电子琴", "萨克斯", "架子鼓", "其他"}},
			{{"音乐其它"},{"作曲", "音乐表演", "其他"}},
			{{"舞蹈"},{"拉丁舞", "儿童舞", "街舞", "芭蕾舞", "现代舞", "爵士舞", "民族舞", "国标舞", "肚皮舞", "其他"}},
			{{"运动项目"},{"游泳", "健身", "骑行", "足球", "网球", "篮球", "羽毛球", "高尔夫", "棒球", "击剑", "拳击", "跆拳道",  "太极拳", "散打", "轮滑", "滑冰", "滑板", "其他"}},
			{{"棋牌"},{"围棋", "象棋", "五子棋", "国际象棋", "其他"}},
			{{"技能"},{"手工", "科学实验","园艺" ,"布艺", "魔术", "Photoshop", "其他"}},
			{{"活动"},{"夏令营", "拓展", "其他"}},
			{{"小语种"},{"韩语", "日语", "西班牙语", "德语", "法语", "意大利语", "葡萄牙语", "泰语", "其他"}},
			{{"方言"},{"粤语", "其他"}}
	};


	/**
	 * Builds the tree from the arrays. Example: i = 1, j = 2 gives twos[1][2] "小二"; getPosition
	 * finds row 5, so that second-level bean gets the five subjects of small_grade[5][1].
	 */
	private void initlistData() {
		for (int i = 0; i < grade.length; i++) {
			SortOneBean oneBean = new SortOneBean();
			oneBean.setOnesort(grade[i]);
			List<SortTwoBean> lisTwoBeans = new ArrayList<SortTwoBean>();
			for (int j = 0; j < twos[i].length; j++) {
				SortTwoBean twoBean = new SortTwoBean();
				twoBean.setTwoString(twos[i][j]);
				List<SortThree> sortThrees = new ArrayList<SortThree>();
				// getPosition runs a linear scan on each loop test and each iteration; the tables
				// are small, so this costs little.
				for (int k = 0; k < small_grade[getPosition(twos[i][j])][1].length; k++) {
					SortThree sortThree = new SortThree(small_grade[getPosition(twos[i][j])][1][k]);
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
	 * Linear search comparing the trimmed name with the trimmed first element of each row. Returns
	 * the first matching row, or -1 when none matches; callers index small_grade with the result
	 * directly.
	 */
	private int getPosition(String s) {
		for (int i = 0; i < small_grade.length; i++) {
			if (s.trim().equals(small_grade[i][0][0].trim())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Unregisters from the bus registered in onCreate.
		EventBus.getDefault().unregister(this);
		// Drops the delayed dialog removal posted in onStart so it cannot run after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes any progress dialog shown for this activity once it leaves the screen.
		KstDialogUtil.getInstance().removeDialog(FragmentSearchSTU.this);
		LogUtil.e(this.getClass().getSimpleName() + " onStop()");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(this.getClass().getSimpleName() + " onResume 更新列表");
	}

	/**
	 * 获取老师请求列表
	 * @param quickfind 模糊查询关键字
	 */
	private void getTeacherRequestList(String quickfind) {
		// Every call restarts at the first page. In advanced mode the quickfind argument is
		// ignored and the saved filter fields are sent instead.
		pageIndex = 0;

		StudentQueryTeacherConditionBean studentQueryTeacherConditionBean = new StudentQueryTeacherConditionBean();
		// Location is kept in preferences as strings and defaults to "0" when absent.
		studentQueryTeacherConditionBean.setStudentLongitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude","0")));
		studentQueryTeacherConditionBean.setStudentLatitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude","0")));
		studentQueryTeacherConditionBean.setPageNo(pageIndex);
		// Fixed page size of 15, shared with searchMoreDataList.
		studentQueryTeacherConditionBean.setPageSize(15);
		if(isAdvenmode){
			studentQueryTeacherConditionBean.setGrade(GradeName);
			studentQueryTeacherConditionBean.setSubject(SubjectName);
			studentQueryTeacherConditionBean.setSex(Sex);
			studentQueryTeacherConditionBean.setWorkYears(WorkYears);
			studentQueryTeacherConditionBean.setRank(Rank);
			studentQueryTeacherConditionBean
			.setPriceRange_Low(PriceRange_Low);
			studentQueryTeacherConditionBean
			.setPriceRange_High(PriceRange_High);
			studentQueryTeacherConditionBean.setDistance(Distance);
		}else{
			studentQueryTeacherConditionBean.setQuickFind(quickfind);
		}

		Gson gson = new Gson();
		// Serialized on the calling thread; the final local lets getObject read it.
		final String json = gson.toJson(studentQueryTeacherConditionBean);

		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// Runs whatever the outcome: it clears the load flag, ends both refresh
					// indicators and removes the dialog. It then handles only codes 115 and 116,
					// which the toast reports as a token timeout, and for those it posts
					// ReloginInEvent.
					isLoadingMore = false;
					mKstPullToRefreshView.onHeaderRefreshFinish();
					mKstPullToRefreshView.onFooterLoadFinish();
					KstDialogUtil.getInstance().removeDialog(FragmentSearchSTU.this);
					TeacherInfo_ListItem tmpTeacherRequestVo = (TeacherInfo_ListItem) obj;
					if(tmpTeacherRequestVo != null){
						if(tmpTeacherRequestVo.getResultCodeInt() == 115 || tmpTeacherRequestVo.getResultCodeInt() == 116){
							ToastUtil.getInstance().showToast(FragmentSearchSTU.this, "Token超时错误，请重新登录");
							EventBus.getDefault().post(new ReloginInEvent(),"TAG_ReloginInEvent");		//发送eventbus事件
						}
					}
				}

				@Override
				public <T> T getObject() {
					// Performs a blocking POST through syncConnectNew. Missing UserId or token
					// fall back to "0".
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStudentQueryTeacherList(FragmentSearchSTU.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("VersionNo", TeacherUtils.getVersionName(FragmentSearchSTU.this));
					hcu.addParam("Data", json);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						// Kept in a field because taskHandler's cases 1 and -2 read it; the message is
						// sent only after this assignment. Status 1 is the transport result;
						// result_code "1" is the server's business result.
						teacherInfo_listItem = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfo_ListItem.class);
						if(teacherInfo_listItem.getResult_code().equals("1")){
							taskHandler.sendEmptyMessage(1);
						}else{
							taskHandler.sendEmptyMessage(-2);
						}
						return (T) teacherInfo_listItem;
					} else {
						// Transport failure; taskHandler shows the network error toast.
						taskHandler.sendEmptyMessage(-1);
					}
					return null;
				}
			});
			Thread paThread = new KstThread(item, taskHandler);
			// The dialog is shown before the thread starts, so the removeDialog call in update
			// cannot run ahead of it.
			KstDialogUtil.getInstance().showProgressDialog(this, android.app.ProgressDialog.STYLE_SPINNER, "加载中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Created as a field, so it handles messages on the thread that builds the activity. Case 1
	 * swaps in the first page and scrolls to the top, case -2 shows the server's mapped error
	 * message, and case -1 reports a network failure.
	 */
	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//数据请求完成
			case 1:
				itemList.clear();
				// Safe to read here because getObject assigns teacherInfo_listItem before it sends
				// message 1.
				itemList.addAll(teacherInfo_listItem.getData());
				isShowEmptyView = true;
				refreshUI(true);
				break;
			//业务执行出错
			case -2:
				ToastUtil.getInstance().showToast(FragmentSearchSTU.this, teacherInfo_listItem == null ? "加载失败" : ResultCodeConstants.getErrorMsgByCode(teacherInfo_listItem.getResultCodeInt(), teacherInfo_listItem.getMsg()));
				break;
			//网络连接获取失败
			case -1:
				Toast.makeText(FragmentSearchSTU.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Handles no messages; it is used only for the delayed runnable posted in onStart and cleared
	 * in onDestroy.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 获取更多的数据列表
	 */
	private void searchMoreDataList() {
		// Example: after the first page (0), the first load-more requests PageNo 1. The keyword
		// comes from the quickfind field, not the edit box.
		pageIndex += 1;

		StudentQueryTeacherConditionBean studentQueryTeacherConditionBean = new StudentQueryTeacherConditionBean();
		studentQueryTeacherConditionBean.setStudentLongitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude","0")));
		studentQueryTeacherConditionBean.setStudentLatitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude","0")));
		studentQueryTeacherConditionBean.setPageNo(pageIndex);
		studentQueryTeacherConditionBean.setPageSize(15);
		if(isAdvenmode){
			studentQueryTeacherConditionBean.setGrade(GradeName);
			studentQueryTeacherConditionBean.setSubject(SubjectName);
			studentQueryTeacherConditionBean.setSex(Sex);
			studentQueryTeacherConditionBean.setWorkYears(WorkYears);
			studentQueryTeacherConditionBean.setRank(Rank);
			studentQueryTeacherConditionBean
			.setPriceRange_Low(PriceRange_Low);
			studentQueryTeacherConditionBean
			.setPriceRange_High(PriceRange_High);
			studentQueryTeacherConditionBean.setDistance(Distance);
		}else{
			studentQueryTeacherConditionBean.setQuickFind(quickfind);
		}
		Gson gson = new Gson();
		final String json = gson.toJson(studentQueryTeacherConditionBean);

		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// Ends only the footer indicator. Rows already in itemList (by the bean's
					// equals) are skipped, so duplicates are not appended. An empty page shows "no
					// more records" when pageIndex is above 0 and refreshes the list when it is 0.
					isLoadingMore = false;
					mKstPullToRefreshView.onFooterLoadFinish();
					TeacherInfo_ListItem tmpTeacherRequestVo = (TeacherInfo_ListItem) obj;
					if(tmpTeacherRequestVo != null){
						if(tmpTeacherRequestVo.getData() !=null && tmpTeacherRequestVo.getData().size()>0){
							for(TeacherInfo_ListItemBean tmp : tmpTeacherRequestVo.getData()){
								if(!itemList.contains(tmp)){
									itemList.add(tmp);
								}
							}
							refreshUI(false);
						}else{
							if(pageIndex > 0){
								ToastUtil.getInstance().showToast(new WeakReference<Context>(FragmentSearchSTU.this).get(), "没有更多记录了");
							}
							if(pageIndex == 0){
								refreshUI(true);
							}
						}
					}
				}

				@Override
				public <T> T getObject() {

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStudentQueryTeacherList(FragmentSearchSTU.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("VersionNo", TeacherUtils.getVersionName(FragmentSearchSTU.this));
					hcu.addParam("Data", json);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						// The load-more result is not stored in teacherInfo_listItem, so it cannot
						// overwrite the first-page response that taskHandler reads. On success no
						// message is sent; update appends the rows.
						TeacherInfo_ListItem tmpTeacherRequestVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfo_ListItem.class);
						return (T) tmpTeacherRequestVo;
					} else {
						// Shares taskHandler's -1 network-error toast with the first-page path.
						taskHandler.sendEmptyMessage(-1);
					}
					return null;
				}
			});
			// No progress dialog here; the footer indicator shows progress instead.
			Thread paThread = new KstThread(item, taskHandler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Builds a new adapter over itemList on every call and reattaches the row click handler.
	 * isNews scrolls to the top; otherwise it returns to the last row visible before the swap.
	 * Example: after 15 rows with row 14 in view, 15 more are appended and row 14 is reselected.
	 */
	private void refreshUI(final boolean isNews){
		try {
			final int lastVisiPos= teacher_lession_listview.getLastVisiblePosition();
			teacherRequestItemAdapter = new TeacherRequestItemAdapter(getApplicationContext(), R.layout.home_teacher_request_item_n, itemList);

			teacher_lession_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(FragmentSearchSTU.this,
							TeacherReqDetailActivityN.class);
					// position maps straight into itemList because this ListView has no header
					// rows; headView is added to student_search_layout, not to the list.
					intent.putExtra("TeacherId", itemList.get(position).getTeacherId());

					startActivity(intent);
				}
			});
			teacher_lession_listview.setAdapter(teacherRequestItemAdapter);
			// Posted so the selection is applied after the list has taken the new adapter.
			teacher_lession_listview.post(new Runnable() {
				@Override
				public void run() {
					teacher_lession_listview.setSelection(isNews?0:lastVisiPos);
				}
			});

			// In filter-editing mode the empty view is detached, so the "no data" text does not
			// show behind the filter panel.
			if(isShowEmptyView){
				teacher_lession_listview.setEmptyView(textview_nodata);
			}else{
				teacher_lession_listview.setEmptyView(null);
			}

			teacherRequestItemAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//模糊查询
		case R.id.student_search_tv:
			isAdvenmode = false;
			itemList.clear();
			quickfind = student_search_edit.getText().toString().trim();
			getTeacherRequestList(quickfind);
			break;
		// Toggles the course popup, anchored below the course field.
		case R.id.student_advsearch_kc:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(v);
			}
			break;
		// Submitting the filter hides the panel, shows the list, restores the first tab's styling
		// and keeps advanced mode on. The spinner items are KeyValueVo, so the key is the value
		// sent. GradeName and SubjectName keep whatever the popup last set.
		case R.id.button_sumbit:
			headView.setVisibility(View.GONE);
			senior_LinearLayout.setVisibility(View.GONE);
			mKstPullToRefreshView.setVisibility(View.VISIBLE);
			linearLayout_mode1.setBackgroundDrawable(TeacherUtils.getInstance().getShapeDrawable(5, 5, 5, 5, getResources().getColor(R.color.x3$__f0f0f0)));
			tv_title.setTextColor(getResources().getColor(R.color.x3$__22c1e3));
			linearLayout_mode2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_title2.setTextColor(getResources().getColor(R.color.x3$__f0f0f0));
			pageIndex = 0;
			isAdvenmode = true;
			isShowEmptyView = true;
			itemList.clear();
			//高级筛选器  提交
			Sex = ((KeyValueVo)student_advsearch_sex.getSelectedItem()).getKey();
			WorkYears = student_advsearch_seniority.getText().toString().trim();
			Rank = ((KeyValueVo)student_advsearch_rank.getSelectedItem()).getKey();
			PriceRange_Low = student_advsearch_pricelow.getText().toString().trim();
			PriceRange_High = student_advsearch_pricehigh.getText().toString().trim();
			Distance = student_advsearch_distance.getText().toString().trim();
			// The keyword is ignored in advanced mode, so an empty one is passed.
			getTeacherRequestList("");
			break;
			/**级联控件*/
		case R.id.img:
			pop.dismiss();
			break;
			/*** 模糊查询*/
		case R.id.linearLayout_mode1:
			student_search_edit.setText("");
			itemList.clear();
			isShowEmptyView = true;
			student_search_toplayout.setVisibility(View.VISIBLE);
			headView.setVisibility(View.GONE);
			senior_LinearLayout.setVisibility(View.GONE);
			mKstPullToRefreshView.setVisibility(View.VISIBLE);
			linearLayout_mode1.setBackgroundDrawable(TeacherUtils.getInstance().getShapeDrawable(5, 5, 5, 5, getResources().getColor(R.color.x3$__f0f0f0)));
			tv_title.setTextColor(getResources().getColor(R.color.x3$__22c1e3));
			linearLayout_mode2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_title2.setTextColor(getResources().getColor(R.color.x3$__f0f0f0));
			isAdvenmode = false;
			quickfind = "";
			getTeacherRequestList(quickfind);
			break;
		// Opens the filter panel and hides the result list; no request is made until the submit
		// button is pressed.
		case R.id.linearLayout_mode2:
			itemList.clear();
			isShowEmptyView = false;
			student_search_toplayout.setVisibility(View.GONE);
			mKstPullToRefreshView.setVisibility(View.GONE);
			headView.setVisibility(View.VISIBLE);
			senior_LinearLayout.setVisibility(View.VISIBLE);
			linearLayout_mode1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_title.setTextColor(getResources().getColor(R.color.x3$__f0f0f0));
			linearLayout_mode2.setBackgroundDrawable(TeacherUtils.getInstance().getShapeDrawable(5, 5, 5, 5, getResources().getColor(R.color.x3$__f0f0f0)));
			tv_title2.setTextColor(getResources().getColor(R.color.x3$__22c1e3));
			isAdvenmode = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tells the bus which bottom tab belongs to this screen.
		EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups2),"ChangeTabEvent");
		// Removes any progress dialog one second after start, whether or not the request has
		// finished.
		handler.postDelayed(new Runnable() {
			public void run() {
				KstDialogUtil.getInstance().removeDialog(FragmentSearchSTU.this);
			}
		}, 1000);
	}


	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		// While the filter panel is open the list is hidden, so the gesture only ends the
		// indicator and makes no request.
		if(senior_LinearLayout.getVisibility() == View.VISIBLE){
			mKstPullToRefreshView.onFooterLoadFinish();
		}else{
			loadMoreTask(true);
		}
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		if(senior_LinearLayout.getVisibility() == View.VISIBLE){
			mKstPullToRefreshView.onHeaderRefreshFinish();
		}else{
			// Reloads page 0 with the saved keyword; in advanced mode the saved filters are used
			// instead.
			getTeacherRequestList(quickfind);
		}
	}
	/**
	 * loadMoreTask skips the request while this is true; both update callbacks clear it.
	 */
	private boolean isLoadingMore = false;

	public void loadMoreTask(boolean isShowLoadView){
		if(isLoadingMore){
			LogUtil.e("已经正在加载更多");
		}else{
			searchMoreDataList();
		}
	}

	/**
	 * 级联菜单的实现部分
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Drives the three-level course menu; each level's click refills the next level's list and
		// highlights the chosen row.
		switch (parent.getId()) {
		// Picking a category shows its second-level names and empties the third list, so an old
		// subject list cannot stay visible under a new category.
		case R.id.listview1:
			if (data2 != null) {
				data2.clear();
			}
			data2.addAll(data.get(position).getListTwo());
			adapter2.setList(data2);
			adapter1.RelaPosition(position);
			oneposition = position;
			if (data3 != null) {
				data3.clear();
			}
			adapter3.setList(data3);
			break;
		// Fills the third list from the chosen second-level bean and records its index for the
		// final pick.
		case R.id.listview2:
			if (data3 != null) {
				data3.clear();
			}
			data3.addAll(data2.get(position).getListThree());
			adapter3.setList(data3);
			adapter2.RelaPosition(position);
			twoposition = position;
			break;
		// Final pick closes the popup and builds the course. Example: oneposition 1, twoposition
		// 2, position 1 gives GradeName "小学->小二" and, from small_grade[5][1][1], SubjectName "数学".
		case R.id.listview3:
			adapter3.RelaPosition(position);
			pop.dismiss();

			GradeName = grade[oneposition] + "->" + twos[oneposition][twoposition];
			// position matches small_grade's subject order because data3 was built from that same
			// row in initlistData.
			SubjectName = small_grade[getPosition(twos[oneposition][twoposition])][1][position];
			student_advsearch_kc.setText(grade[oneposition] + "->" + twos[oneposition][twoposition] + "->" + small_grade[getPosition(twos[oneposition][twoposition])][1][position]);
			break;
		default:
			break;
		}
	}

}
