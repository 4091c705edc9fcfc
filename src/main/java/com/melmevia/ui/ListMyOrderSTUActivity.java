/*
 * Shows a student's order list in a pull-to-refresh ListView. onCreate wires the views and starts
 * the first request. Each request is a TaskItem run by a KstThread: getObject posts the stored
 * user id and token to the order-list URL and parses the JSON reply into CourseItemVo objects, and
 * update merges that result into the shared itemList. A header pull reloads the first page and
 * replaces itemList, while searchMoreDataList appends a page and advances pageIndex. refreshUI
 * then rebuilds the adapter over itemList and sets the scroll position.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melmevia.adapter.MyCourseStuListAdapter;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.CourseItemVo;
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
import com.melmevia.view.KstPullToRefreshView;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生的订单列表
 */
public class ListMyOrderSTUActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {
	
	private KstPullToRefreshView mPullRefreshView = null ;
	private MyCourseStuListAdapter myCourseStuListAdapter;
	private ListView listvew_l;
	private TextView tv_title;
	private Button left_btn;
	/**
	 * Single backing list handed to every adapter; the code only clears it or adds to it and never
	 * swaps the reference.
	 */
	private List<CourseItemVo> itemList = new ArrayList<CourseItemVo>();
	/**
	 * Page number sent by searchMoreDataList; the first-page request resets it to 1, and it grows
	 * by one only after a non-empty page is appended.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_list_mycourse_stu,null);
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(this);
		initView(view);
		initData();
	}
	
	public void initView(View view){
		mPullRefreshView = (KstPullToRefreshView)view.findViewById(R.id.mPullRefreshView);
		listvew_l = (ListView) view.findViewById(R.id.listvew_l);
		
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		left_btn = (Button) view.findViewById(R.id.left_btn);

	}
	
	public void initData(){
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		tv_title.setText("我的订单");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		
		// The adapter reads itemList directly, so the list must be filled before the adapter is
		// refreshed.
		myCourseStuListAdapter = new MyCourseStuListAdapter(this,R.layout.x2_mycourse_item_n,itemList);
		listvew_l.setAdapter(myCourseStuListAdapter);
		
		getMyOrderStuList();
	}
	
	
	private void getMyOrderStuList(){
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					// Dialog, flag and both pull animations are cleared first, so the UI leaves
					// its loading state whether or not data arrived.
					KstDialogUtil.getInstance().removeDialog(ListMyOrderSTUActivity.this);
					isLoadingMore = false;
					mPullRefreshView.onHeaderRefreshFinish();
					mPullRefreshView.onFooterLoadFinish();
					
					List<CourseItemVo> listCourseItemVo = (List<CourseItemVo>) obj;
					// A null result means the request or parse failed ("查询失败"); an empty list
					// means the server had no orders ("暂无记录"). In both cases the rows already
					// shown are kept.
					if(listCourseItemVo != null && listCourseItemVo.size() > 0){
						itemList.clear();
						itemList.addAll(listCourseItemVo);
						refreshUI(true);
					}else{
						ToastUtil.getInstance().showToast(ListMyOrderSTUActivity.this,listCourseItemVo==null?"查询失败":"暂无记录");
					}
			}
				
			@Override
			public <T> T getObject() {
				// A header refresh always restarts paging, so a later page load asks for page 1
				// again.
				pageIndex = 1;
				HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClientOrderListURL(ListMyOrderSTUActivity.this), HttpClientUtil.METHOD_POST);
				// Missing preference values are sent as "0".
				hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
				hcu.addParam("versionNo", TeacherUtils.getVersionName(ListMyOrderSTUActivity.this));
				hcu.addParam("orderId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
				List<CourseItemVo> list = null;
				// Only status 1 counts as success; any other status returns null, which update
				// reports as a failure.
				if (x2HttpResultVo.getStatus() == 1) {
					Type listType = new TypeToken< ArrayList<CourseItemVo> >() {}.getType();
					list = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), listType);
				} else {
					LogUtil.e("=====请求失败，请检查网络");
				}
				return (T) list;
			}
		});
		Thread paThread = new KstThread(item, handler);
		// The dialog is shown before the thread starts and is removed in update.
		KstDialogUtil.getInstance().showProgressDialog(ListMyOrderSTUActivity.this, 0, "");
		paThread.start();
	} catch (Exception e) {
		LogUtil.e(Log.getStackTraceString(e));
	}
}
	
	

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};
	
	private void refreshUI(boolean isNews){
		// Read before the adapter is replaced, because setAdapter resets the list's scroll state.
		int lastVisiPos = listvew_l.getLastVisiblePosition();
		myCourseStuListAdapter= new MyCourseStuListAdapter(this,R.layout.x2_mycourse_item_n,itemList);
		listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
				if(obj instanceof CourseItemVo){
					CourseItemVo item = (CourseItemVo) obj;
				}
			}
		});
		// Posted so that the selection runs after the new adapter below is attached. isNews jumps
		// to the top; otherwise, for example, a user viewing row 14 stays at row 14 after page 3
		// is appended.
		listvew_l.post(new Runnable() {
			@Override
			public void run() {
				// 最新内容显示在上面和下面 
				listvew_l.setSelection(isNews ? 0 : lastVisiPos);
			}
		});
		listvew_l.setAdapter(myCourseStuListAdapter);
		myCourseStuListAdapter.notifyDataSetChanged();
	}

	private void searchMoreDataList() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					isLoadingMore = false;
					mPullRefreshView.onFooterLoadFinish();
					List<CourseItemVo> listCourseItemVo = (List<CourseItemVo>) obj;
					if(listCourseItemVo != null && listCourseItemVo.size() > 0){
						for(CourseItemVo tmp : listCourseItemVo){
							// contains relies on CourseItemVo equality, so rows repeated across
							// pages are added once.
							if(!itemList.contains(tmp)){
								itemList.add(tmp);
							}
						}
						// pageIndex is only incremented after a page actually arrives, so a failed
						// page is requested again with the same number.
						pageIndex++;
						// pageIndex becomes 2 right after page 1 loads, so the first page scrolls
						// to the top and later pages keep the reader's position.
						if(pageIndex == 2){
							refreshUI(true);
						}else{
							refreshUI(false);
						}
					}else{
						// On page 1 an empty result is not toasted; the list is just redrawn
						// empty.
						if(pageIndex>1){
							ToastUtil.getInstance().showToast(ListMyOrderSTUActivity.this,listCourseItemVo==null?"查询失败":"暂无记录");
						}
						if(pageIndex == 1){
							refreshUI(true);
						}
					}
				}

				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClientOrderListURL(ListMyOrderSTUActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ListMyOrderSTUActivity.this));
					hcu.addParam("orderId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					// Read when the request runs, so it carries the page that update will then
					// advance past.
					hcu.addParam("pageIndex", String.valueOf(pageIndex));
					hcu.addParam("pageSize", String.valueOf(pageSize));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					List<CourseItemVo> list = null;
					if (x2HttpResultVo.getStatus() == 1) {
						Type listType = new TypeToken< ArrayList<CourseItemVo> >() {}.getType();
						list = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), listType);
					} else {
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) list;
				}
			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate so the bus drops its reference to this activity.
		EventBus.getDefault().unregister(this);
		
		LogUtil.ee("=============ondestory()");
	}

	@Override
	public void finish() {
		super.finish();
		// The keyboard is hidden after super.finish(), while the decor view still exists.
		hideKeyBoard(getWindow().getDecorView());
		if(handler != null){
			// After 200 ms this clears every callback and message still queued on handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages " );
					handler.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause so the analytics session covers the time this screen is in
		// the foreground.
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		// Footer pulls go through loadMoreTask, which either logs a load already in flight or
		// stops the footer animation.
		loadMoreTask(true);
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		// A header pull repeats the first-page request, which replaces itemList.
		getMyOrderStuList();
	}
	
	public void loadMoreTask(boolean isShowLoadView){
		if(isLoadingMore){
			LogUtil.e("已经正在加载更多");
		}else{
			mPullRefreshView.onFooterLoadFinish();
		}
	}
	
}
