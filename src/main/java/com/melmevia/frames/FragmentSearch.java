/*
 * Shows a searchable, paged list of student requests fetched from a server and lets the user open
 * a request's detail or place an order for it. onCreateView binds the views and starts the first
 * page-1 load. Each load runs a TaskItem on a KstThread: getObject performs the synchronous POST
 * and update applies the result to itemList and the ListView. The search button and header pull
 * reload page 1 with the stored query. The footer pull appends the next page, guarded by
 * isLoadingMore. The fragment is registered on the event bus between onCreate and onDestroy.
 */
package com.melmevia.frames;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.Bean.StudentRequestSearchItemBean;
import com.melmevia.Bean.StudentRequestSearchList;
import com.melmevia.adapter.StudentRequestSearchListAdapter;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.ReloginInEvent;
import com.melmevia.bus.StudentRequestEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.RequestItem;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.LoginActivityN;
import com.melmevia.ui.StudentReqDetailActivityNN;
import com.melmevia.ui.TeacherReqBuyOrderActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.ta.utdid2.android.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class FragmentSearch extends Fragment implements KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener,View.OnClickListener {
	private final String TAG = FragmentSearch.class.getSimpleName();
	private TextView title;
	private Button search_teacher_btn;

	/**
	 * Stays null until onCreateView; both update callbacks call its finish methods, so requests
	 * must not start before the view exists.
	 */
	private KstPullToRefreshView mKstPullToRefreshView=null;

	/**
	 * Backing data for the adapter. A page-1 result clears and refills it, while later pages
	 * append only items that contains(), and so the bean's equals, reports as new.
	 */
	private List<StudentRequestSearchItemBean> itemList = new ArrayList<StudentRequestSearchItemBean>();
	private StudentRequestSearchListAdapter studentRequestSearchListAdapter;
	private ListView teacher_lession_listview;
	/**
	 * Stays false until the first successful page-1 result and is never reset, so the "no data"
	 * view is not attached while the first load is still pending.
	 */
	private boolean isShowEmptyView =false;
	private EditText teachersearch_edit;
	/**
	 * Holds the last submitted query so header refreshes and load-more reuse it; the first load
	 * sends it as an empty string.
	 */
	private String SearchDataStr = "";//搜索的字符串

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy; it lets onAsyncTaskResult
		// receive "StudentRequestEvent" posts.
		EventBus.getDefault().register(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		initView(view);
		mKstPullToRefreshView = (KstPullToRefreshView)view.findViewById(R.id.mPullRefreshView);
		mKstPullToRefreshView.setOnHeaderRefreshListener(this);
		mKstPullToRefreshView.setOnFooterLoadListener(this);
		mKstPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mKstPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		title = (TextView)view.findViewById(R.id.tv_title);
		teacher_lession_listview = (ListView) view.findViewById(R.id.teacher_lession_listview);
		search_teacher_btn = (Button) view.findViewById(R.id.search_teacher_btn);
		// initData sets the title and the button listener, so it must stay after the findViewById
		// calls above; it also starts the first request, whose callback uses
		// mKstPullToRefreshView.
		initData();
		return view;
	}
	public void initView(View view) {
		textview_nodata=(TextView) view.findViewById(R.id.textview_nodata);
		teachersearch_edit=(EditText) view.findViewById(R.id.teachersearch_edit);
	}
	public void initData() {
		title.setText("搜索需求");
		search_teacher_btn.setOnClickListener(this);
		getStudentRequestList(SearchDataStr);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		EventBus.getDefault().unregister(this);
		// Drops the delayed dialog-removal runnable posted in onStart, so it cannot run against a
		// destroyed fragment.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onStop() {
		super.onStop();
		// 清除网络请求的进度条
		KstDialogUtil.getInstance().removeDialog(getActivity());
		LogUtil.e(getClass().getSimpleName() + " onStop()");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Subscriber(tag = "StudentRequestEvent")
	public void onAsyncTaskResult(StudentRequestEvent event) {//学生需求
		LogUtil.e(getClass().getSimpleName() + " StudentRequestEvent()" + event);
		if (StringUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("UserId", ""))) {	//判断用户是否登录
			ToastUtil.getInstance().showToast(getActivity(), "请先登录");
			startActivity(new Intent(getActivity(), LoginActivityN.class));	
		}else {
			String currsex = SharedPreferencesUtils.getInstance().getStringValByKey("usersex", "");
			// The order proceeds when the event has no sex requirement or its value equals the
			// stored one; for example, event "1" with stored "2" only shows the mismatch toast.
			if (!(StringUtils.isEmpty(event.getTeacherSex()) || event.getTeacherSex().equals(currsex))) {
				ToastUtil.getInstance().showToast(getActivity(), "抱歉！您的资料尚不符合对方要求!");
			}else {
				Intent startIntent = new Intent(getActivity(), TeacherReqBuyOrderActivity.class);
				startIntent.putExtra("teacherSex", event.getTeacherSex());
				startIntent.putExtra("requestid", event.getId());
				startActivity(startIntent);		
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");

	}
	/**
	 * Loads page 1 for the given query. It shows a progress dialog, then starts the request
	 * thread; build errors are only logged.
	 */
	private void getStudentRequestList(String DataStr){
		// Resetting here makes a new search or header refresh start over, and searchMoreDataList
		// increments from this value. getObject reads the field when it runs, not when the task is
		// built.
		pageIndex = 1;
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				// Every outcome first clears the dialog, the loading flag and both pull
				// animations. Codes 115 and 116 trigger a relogin event, code 1 replaces the list,
				// and anything else toasts a mapped error message, or "加载失败" when the result is
				// null.
				public <T> void update(T obj) {		
					KstDialogUtil.getInstance().removeDialog(getActivity());
					isLoadingMore=false;
					mKstPullToRefreshView.onHeaderRefreshFinish();
					mKstPullToRefreshView.onFooterLoadFinish();
					StudentRequestSearchList studentRequestSearchList = (StudentRequestSearchList) obj;
					if (studentRequestSearchList != null &&(studentRequestSearchList.getResultCodeInt()== 115|| studentRequestSearchList.getResultCodeInt() ==116)) {
						ToastUtil.getInstance().showToast(getActivity(), "Token超时错误，请重新登录");
						EventBus.getDefault().post(new ReloginInEvent(), "TAG_ReloginInEvent");
					}else if (studentRequestSearchList != null &&studentRequestSearchList.getResultCodeInt()==1) {
						// The list is cleared even when the page is empty, so a search with no
						// hits empties the screen and toasts "无记录".
						itemList.clear();
						if (studentRequestSearchList != null && studentRequestSearchList
								.getData()!=null &&studentRequestSearchList.getData().size() > 0) {
							itemList.addAll(studentRequestSearchList.getData());
						}else {
							ToastUtil.getInstance().showToast(getActivity(), "无记录");
						}
						isShowEmptyView  =true;				
						// true scrolls to the top, because a fresh result set replaces the old
						// one.
						refreshUI(true);	
					}else {
						ToastUtil.getInstance().showToast(getActivity(), studentRequestSearchList==null?"加载失败":ResultCodeConstants
								.getErrorMsgByCode(studentRequestSearchList.getResultCodeInt(),studentRequestSearchList.getMsg()));
					}
				}
				public <T> T getObject() {
					StudentRequestSearchList studentRequestSearchList = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.SearchClass2(getActivity()), HttpClientUtil.METHOD_POST);
					// Missing preferences fall back to "深圳市" and coordinates "0". This request
					// sends "Longitude"/"Latitude" capitalized, while the next-page request uses
					// lowercase keys.
					hcu.addParam("city", SharedPreferencesUtils.getInstance().getStringValByKey("cityname", "深圳市"));
					hcu.addParam("Longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
					hcu.addParam("Latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));		
					hcu.addParam("pagesize", String.valueOf(pageSize));
					hcu.addParam("pageno", String.valueOf(pageIndex));
					hcu.addParam("SearchDataStr", DataStr);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// A status other than 1 returns null, which update reports as "加载失败".
					if (x2HttpResultVo.getStatus() == 1) {
						studentRequestSearchList = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), StudentRequestSearchList.class);
						// A successful response's raw JSON is stored through CitiesDBHelper under
						// the current role, which defaults to 2, together with the user id and the
						// creation time.
						if (studentRequestSearchList!=null && studentRequestSearchList.getResult_code().equals("1")) {			
							// 把返回数据存到数据库
							RequestItem tmpRequestItem = new RequestItem();
							tmpRequestItem.setCreatedata(new Date());
							int roleid = SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2);
							tmpRequestItem.setCurrole(roleid);
							tmpRequestItem.setJsondata(x2HttpResultVo.getResponseString());
							tmpRequestItem.setUserid(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));// 获取Userid
							CitiesDBHelper.getInstance(getActivity().getApplicationContext()).addOrUpdateRequestItemByRoleId(tmpRequestItem, roleid);
						}
					} else {// 请求失败的处理
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) studentRequestSearchList;
				}
			});
			// taskHandler is handed to the thread, but its handleMessage does nothing, so results
			// reach the screen only through the listener's update.
			Thread paThread = new KstThread(item, taskHandler);
			KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, ""); // 获取数据
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	/**
	 * 1-based page number sent as "pageno"; page-1 loads reset it and load-more increments it.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as "pagesize" on every request.
	 */
	private int pageSize = 15;
	Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	Handler handler = new Handler();
	/**
	 * Blocks overlapping next-page requests. loadMoreTask sets it, and both update callbacks clear
	 * it.
	 */
	private boolean isLoadingMore = false;
	//更新UI
		private void refreshUI(boolean isNews) {
			try {
			int lastVisiPos = teacher_lession_listview.getLastVisiblePosition();
			studentRequestSearchListAdapter = new StudentRequestSearchListAdapter(itemList, getActivity().getApplicationContext());
			teacher_lession_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only StudentRequestSearchItemBean rows open the detail screen; their fields
					// are copied into extras.
					Object obj = parent.getItemAtPosition(position);
					if (obj instanceof StudentRequestSearchItemBean) {
						StudentRequestSearchItemBean tmpStudentRequestItemVo = (StudentRequestSearchItemBean) obj;
						Intent intent = new Intent(getActivity(), StudentReqDetailActivityNN.class);
						intent.putExtra("id", tmpStudentRequestItemVo.getLessionId());
						intent.putExtra("HeadImgUrl", tmpStudentRequestItemVo.getImgUrl());
						intent.putExtra("Name", tmpStudentRequestItemVo.getName());
						intent.putExtra("Signature", tmpStudentRequestItemVo.getSignature());
						intent.putExtra("Sex", tmpStudentRequestItemVo.getSex());
						intent.putExtra("SchoolName",tmpStudentRequestItemVo.getSchoolName());
						intent.putExtra("GradeName", tmpStudentRequestItemVo.getGradeName());
						intent.putExtra("SubjectName", tmpStudentRequestItemVo.getSubjectName());
						intent.putExtra("StartTime", tmpStudentRequestItemVo.getStartTimeStr());
						intent.putExtra("EndTime", tmpStudentRequestItemVo.getEndTimeStr());
						// String.valueOf yields "null" for a null getter result, so the TeacherSex
						// extra is left out when the bean has none.
						if (!(String.valueOf(tmpStudentRequestItemVo.getTeacherSex()).equals("null"))) {
							intent.putExtra("TeacherSex", tmpStudentRequestItemVo.getTeacherSex());
						}
						intent.putExtra("PositionMode", tmpStudentRequestItemVo.getPositionMode());
						intent.putExtra("Location", tmpStudentRequestItemVo.getCurrAddress());
						intent.putExtra("Price", tmpStudentRequestItemVo.getPrice());
						intent.putExtra("MinPrice", tmpStudentRequestItemVo.getMinPrice());
						intent.putExtra("LessonDescript", tmpStudentRequestItemVo.getLessonDescript());
						getActivity().startActivity(intent);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds a 35dp bottom margin, converted to pixels for the current device.
			lp.setMargins(0, 0, 0, TeacherUtils.dip2px(getActivity(), 35));
			teacher_lession_listview.setAdapter(studentRequestSearchListAdapter);
			teacher_lession_listview.setLayoutParams(lp);
			// Posting defers setSelection until the list has laid out the new adapter's rows.
			teacher_lession_listview.post(new Runnable() {
				@Override
				public void run() {
					// 保持在当前位置
					teacher_lession_listview.setSelection(isNews?0:lastVisiPos);
				}
			});
			// Attaches the no-data text only after a successful page-1 load has been seen.
			if (isShowEmptyView) {
				teacher_lession_listview.setEmptyView(textview_nodata);
			} else {
				teacher_lession_listview.setEmptyView(null);
			}
			studentRequestSearchListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_teacher_btn:
				// The trimmed text becomes the stored query, and the search restarts from page 1.
				SearchDataStr = teachersearch_edit.getText().toString().trim();
				getStudentRequestList(SearchDataStr);
				break;

			default:
				break;
			}
		}
		/**
		 * 获取下一页的数据
		 */
		private void searchMoreDataList(String DataStr) {
			// Incremented before the request and never rolled back. If page 3 comes back empty,
			// pageIndex stays 3 and the next footer load asks for page 4.
			pageIndex ++;
			try {
				TaskItem item = new TaskItem();
				item.setListener(new TaskObjectListener() {

					// Ends only the footer animation. It appends unseen rows and keeps the current
					// scroll position; a null result changes nothing else.
					public <T> void update(T obj) {
						isLoadingMore=false;
						mKstPullToRefreshView.onFooterLoadFinish();
						StudentRequestSearchList studentRequestSearchList = (StudentRequestSearchList) obj;
						if (studentRequestSearchList != null) {
							if (studentRequestSearchList.getData() !=null&&studentRequestSearchList.getData().size() > 0) { // 有数据
								for (StudentRequestSearchItemBean tmp : studentRequestSearchList.getData()) {
									if (!itemList.contains(tmp)) {
										itemList.add(tmp);
									}
								}
								refreshUI(false);
							} else {// 没有数据
								if (pageIndex > 1) {
									// Any page after the first that returns no rows only shows a
									// toast.
									ToastUtil.getInstance().showToast(new WeakReference<Context>(getActivity()).get(), "没有更多记录了");
								}
								if (pageIndex == 1) {
									refreshUI(true);	
								}
							}
						}
					}

					// Same request as a page-1 load, but with lowercase coordinate keys. The
					// response is neither checked for result_code nor cached to the database.
					public <T> T getObject() {
						StudentRequestSearchList vo = null;					
							HttpClientUtil hcu = new HttpClientUtil(UrlUtil.SearchClass2(getActivity()), HttpClientUtil.METHOD_POST);
							hcu.addParam("city", SharedPreferencesUtils.getInstance().getStringValByKey("cityname", "深圳市"));
							hcu.addParam("longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
							hcu.addParam("latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
							hcu.addParam("pagesize", String.valueOf(pageSize));
							hcu.addParam("pageno", String.valueOf(pageIndex));
							hcu.addParam("SearchDataStr", DataStr);
							X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
							if (x2HttpResultVo.getStatus() == 1) {
								vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), StudentRequestSearchList.class);
							} else {// 请求失败的处理
								LogUtil.e("=====请求失败，请检查网络");
							}
							return (T) vo;
					}
				});
				Thread paThread = new KstThread(item, taskHandler);
				paThread.start();
			} catch (Exception e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
		}
		@Override
		public void onStart() {
			super.onStart();
			// Posts a ChangeTabEvent carrying the layout_bottom_groups2 id, then removes any
			// lingering progress dialog after 1000 ms.
			EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups2), "ChangeTabEvent");
			handler.postDelayed(new Runnable() {
			public void run() {
			// 清除网络请求的进度条
			KstDialogUtil.getInstance().removeDialog(getActivity());
			}
			}, 1000);
		}
		/**
		 * Bound in initView; refreshUI sets it as the ListView's empty view once isShowEmptyView
		 * is true.
		 */
		private TextView textview_nodata;
		@Override
		public void onFooterLoad(KstPullToRefreshView view) {
			loadMoreTask(true);
		}
		@Override
		public void onHeaderRefresh(KstPullToRefreshView view) {
			// Pulling down reloads page 1 with the last submitted query.
			getStudentRequestList(SearchDataStr);
		}
		public void loadMoreTask(boolean isShowLoadView) {
			// A second footer pull while a next-page request is in flight is only logged.
			if(isLoadingMore) {
			LogUtil.e("已经正在加载更多");
			} else {
			isLoadingMore = true;
			searchMoreDataList(SearchDataStr);
			}
		}
}
