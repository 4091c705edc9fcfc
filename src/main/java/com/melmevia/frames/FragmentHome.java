/*
 * Runs the home screen: a list of student requests topped by a header view with a banner carousel,
 * a message line, four shortcut entries and a city label. On view creation it first shows the last
 * request list cached in the local database for the current role. 600 ms later it starts two
 * background loads: init data (banner URLs and a message) and the request list, which is also
 * written back to that cache. Pull-to-refresh and a city-change event rerun both loads. A request
 * event opens the buy-order screen after login and sex checks. The adapter's backing list, shared
 * preferences and one handler are the state shared across these paths; onDestroy clears the
 * handler.
 */
package com.melmevia.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.melmevia.adapter.StudentRequestItemAdapter;
import com.melmevia.bus.ChangeChoiceCityEvent;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.StudentRequestEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.RequestItem;
import com.melmevia.pojo.InitDataVo;
import com.melmevia.pojo.StudentRequestItemVo;
import com.melmevia.pojo.StudentRequestVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.ChoiceCityActivity;
import com.melmevia.ui.EditPersonInfoActivity;
import com.melmevia.ui.ListMyOrderActivity;
import com.melmevia.ui.LoginActivityN;
import com.melmevia.ui.MainApplication;
import com.melmevia.ui.MyPublishListActivity;
import com.melmevia.ui.PersonalAuthActivity;
import com.melmevia.ui.StudentReqDetailActivityNN;
import com.melmevia.ui.TeacherReqBuyOrderActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageCycleView;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.MyAsyncHttpClient;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class FragmentHome extends Fragment implements View.OnClickListener,
		KstPullToRefreshView.OnHeaderRefreshListener {
	private final String TAG = FragmentHome.class.getSimpleName();
	/**
	 * Filled by the init-data load: banner URLs are handed to it with a click listener that
	 * ignores clicks.
	 */
	public ImageCycleView slidingLayout;
	private LayoutInflater mlayoutInflater;

	private View headView;// listView头部
	private MyAsyncHttpClient myAsyncHttpClient;
	private LinearLayout roll_layout;
	private ListView lv_home_StudentRequest;
	private StudentRequestItemAdapter studentRequestItemAdapter;
	private TextView textivew_info_tip;
	private ImageButton imagebtn_MyCert, imagebtn_MyInfo, imagebtn_MyPublish,
			imagebtn_MyOrder;
	private TextView tv_home_mycert, tv_home_myinfo, tv_home_mypublish,
			tv_home_myorder;
	private TextView textview_foot, textview_nodata;
	/**
	 * Holds the non-empty banner URLs from the latest init-data response. It is cleared before
	 * each refill, so repeated loads don't pile up duplicates.
	 */
	private ArrayList<String> mImageUrl1;
	/**
	 * One list instance backs the adapter. initData may swap in the cached list once; after that,
	 * loads and city changes change it in place with clear/addAll, so the field and every adapter
	 * built over it see the same rows.
	 */
	private List<StudentRequestItemVo> listStudentRequestItemVo = new ArrayList<StudentRequestItemVo>();

	private LinearLayout linearLayout__myinfo;
	private LinearLayout linearLayout__mycert;
	private LinearLayout linearLayout__mypublish;
	private LinearLayout linearLayout___myorder;
	/**
	 * Shows the server's "other message" text. It is seeded from a per-user preference so it
	 * appears before the network answers.
	 */
	private TextView tv_nouse_forplace;
	private TextView tv_countmsg;
	private ImageButton btMoreInfo;
	private Button left_btn, right_btn;
	private TextView tv_title, textview_fragment_top_back,
			textview_fragment_top_name, textview_fragment_right_name;


	private KstPullToRefreshView mKstPullToRefreshView = null;

	/**
	 * Passed to setImageResources; taps on banner images do nothing.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener1 = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}
	};

	public FragmentHome() {
	}

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		// Registration here is paired with the unregister in onDestroy, so the tagged subscriber
		// methods below keep receiving events while the view is destroyed and rebuilt.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mlayoutInflater = LayoutInflater.from(getActivity());
		// Inflated with no parent because initData attaches it to the list with addHeaderView. The
		// widgets found below are looked up in this header, not in the fragment's root layout.
		headView = mlayoutInflater.inflate(R.layout.fragment_home_content,
				null);
		slidingLayout = (ImageCycleView) headView
				.findViewById(R.id.slidingLayout);
		mImageUrl1 = new ArrayList<String>();
		tv_nouse_forplace = (TextView) headView
				.findViewById(R.id.tv_nouse_forplace);
		tv_countmsg=(TextView) headView
				.findViewById(R.id.tv_countmsg);

		linearLayout__mycert = (LinearLayout) headView
				.findViewById(R.id.linearLayout__mycert);
		linearLayout__myinfo = (LinearLayout) headView
				.findViewById(R.id.linearLayout__myinfo);
		linearLayout__mypublish = (LinearLayout) headView
				.findViewById(R.id.linearLayout__mypublish);
		linearLayout___myorder = (LinearLayout) headView
				.findViewById(R.id.linearLayout___myorder);

		btMoreInfo = (ImageButton) headView
				.findViewById(R.id.btMoreInfo);

		left_btn = (Button) headView.findViewById(R.id.left_btn);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		right_btn = (Button) headView.findViewById(R.id.right_btn);

		textivew_info_tip = (TextView) headView
				.findViewById(R.id.textivew_info_tip);

		imagebtn_MyCert = (ImageButton) headView
				.findViewById(R.id.imagebtn_MyCert);
		tv_home_mycert = (TextView) headView.findViewById(R.id.tv_home_mycert);
		imagebtn_MyInfo = (ImageButton) headView
				.findViewById(R.id.imagebtn_MyInfo);
		tv_home_myinfo = (TextView) headView.findViewById(R.id.tv_home_myinfo);
		imagebtn_MyPublish = (ImageButton) headView
				.findViewById(R.id.imagebtn_MyPublish);
		tv_home_mypublish = (TextView) headView
				.findViewById(R.id.tv_home_mypublish);
		imagebtn_MyOrder = (ImageButton) headView
				.findViewById(R.id.imagebtn_MyOrder);
		tv_home_myorder = (TextView) headView.findViewById(R.id.tv_home_myorder);

		// Order matters: initView finds the list and title views that initData then configures and
		// fills.
		initView(view);
		initData();


		LogUtil.e("oncreateview:==============" + this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.e("onAttach===" + activity);
	}

	/**
	 * Looks up the views that live in the fragment's root layout rather than in the list header.
	 */
	public void initView(View view) {
		textview_fragment_top_back = (TextView) view
				.findViewById(R.id.textview_fragment_top_back);
		textview_fragment_top_name = (TextView) view
				.findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name = (TextView) view
				.findViewById(R.id.textview_fragment_right_name);



		lv_home_StudentRequest = (ListView) view
				.findViewById(R.id.lv_home_StudentRequest);

		textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);

		textview_foot = (TextView) view.findViewById(R.id.textview_foot);

	}

	/**
	 * Builds the first screen state without waiting for the network. It sets the city label and
	 * title, wires the header clicks, and shows the cached request list. It then schedules the two
	 * network loads. Any exception is logged, and the remaining steps, including the delayed
	 * loads, are skipped.
	 */
	public void initData() {
		try {
			initImage();

			// Falls back to a default city name when none has been chosen yet. The city-change
			// handler overwrites this preference.
			textview_fragment_top_back
					.setText(SharedPreferencesUtils.getInstance()
							.getStringValByKey("cityname", "深圳市"));

			textview_fragment_top_name.setText(TeacherUtils
					.getHeadTitleByrole(getActivity()));
			// Sets the right-hand title view to a square of 20 dp on each side, converted to
			// pixels.
			textview_fragment_right_name.setWidth(TeacherUtils.dip2px(
					getActivity(), 20f));
			textview_fragment_right_name.setHeight(TeacherUtils.dip2px(
					getActivity(), 20f));

			// 返回，切换城市
			textview_fragment_top_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent cityIntent = new Intent(getActivity(),
							ChoiceCityActivity.class);
					cityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(cityIntent);
				}
			});


			// The header must be added before setAdapter is called below. On older Android
			// versions, adding a header after an adapter is set throws IllegalStateException.
			lv_home_StudentRequest.addHeaderView(headView);

			// The message is stored per user: with UserId "42" the key is "42_statiscmessage", and
			// with no user it is "_statiscmessage". initStaticInfo writes the same key.
			String statisc_message = SharedPreferencesUtils.getInstance()
					.getStringValByKey(
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("UserId", "")
									+ "_statiscmessage", "");
			this.tv_nouse_forplace
					.setText(StringUtils.isEmpty(statisc_message) ? ""
							: statisc_message);

			linearLayout__mycert.setOnClickListener(this);
			linearLayout__myinfo.setOnClickListener(this);
			linearLayout__mypublish.setOnClickListener(this);
			linearLayout___myorder.setOnClickListener(this);


			imagebtn_MyCert.setImageDrawable(TeacherUtils.getInstance()
					.newSelector(
							getResources()
									.getDrawable(R.drawable.btn_home_mycert),
							getResources().getDrawable(
									R.drawable.btn_home_mycert_f)));
			imagebtn_MyCert.setOnClickListener(this);
			tv_home_mycert.setOnClickListener(this);

			imagebtn_MyInfo.setImageDrawable(TeacherUtils.getInstance()
					.newSelector(
							getResources()
									.getDrawable(R.drawable.btn_home_myinfo),
							getResources().getDrawable(
									R.drawable.btn_home_myinfo_f)));
			imagebtn_MyInfo.setOnClickListener(this);
			tv_home_myinfo.setOnClickListener(this);

			imagebtn_MyPublish.setImageDrawable(TeacherUtils.getInstance()
					.newSelector(
							getResources().getDrawable(
									R.drawable.btn_home_mypublish),
							getResources().getDrawable(
									R.drawable.btn_home_mypublish_f)));
			imagebtn_MyPublish.setOnClickListener(this);
			tv_home_mypublish.setOnClickListener(this);

			imagebtn_MyOrder.setImageDrawable(TeacherUtils.getInstance()
					.newSelector(
							getResources().getDrawable(
									R.drawable.btn_home_myorder),
							getResources().getDrawable(
									R.drawable.btn_home_myorder_f)));
			imagebtn_MyOrder.setOnClickListener(this);
			tv_home_myorder.setOnClickListener(this);

			// 始终显示缺省值,直接从数据库中获取
			RequestItem tmpRequestItem = CitiesDBHelper.getInstance(
					getActivity().getApplicationContext())
					.getRequestItemByRoleId(
							SharedPreferencesUtils.getInstance()
									.getIntValByKey("CurrRole", 1));
			// An empty jsondata is what initStudentRequestList stores when the response could not
			// be parsed, so such a row is skipped here.
			if (tmpRequestItem != null && !StringUtils.isEmpty(tmpRequestItem.getJsondata())) {
				try {
					StudentRequestVo tmpStudentRequestVo = JsonUtils.getGson()
							.fromJson(tmpRequestItem.getJsondata(),
									StudentRequestVo.class);
					if (tmpStudentRequestVo != null) {
						// Replaces the field with the cached list. Later loads mutate this
						// instance. If parsing throws, the empty list from the field initializer
						// stays.
						listStudentRequestItemVo = tmpStudentRequestVo
								.getData();
					}
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}

			}

			studentRequestItemAdapter = new StudentRequestItemAdapter(
					getActivity().getApplicationContext(),
					R.layout.home_student_request_item_n,
					listStudentRequestItemVo);

			// The header occupies position 0, so getItemAtPosition can return something that is
			// not a StudentRequestItemVo there. The instanceof check keeps header taps from
			// opening the detail screen.
			lv_home_StudentRequest
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							LogUtil.e("========position=" + position);
							Object obj = parent.getItemAtPosition(position);
							LogUtil.e(getClass().getSimpleName()
									+ "ItemClickListener  obj=" + obj);
							if (obj instanceof StudentRequestItemVo) {
								StudentRequestItemVo tmpStudentRequestItemVo = (StudentRequestItemVo) obj;
								Intent intent = new Intent(getActivity(),
										StudentReqDetailActivityNN.class);
								intent.putExtra("requestid",
										tmpStudentRequestItemVo.getId());
								intent.putExtra("userid",
										tmpStudentRequestItemVo.getUserId());
							startActivity(intent);

							}
						}
					});
			lv_home_StudentRequest.setAdapter(studentRequestItemAdapter);


			// 延时处理
			handler.postDelayed(new Runnable() {
				public void run() {
					initStaticInfo(); // 获取banner信息
					initStudentRequestList();

				}
			}, 600);

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}


	@Subscriber(tag = "StudentRequestEvent")
	public void onAsyncTaskResult(StudentRequestEvent event) {

		LogUtil.e(getClass().getSimpleName() + " StudentRequestEvent()" + event);

		if (StringUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("UserId", ""))) {
			ToastUtil.getInstance().showToast(getActivity(), "请先登录");
			startActivity(new Intent(getActivity(), LoginActivityN.class));
		} else {
			String currsex = SharedPreferencesUtils.getInstance()
					.getStringValByKey("usersex", "");

			// An empty teacherSex means no requirement. For example, event "1" with stored "2"
			// only shows the mismatch toast, while event "" with stored "2" proceeds.
			if (!StringUtils.isEmpty(event.getTeacherSex())
					&& !event.getTeacherSex().equals(currsex)) {
				ToastUtil.getInstance().showToast(getActivity(), "抱歉！您的资料尚不符合对方要求!");
			} else {
				Intent startIntent = new Intent(getActivity(),
						TeacherReqBuyOrderActivity.class);
				startIntent.putExtra("teacherSex", event.getTeacherSex());
				startIntent.putExtra("requestid", event.getId());
				startActivity(startIntent);
			}
		}

	}

	/**
	 * Loads the banner URLs and message on a KstThread. getObject performs a blocking GET with
	 * user, token, app version, city code, location and role. update then writes the results to
	 * views, so update has to run on the UI thread.
	 */
	private void initStaticInfo() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				public <T> void update(T obj) {
					InitDataVo initDataVotmp = (InitDataVo) obj;
					// A null result (failed request) or missing data leaves the message and
					// banners as they were.
					if (initDataVotmp != null && initDataVotmp.getData() != null) {
						// Caches the message under the same per-user key initData reads, so the
						// next launch shows it before this request returns.
						SharedPreferencesUtils.getInstance().setStringValByKey(
								SharedPreferencesUtils.getInstance()
										.getStringValByKey("UserId", "")
										+ "_statiscmessage",
								initDataVotmp.getData().getOtherMessage());
						tv_nouse_forplace.setText(initDataVotmp.getData()
								.getOtherMessage());
						tv_nouse_forplace.setFocusable(true);
						tv_nouse_forplace.setFocusableInTouchMode(true);
						tv_nouse_forplace.requestFocus();
						if (initDataVotmp.getData() != null
								&& initDataVotmp.getData()
										.getHomePagePicList() != null) {
							mImageUrl1.clear();
							for (int i = 0; i < initDataVotmp.getData()
									.getHomePagePicList().size(); i++) {

								String url = initDataVotmp.getData()
										.getHomePagePicList().get(i);
								LogUtil.e("url=" + url);
								// Empty URLs are dropped. For example, ["a", "", "b"] gives
								// mImageUrl1 = ["a", "b"].
								if (!StringUtils.isEmpty(url)) {
									mImageUrl1.add(url);
									ImageView btn1 = new ImageView(
											getActivity());
									btn1.setTag(String.valueOf(i));
									ImageManager2.from(getActivity())
											.displayImage(btn1, url,R.drawable.first_top_bg);

								}


							}

							// With two URLs kept, this passes 200 to setNum, then hands the list
							// to the carousel.
							slidingLayout.setNum(mImageUrl1.size() * 100);
							slidingLayout.setImageResources(mImageUrl1,
									mAdCycleViewListener1, 1);


						}

					}

				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					InitDataVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.GetInitDataUrl(getActivity()),
							HttpClientUtil.METHOD_GET);
					hcu.addParam(
							"UserId",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("UserId", "0"));
					hcu.addParam(
							"token",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
					hcu.addParam(
							"city",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("citycode", "0755"));
					hcu.addParam(
							"longitude",
							String.valueOf(SharedPreferencesUtils
									.getInstance().getStringValByKey(
											"longitude", "0")));
					hcu.addParam(
							"latitude",
							String.valueOf(SharedPreferencesUtils
									.getInstance().getStringValByKey(
											"latitude", "0")));
					// The role is sent as a decimal string. Here it defaults to 2 when no CurrRole
					// is stored, while the list cache reads and writes default it to 1.
					hcu.addParam("EnterType",
							""
									+ (SharedPreferencesUtils.getInstance()
											.getIntValByKey("CurrRole", 2)));

					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {

						vo = JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								InitDataVo.class);
					} else {
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) vo;
				}
			});
			// The task item and this fragment's handler are passed to KstThread, which runs the
			// task.
			Thread paThread = new KstThread(item, handler);
			paThread.start();

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		try {


			studentRequestItemAdapter = new StudentRequestItemAdapter(
					getActivity().getApplicationContext(),
					R.layout.home_student_request_item_n,
					listStudentRequestItemVo);

			// This listener replaces the one set in initData. After the first refresh, taps send
			// the item's fields as individual extras under "id", "Name", "Price" and so on,
			// instead of "requestid" and "userid", and start the activity through getActivity().
			lv_home_StudentRequest
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							Object obj = parent.getItemAtPosition(position);
							LogUtil.e(getClass().getSimpleName()
									+ "ItemClickListener  obj=" + obj);

							// As in initData, the header row at position 0 does not pass this
							// check, so taps on it are ignored.
							if (obj instanceof StudentRequestItemVo) {

								StudentRequestItemVo tmpStudentRequestItemVo = (StudentRequestItemVo) obj;
								Intent intent = new Intent(getActivity(),
										StudentReqDetailActivityNN.class);
								intent.putExtra("id",
										tmpStudentRequestItemVo.getId());
								intent.putExtra("HeadImgUrl",
										tmpStudentRequestItemVo.getHeadImgUrl());
								intent.putExtra("Name",
										tmpStudentRequestItemVo.getName());
								intent.putExtra("Signature",
										tmpStudentRequestItemVo.getSignature());
								intent.putExtra("Sex",
										tmpStudentRequestItemVo.getSex());
								intent.putExtra("SchoolName",
										tmpStudentRequestItemVo.getSchoolName());
								intent.putExtra("GradeName",
										tmpStudentRequestItemVo.getGradeName());
								intent.putExtra("SubjectName",
										tmpStudentRequestItemVo.getSubjectName());
								intent.putExtra("StartTime",
										tmpStudentRequestItemVo.getStartTime());
								intent.putExtra("EndTime",
										tmpStudentRequestItemVo.getEndTime());
								intent.putExtra("TeacherSex",
										tmpStudentRequestItemVo.getTeacherSex());
								intent.putExtra("PositionMode",
										tmpStudentRequestItemVo.getPositionMode());
								intent.putExtra("Location",
										tmpStudentRequestItemVo.getLocation());
								intent.putExtra("Price",
										tmpStudentRequestItemVo.getPrice());
								intent.putExtra("MinPrice",
										tmpStudentRequestItemVo.getMinPrice());
								intent.putExtra("LessonDescript",
										tmpStudentRequestItemVo
												.getLessonDescript());

								getActivity().startActivity(intent);

							}
						}
					});
			// Full width, content height, and a 35 dp bottom margin converted to pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, TeacherUtils.dip2px(getActivity(), 35f));
			lv_home_StudentRequest.setAdapter(studentRequestItemAdapter);
			// LinearLayout.LayoutParams, because the list's parent in fragment_home is the
			// pull-to-refresh view, a LinearLayout; other types fail the layout pass with a
			// ClassCastException.
			lv_home_StudentRequest.setLayoutParams(lp);

			studentRequestItemAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * 初始化学生列表
	 */
	private void initStudentRequestList() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				public <T> void update(T obj) {

					//移出进度条
					KstDialogUtil.getInstance().removeDialog(getActivity());

					StudentRequestVo tmpStudentRequestVo = (StudentRequestVo) obj;
					// Rows are replaced only when the response parsed and has at least one item. A
					// null or empty result keeps the rows already shown, such as the cached ones.
					if (tmpStudentRequestVo != null
							&& tmpStudentRequestVo.getData().size() > 0) {
						listStudentRequestItemVo.clear();
						listStudentRequestItemVo.addAll(tmpStudentRequestVo
								.getData());
					}

					// Runs even when nothing was replaced, so the adapter and listener are rebuilt
					// after every load.
					refreshUI();

				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					StudentRequestVo tmpStudentRequestVo = null;
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.GetStudentRequestList(getActivity()),
							HttpClientUtil.METHOD_GET);
					// 传员地址
					hcu.addParam(
							"city",
							SharedPreferencesUtils.getInstance()
									.getStringValByKey("cityname", "深圳市"));
					hcu.addParam(
							"longitude",
							String.valueOf(SharedPreferencesUtils
									.getInstance().getStringValByKey(
											"longitude", "0")));
					hcu.addParam(
							"latitude",
							String.valueOf(SharedPreferencesUtils
									.getInstance().getStringValByKey(
											"latitude", "0")));
					// Caps the response at 15 records.
					hcu.addParam("returnRecordCount", String.valueOf(15));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 counts as success. Any other status leads to the -1 message below
					// and a null result.
					if (x2HttpResultVo.getStatus() == 1) {
						tmpStudentRequestVo = JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								StudentRequestVo.class);

						// The cache row keeps the creation time, role, user id and the raw
						// response text. It is keyed by role id, so each role has one cached list
						// that initData reads back.
						RequestItem tmpRequestItem = new RequestItem();
						tmpRequestItem.setCreatedata(new Date());
						int roleid = SharedPreferencesUtils.getInstance()
								.getIntValByKey("CurrRole", 1);
						tmpRequestItem.setCurrole(roleid);
						// Stores "" when Gson returned null, which initData treats as no cached
						// data.
						tmpRequestItem
								.setJsondata(tmpStudentRequestVo == null ? ""
										: x2HttpResultVo.getResponseString());
						tmpRequestItem.setUserid(SharedPreferencesUtils
								.getInstance().getStringValByKey("UserId", ""));
						CitiesDBHelper.getInstance(
								getActivity().getApplicationContext())
								.addOrUpdateRequestItemByRoleId(tmpRequestItem,
										roleid);

					} else {
						// Triggers the network-failure toast in handler; the null returned below
						// leaves the list rows unchanged.
						handler.sendEmptyMessage(-1);
					}

					return (T) tmpStudentRequestVo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();

		} catch (Exception ex) {
			LogUtil.e(Log.getStackTraceString(ex));
		}
	}

	/**
	 * Runs the delayed runnables for this fragment and shows a toast for what == -1, the
	 * failed-list-request signal. All other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: // 网络请求失败
				Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};




	private void initImage() {
		ImageView btn1 = new ImageView(getActivity());
		btn1.setBackgroundResource(R.drawable.first_top_bg);
		btn1.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView btn2 = new ImageView(getActivity());
		btn2.setBackgroundResource(R.drawable.first_top_bg1);
		btn2.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(getClass().getSimpleName() + " onStart()");
		// Tells the subscriber of the "ChangeTabEvent" tag which bottom tab this screen belongs
		// to, each time the fragment starts.
		EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1), "ChangeTabEvent");
		// Removes any progress dialog one second after start.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KstDialogUtil.getInstance().removeDialog(getActivity());
			}
		},1000l);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		// Passing null removes every pending runnable and message. This stops the 600 ms, 100 ms
		// and 1000 ms delayed tasks from touching views of a destroyed fragment.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes any progress dialog still showing when the fragment stops.
		KstDialogUtil.getInstance().removeDialog(getActivity());
		LogUtil.e(getClass().getSimpleName() + " onStop()");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();

		LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 切换城市后业务刷新
	 */
	private void refreshChoiceCityBusi() {

		try {
			textview_fragment_top_back
					.setText(SharedPreferencesUtils.getInstance()
							.getStringValByKey("cityname", "深圳市"));

			initStaticInfo();
			initStudentRequestList();
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}



	// 修改城市
	@Subscriber(tag = "ChangeChoiceCityEvent")
	public void onAsyncTaskResultb(ChangeChoiceCityEvent event) {
		LogUtil.e(getClass().getSimpleName() + " ChangeChoiceCityEvent()"
				+ event);
		try {
			if (!StringUtils.isEmpty(event.getCityCode())) {
				String oldCitycode = SharedPreferencesUtils.getInstance()
						.getStringValByKey("citycode", "");
				// The stored code defaults to "", so on the first choice any non-empty code counts
				// as a change and the old rows are cleared.
				if (oldCitycode != null
						&& !oldCitycode.equals(event.getCityCode())) {
					tv_nouse_forplace.setText("");
					tv_nouse_forplace.setFocusable(true);
					tv_nouse_forplace.setFocusableInTouchMode(true);
					tv_nouse_forplace.requestFocus();

					// Clears the adapter's backing list without notifying it; the rows disappear
					// on screen when the delayed refresh calls refreshUI.
					listStudentRequestItemVo.clear();

					LogUtil.e("切换了城市");
				}

				// Both preferences are written before the refresh is posted, so
				// refreshChoiceCityBusi and the two loads read the new city.
				SharedPreferencesUtils.getInstance().setStringValByKey(
						"citycode", event.getCityCode());
				SharedPreferencesUtils.getInstance().setStringValByKey(
						"cityname", event.getCityName());

				// 切换成功,延迟刷新
				handler.postDelayed(new Runnable() {
					public void run() {
						refreshChoiceCityBusi();
					}
				}, 100);

			}
		} catch (Exception e) {
			LogUtil.e(LOG.getStackString(e));
		}
	}


	/**
	 * The icon, label and container of each shortcut share one case. Each shortcut first requires
	 * a stored UserId and otherwise sends the user to login.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_home_mycert: // 关联我的认证
		case R.id.linearLayout__mycert:
		case R.id.imagebtn_MyCert: {
			if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getStringValByKey("UserId", ""))) {
				ToastUtil.getInstance()
						.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(getActivity(), LoginActivityN.class));
			} else {
				Intent intenta;

				intenta = new Intent(MainApplication.getInstance(),
						PersonalAuthActivity.class);

				// Request code 456 for the certification screen; onActivityResult only passes
				// results to super.
				startActivityForResult(intenta, 456);
			}
		}
			break;


		case R.id.tv_home_myinfo: // 我的信息
		case R.id.linearLayout__myinfo:
		case R.id.imagebtn_MyInfo: {
			if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getStringValByKey("UserId", ""))) {
				ToastUtil.getInstance()
						.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(getActivity(), LoginActivityN.class));
			} else {
				Intent intent = new Intent(MainApplication.getInstance(),
						EditPersonInfoActivity.class);

				// Request code 123 for the personal-info editor.
				startActivityForResult(intent, 123);
			}
		}
			break;

		case R.id.tv_home_mypublish: // 发布家教
		case R.id.linearLayout__mypublish:
		case R.id.imagebtn_MyPublish: {
			if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getStringValByKey("UserId", ""))) {
				ToastUtil.getInstance()
						.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(getActivity(), LoginActivityN.class));
			} else {
				Intent intentb = new Intent(getActivity(),
						MyPublishListActivity.class);
				startActivity(intentb);
			}
		}
			break;

		case R.id.tv_home_myorder: // 我的订单
		case R.id.linearLayout___myorder:
		case R.id.imagebtn_MyOrder: {
			if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getStringValByKey("UserId", ""))) {
				ToastUtil.getInstance()
						.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(getActivity(), LoginActivityN.class));
			} else {
				Intent intentc = new Intent(getActivity(),
						ListMyOrderActivity.class);
				startActivity(intentc);



			}
		}
			break;
		
		// Opens the city picker as a new task, the same action as the listener attached to this
		// view in initData.
		case R.id.textview_fragment_top_back:{
				Intent cityIntent = new Intent(getActivity(),
				ChoiceCityActivity.class);
				cityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(cityIntent);			
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(final KstPullToRefreshView view) {
		initStaticInfo(); // 获取banner信息
		initStudentRequestList();
	
	}

}
