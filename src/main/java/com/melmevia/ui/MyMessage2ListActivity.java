/*
 * Shows the signed-in user's system messages of type "2" in a pull-to-refresh list, fetched page
 * by page from the system-message URL. The first display and each header pull run a task that
 * requests page 1 and replaces itemList. Each footer pull runs a task that requests the page
 * pageIndex points at and appends rows not already listed. In each task, getObject builds and
 * sends the request and update consumes the result, advances pageIndex and rebuilds the adapter
 * through refreshUI. Both paths share itemList, pageIndex and isLoadingMore, and isLoadingMore
 * keeps footer loads to one at a time.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

public class MyMessage2ListActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener,
		KstPullToRefreshView.OnFooterLoadListener,View.OnClickListener {
	private KstPullToRefreshView mPullRefreshView = null;
	private ListView listvew_l;
	/**
	 * Backing list for every adapter built here; the header path clears and refills it, the footer
	 * path appends to it.
	 */
	private List<SystemMessageItemVo> itemList = new ArrayList<SystemMessageItemVo>();
	/**
	 * pageIndex is the page number sent with the next request; it starts at 1 and grows by one
	 * after each non-empty response. pageSize asks for 15 rows per request.
	 */
	private int pageIndex = 1, pageSize = 15;
	protected QuickAdapter<SystemMessageItemVo> adapter;
	private TextView tv_title;
	private Button left_btn;
	/**
	 * Set by loadMoreTask before a footer request starts and cleared in both update methods.
	 */
	private boolean isLoadingMore = false;
	private TextView textview_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.x2_list_simple, null);
        // requestWindowFeature must run before setContentView or Android throws; inflating the
        // layout first does not count as setting content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(view);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);
        MainApplication.getInstance().addActivity(this);
        initView(view);
        initData();
    }

    public void initView(View view) {
    	mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        listvew_l = (ListView) view.findViewById(R.id.listvew_l);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        left_btn = (Button) view.findViewById(R.id.left_btn);
        textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
    }

    public void initData() {
    	mPullRefreshView.setOnHeaderRefreshListener(this);
    	mPullRefreshView.setOnFooterLoadListener(this);
    	mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
    	mPullRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
    	tv_title.setText("评价消息");
    	left_btn.setVisibility(View.VISIBLE);
    	left_btn.setOnClickListener(this);
    	
		// Bound to the still-empty itemList so the empty view shows until the first response;
		// refreshUI later replaces this adapter.
		adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this, R.layout.x2_systemmessage_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final SystemMessageItemVo item, boolean itemChanged) {
				helper.setText(R.id.textview_title, item.getCreateTimeStr());
				helper.setText(R.id.textview_content, item.getMessage_content());
			}
		};
			
		listvew_l.setAdapter(adapter);
		listvew_l.setEmptyView(textview_nodata);
		
		// Marks stored messages of type "2" as read for the saved UserId before fetching; this
		// lookup defaults UserId to an empty string, while the requests default it to "0".
		CitiesDBHelper.getInstance(this).setSystemMsgReadByType(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""), "2");
		getMySysMessage2List();
    }
    
    private void getMySysMessage2List() {
    	try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(MyMessage2ListActivity.this);
					isLoadingMore = false;
					mPullRefreshView.onHeaderRefreshFinish();
					mPullRefreshView.onFooterLoadFinish();
					SystemMessageVo tmpSystemMessageVo = (SystemMessageVo) obj;
					// Only a non-empty response replaces the rows; rows of other types are
					// dropped, so a page of 15 can show fewer.
					if (tmpSystemMessageVo != null && tmpSystemMessageVo.getData().size() > 0) {
						itemList.clear();
						for (SystemMessageItemVo tmp : tmpSystemMessageVo.getData()) {
							if (tmp.getMessage_type().equals("2")) {
								itemList.add(tmp);
							}
						}
						// After page 1 returns rows, pageIndex becomes 2, so the next footer load
						// asks for page 2.
						pageIndex++;
						refreshUI(true);
					} else {
						// A null result (request or parse failed) and an empty page show different
						// toasts, and the old rows stay.
						ToastUtil.getInstance().showToast(MyMessage2ListActivity.this, tmpSystemMessageVo == null ? "查询失败" : "暂无记录");
					}
				};

				public <T> T getObject() {
					SystemMessageVo vo = null;
					// Every full refresh requests page 1; update() moves pageIndex to 2 when that
					// page returns rows, so the next footer load asks for page 2.
					pageIndex = 1;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage2ListActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage2ListActivity.this));
					hcu.addParam("pageIndex", String.valueOf(pageIndex));
					hcu.addParam("pageSize", String.valueOf(pageSize));
					// Status 1 means success and the body is parsed as SystemMessageVo; any other
					// status returns null, which update reports as a failure.
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
					} else {
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) vo;
				}
			});
			// The progress dialog shown next is removed in update; the footer path shows none.
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(MyMessage2ListActivity.this, 0, "");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
    }
    private void refreshUI(boolean isNews) {
    	// Captured before the adapter swap so an appended page can return to where the user was.
    	int lastVisiPos = listvew_l.getLastVisiblePosition();
    	adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this, R.layout.x2_systemmessage_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final SystemMessageItemVo item, boolean itemChanged) {
				helper.setText(R.id.textview_title, item.getCreateTimeStr());
				helper.setText(R.id.textview_content, item.getMessage_content());
			}
		};
	    // The animation wrapper needs the list view set on it before it is installed as the list's
	    // adapter.
	    AnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
	    animAdapter.setAbsListView(listvew_l);
	    listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
				if (obj instanceof SystemMessageItemVo) {
					final SystemMessageItemVo vo = (SystemMessageItemVo) obj;
				}
			}
		});
	  //listview定位到上次可见的位置,刷新时回到顶部
		 listvew_l.post(new Runnable() {
			 @Override
			 public void run() {
				 // Posted, so it runs after setAdapter below. With isNews true it shows row 0;
				 // otherwise, for example with row 14 last visible before page 2 is appended, it
				 // selects row 14.
				 listvew_l.setSelection(isNews?0:lastVisiPos);
			 }
		 });
	    listvew_l.setAdapter(animAdapter);
	    listvew_l.setEmptyView(textview_nodata);
	    adapter.notifyDataSetChanged();
    }
    private void searchMoreDataList() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				public <T> void update(T obj) {
					isLoadingMore = false;
					mPullRefreshView.onFooterLoadFinish();
					SystemMessageVo systemMessageVo = (SystemMessageVo) obj;
					if (systemMessageVo != null && systemMessageVo.getData().size() > 0) {
						for (SystemMessageItemVo tmp : systemMessageVo.getData()) {
							// contains uses the item's equals method, so rows already shown are
							// skipped when pages overlap.
							if (tmp.getMessage_type().equals("2") && !itemList.contains(tmp)) {//过滤重复记录
								itemList.add(tmp);
							}
						}
						pageIndex++;
						// pageIndex equals 2 only when this response was page 1, so the list jumps
						// to the top; for example, a request for page 3 leaves pageIndex at 4 and
						// keeps the position.
						if (pageIndex==2) {
							refreshUI(true);
						}else{
							refreshUI(false);
						}
					} else {
						// The toast appears only past the first page; on page 1 an empty result
						// just rebuilds the list so the empty view shows.
						if (pageIndex>1) {
							ToastUtil.getInstance().showToast(MyMessage2ListActivity.this, systemMessageVo == null ? "查询失败" : "暂无记录");
						}
						if (pageIndex==1) {
							refreshUI(true);
						}
					}
				};

				public <T> T getObject() {
					SystemMessageVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage2ListActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage2ListActivity.this));
					// Unlike the header path, pageIndex is not reset here, so this asks for
					// whatever page it currently points at.
					hcu.addParam("pageIndex", String.valueOf(pageIndex));
					hcu.addParam("pageSize", String.valueOf(pageSize));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
					} else {
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) vo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Given to each KstThread started here; it declares no handleMessage of its own.
	 */
	Handler handler = new Handler() {

    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); //解绑
        LogUtil.ee("=============ondestory()");
    }

    @Override
    public void finish() {
          super.finish();
          hideKeyBoard(this.getWindow().getDecorView());
          if (handler!=null) {
        	  // 200 ms after finishing, all callbacks and messages still queued on this handler
        	  // are removed.
        	  handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					  handler.removeCallbacksAndMessages(null);
				}
			}, 200L);
          }
    }


    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.left_btn://返回
			finish();
			break;

		default:
			break;
		}
    }

	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		// Footer loads go through loadMoreTask so the isLoadingMore guard applies.
		loadMoreTask(true);
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		// Header refresh starts a page-1 fetch directly, without the isLoadingMore guard.
		getMySysMessage2List();
	}
	
	 public void loadMoreTask(boolean isShowLoadView) {
		 // A footer pull while a load is pending is logged and ignored; the flag is cleared only
		 // in update.
		 if (isLoadingMore) {//防止重复加载更多请求
			 LogUtil.e("已经正在加载更多");
		 } else {
			 isLoadingMore = true;
			 searchMoreDataList();
		 }
	 }
    
}
