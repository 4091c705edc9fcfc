/*
 * Shows the user's invitation messages, which are the server rows whose message type is "1",
 * fetched page by page from the system-message URL. Pull-down refresh runs getMySysMessage1List,
 * which resets pageIndex to 1 and replaces itemList. Pull-up load runs loadMoreTask, which is
 * guarded by isLoadingMore and appends page pageIndex through searchMoreDataList. Each request
 * runs getObject on a KstThread and passes the parsed SystemMessageVo to update, which advances
 * pageIndex and rebuilds the list in refreshUI. Opening the screen also marks type "1" messages
 * read in the local database for the stored UserId.
 */
package com.melmevia.ui;

import android.content.Intent;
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

import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.pojo.SystemMessageItemVo;
import com.melmevia.pojo.SystemMessageVo;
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
import com.melmevia.view.KstPullToRefreshView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.joanzapata.android.QuickAdapter;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMessage1ListActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener,
		View.OnClickListener {
	private ListView listvew_l;
	private Button left_btn;
	private TextView tv_title;
	private KstPullToRefreshView mPullRefreshView = null;
	private TextView textview_nodata;
	/**
	 * Replaced by a new adapter on every refreshUI call, each one over the same itemList instance.
	 */
	protected QuickAdapter<SystemMessageItemVo> adapter;
	/** 全部的列表 **/
	private List<SystemMessageItemVo> itemList = new ArrayList<SystemMessageItemVo>();

	/**
	 * Page number sent by the next load-more request. A header refresh asks for page 1 and, when
	 * that page returns rows, moves it to 2.
	 */
	private int pageIndex = 1;
	/**
	 * Rows requested per page; only type "1" rows are kept, so a page can show fewer than this.
	 */
	private int pageSize = 15;

	/**
	 * Set by loadMoreTask and cleared in both update callbacks, so a new footer load is refused
	 * until the previous request has answered.
	 */
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = this.getLayoutInflater().inflate(R.layout.x2_list_simple, null);
		// requestWindowFeature must run before setContentView; inflating the view first is fine
		// because it is not yet attached to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mainView);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		MainApplication.getInstance().addActivity(this);

		initView(mainView);
		initData();
	}

	public void initView(final View mainView) {

		mPullRefreshView = (KstPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
		listvew_l = (ListView) mainView.findViewById(R.id.listvew_l);
		tv_title = (TextView) mainView.findViewById(R.id.tv_title);
		left_btn = (Button) mainView.findViewById(R.id.left_btn);
		textview_nodata = (TextView) mainView.findViewById(R.id.textview_nodata);
	}

	public void initData() {
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		tv_title.setText("邀请消息");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);

		// This first adapter shows itemList while it is still empty; refreshUI later swaps in an
		// animated wrapper.
		adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this, R.layout.x2_systemmessage_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, SystemMessageItemVo item, boolean itemChanged) {
				helper.setText(R.id.textview_title, item.getCreateTimeStr());
				helper.setText(R.id.textview_content, item.getMessage_content());
			}
		};

		listvew_l.setAdapter(adapter);
		listvew_l.setEmptyView(textview_nodata);
		// Runs before the first fetch; a missing UserId is read as an empty string here, while the
		// requests send "0".
		CitiesDBHelper.getInstance(this).setSystemMsgReadByType(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""), "1");
		getMySysMessage1List();

	}

	/**
	 * Header refresh: shows a progress dialog, fetches page 1 and, if the reply has any rows,
	 * replaces itemList with that page's type "1" rows.
	 */
	private void getMySysMessage1List() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(MyMessage1ListActivity.this);

					isLoadingMore = false;
					mPullRefreshView.onHeaderRefreshFinish();
					mPullRefreshView.onFooterLoadFinish();

					SystemMessageVo tmpSystemMessageVo = (SystemMessageVo) obj;

					// A null vo means the request failed or nothing was parsed, and a vo with an
					// empty data list means no rows; each case gets its own toast.
					if (tmpSystemMessageVo != null && tmpSystemMessageVo.getData().size() > 0) {

						// Cleared only on a non-empty reply, so a failed refresh keeps the rows
						// already shown.
						itemList.clear();

						for (SystemMessageItemVo tmp : tmpSystemMessageVo.getData()) {
							if (tmp.getMessage_type().equals("1")) {
								itemList.add(tmp);
							}
						}
						// getObject set pageIndex to 1, so after a successful refresh it is 2 and
						// the next footer load asks for page 2.
						pageIndex++;

						refreshUI(true);

					} else {
						ToastUtil.getInstance().showToast(MyMessage1ListActivity.this, ((tmpSystemMessageVo == null) ? "查询失败" : "无记录"));
					}

				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					SystemMessageVo vo = null;
					// Reset on the worker thread before the params are built, so a refresh always
					// sends page 1.
					pageIndex = 1;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage1ListActivity.this), HttpClientUtil.METHOD_POST);

					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage1ListActivity.this));
					hcu.addParam("pageIndex", String.valueOf(pageIndex));
					hcu.addParam("pageSize", String.valueOf(pageSize));

					// syncConnectNew is synchronous, which is why this runs on the KstThread; only
					// status 1 is parsed, and any other status returns null.
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {// 成功
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
					} else {
						LogUtil.e("=====请求失败，请检查网络");
					}

					return (T) vo;
				}

			});
			// The handler given to KstThread has an empty handleMessage, so results reach the
			// screen only through update.
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
			// 开始执行请求活动
			paThread.start();
		} catch (Exception e) {

			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Rebuilds the list with a new adapter over itemList wrapped in ScaleInAnimationAdapter and a
	 * new item click listener, then scrolls to the top when isNews is true or back to the last
	 * visible row otherwise. lastVisiPos is read before setAdapter replaces the adapter, because
	 * the scroll position is not kept across that call.
	 */
	private void refreshUI(boolean isNews) {

		int lastVisiPos = listvew_l.getLastVisiblePosition();

		adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this, R.layout.x2_systemmessage_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, SystemMessageItemVo item, boolean itemChanged) {
				helper.setText(R.id.textview_title, item.getCreateTimeStr());
				helper.setText(R.id.textview_content, item.getMessage_content());
			}
		};
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listvew_l);

		listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Object obj = parent.getItemAtPosition(position);
				LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
				if (obj instanceof SystemMessageItemVo) {
					SystemMessageItemVo tmpSystemMessageItemVo = (SystemMessageItemVo) obj;
					
					
					// A message with a DataId opens ViewTeacherInfoActivity with that id as
					// "requestid"; otherwise the sender id is sent under the same key.
					if (!StringUtils.isEmpty(tmpSystemMessageItemVo.getDataId())){
						Intent intent = null;
						intent = new Intent(MyMessage1ListActivity.this, ViewTeacherInfoActivity.class);
						intent.putExtra("requestid", String.valueOf(tmpSystemMessageItemVo.getDataId()));
						startActivity(intent);
						
					}else{
						Intent intent = null;
						intent = new Intent(MyMessage1ListActivity.this, ViewTeacherInfoActivity.class);
						intent.putExtra("requestid", String.valueOf(tmpSystemMessageItemVo.getSender()));
						startActivity(intent);
						
					}
					
				}

			}
		});

		// Posted so the selection is applied after the setAdapter call below has run.
		listvew_l.post(new Runnable() {
					@Override
					public void run() {
						listvew_l.setSelection(isNews ? 0 : lastVisiPos);
					}
				});

		listvew_l.setAdapter(animAdapter);

		listvew_l.setEmptyView(textview_nodata);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passed to each KstThread; finish clears its queue.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Footer load: requests page pageIndex and appends its type "1" rows, skipping any row that
	 * itemList already contains according to equals.
	 */
	private void searchMoreDataList() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {

					isLoadingMore = false;
					mPullRefreshView.onFooterLoadFinish();

					SystemMessageVo systemMessageVo = (SystemMessageVo) obj;

					if (systemMessageVo != null && systemMessageVo.getData().size() > 0) {
						for (SystemMessageItemVo tmp : systemMessageVo.getData()) {
							// 过滤去重
							if (tmp.getMessage_type().equals("1")) {
								if (!itemList.contains(tmp)) {
									itemList.add(tmp);
								}
							}
						}

						// For example, a footer load before any successful refresh sends page 1,
						// leaves pageIndex at 2 and scrolls to the top; later pages keep the
						// current position.
						pageIndex++;

						if (pageIndex == 2) {
							refreshUI(true);
						} else {
							refreshUI(false);
						}

					}

					else {

						// Reached on failure or an empty page; the toast is skipped while
						// pageIndex is still 1, and the list is redrawn instead so the empty view
						// shows.
						if (pageIndex > 1) {
							ToastUtil.getInstance().showToast(MyMessage1ListActivity.this, ((systemMessageVo == null) ? "查询失败" : "暂无记录"));
						}

						if (pageIndex == 1) {
							refreshUI(true);
						}

					}

				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					// Unlike the refresh task, this does not reset pageIndex, so the current page
					// number is sent.
					SystemMessageVo vo = null;

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage1ListActivity.this), HttpClientUtil.METHOD_POST);

					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage1ListActivity.this));
					hcu.addParam("pageIndex", String.valueOf(pageIndex));
					hcu.addParam("pageSize", String.valueOf(pageSize));

					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {// 成功
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
					} else {
						LogUtil.e("=====请求失败，请检查网络");
					}

					return (T) vo;
				}

			});
			Thread paThread = new KstThread(item, handler);
			// 开始执行请求活动
			paThread.start();
		} catch (Exception e) {

			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");

	}

	/**
	 * Hides the keyboard, then 200 ms later removes every message and callback still queued on
	 * handler, including any posted after finish.
	 */
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);// 移除所有Callback和Message对象
				}
			}, 200);

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		}
	}

	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		// Footer pulls go through the isLoadingMore guard; header pulls start a refresh directly,
		// without that guard.
		loadMoreTask(true);
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		getMySysMessage1List();
	}

	public void loadMoreTask(boolean isShowLoadView) {
		// While a load is running, further footer pulls only log and return, and that running load
		// clears the flag when it answers.
		if (isLoadingMore) {
			LogUtil.e("已经正在加载更多");
			return;
		}
		isLoadingMore = true;
		searchMoreDataList();
	}

}
