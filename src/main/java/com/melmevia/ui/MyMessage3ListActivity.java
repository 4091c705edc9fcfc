/*
 * Shows the signed-in user's payment messages (message type "3") in a pull-to-refresh list.
 * onCreate inflates the layout, then initData wires the refresh callbacks, binds a first adapter
 * and starts the first fetch through getMySysMessage3List. A header pull reloads from page 1 and
 * replaces itemList. A footer pull passes loadMoreTask's isLoadingMore guard to
 * searchMoreDataList, which appends the page named by pageIndex. Both fetches post UserId, token,
 * version, pageIndex and pageSize to the same URL through a KstThread that receives the shared
 * handler field, and both end in refreshUI, which rebinds an animated adapter over itemList.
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

/** 
 * @Description :(支付消息) 
 * 
 */
public class MyMessage3ListActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener,KstPullToRefreshView.OnFooterLoadListener,View.OnClickListener {
	private KstPullToRefreshView mPullRefreshView = null;
	private ListView listvew_l ;
	private TextView textview_nodata;
	private TextView tv_title;//title
	private Button left_btn;//返回按钮
	
	protected QuickAdapter<SystemMessageItemVo> adapter ;
	/**
	 * One list shared by every adapter built here; the fetch callbacks change it in place, and
	 * refreshUI binds each new adapter to this same instance.
	 */
	private List<SystemMessageItemVo> itemList = new ArrayList<SystemMessageItemVo>();
	
	/**
	 * Next page to request. It starts at 1, is reset to 1 by every header refresh, and goes up by
	 * one after each response that carries rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * Set by loadMoreTask and cleared in both fetch callbacks, so further footer pulls are ignored
	 * until a response arrives.
	 */
	private boolean isLoadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_list_simple,null);
		// Must run before setContentView, which is why the view is inflated first and attached
		// only afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏
		setContentView(view);
		
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		MainApplication.getInstance().addActivity(this);
		
		initView(view);
		initData();
	}
	public void initView(View view){
	    mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
	    listvew_l = (ListView) view.findViewById(R.id.listvew_l);
	    
	    tv_title = (TextView)view.findViewById(R.id.tv_title);
	    left_btn = (Button)view.findViewById(R.id.left_btn);
	    textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
	}
	 
	public void initData(){
		 mPullRefreshView.setOnHeaderRefreshListener(this);
	     mPullRefreshView.setOnFooterLoadListener(this);
	     mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
	     mPullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
	     tv_title.setText("支付消息");
		 left_btn.setVisibility(View.VISIBLE);
		 left_btn.setOnClickListener(this);
	     // Only the first binding; refreshUI replaces this adapter after each load.
	     adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this,
					R.layout.x2_systemmessage_item, itemList) {
				@Override
				protected void convert(final BaseAdapterHelper helper, SystemMessageItemVo item,boolean itemChanged) {
					helper.setText(R.id.textview_title, item.getCreateTimeStr());
					helper.setText(R.id.textview_content, item.getMessage_content());
				}
			};
			listvew_l.setAdapter(adapter);
	        listvew_l.setEmptyView(textview_nodata);
			// Passes the stored UserId (empty string if unset) and type "3" before the first fetch
			// starts.
			CitiesDBHelper.getInstance(this).setSystemMsgReadByType(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""), "3");
			getMySysMessage3List();
	}
	/**
	 * Runs on first load and on each header pull, and shows a progress dialog that update removes.
	 */
	private void getMySysMessage3List(){
	       try{
	    	   	TaskItem item = new TaskItem();
				item.setListener(new TaskObjectListener() {
					@Override
					public <T> void update(T obj) {
						KstDialogUtil.getInstance().removeDialog(MyMessage3ListActivity.this);
						MyMessage3ListActivity.this.isLoadingMore = false;
						// Ends both pull indicators and clears isLoadingMore, so a footer load
						// still pending when this reply lands no longer blocks later loads.
						MyMessage3ListActivity.this.mPullRefreshView.onHeaderRefreshFinish();
						MyMessage3ListActivity.this.mPullRefreshView.onFooterLoadFinish();
		        		SystemMessageVo tmpSystemMessageVo = (SystemMessageVo)obj;
						// Rows replace itemList only when the response has data, so a failed or
						// empty reply leaves the current list on screen. Only type "3" rows are
						// kept; if a page holds none, the list ends up empty yet pageIndex still
						// advances.
						if(tmpSystemMessageVo!=null&& tmpSystemMessageVo.getData().size()>0){
							itemList.clear();
							for(SystemMessageItemVo tmp:tmpSystemMessageVo.getData()){
								if(tmp.getMessage_type().equals("3")){
									itemList.add(tmp);
								}
							}
							MyMessage3ListActivity.this.pageIndex = MyMessage3ListActivity.this.pageIndex+1;
							refreshUI(true);
			         	}else{
			         		// A null object means getObject's request status was not 1; a non-null
			         		// one with no rows means the server returned nothing.
			         		ToastUtil.getInstance().showToast(MyMessage3ListActivity.this, tmpSystemMessageVo == null ? "查询失败":"暂无记录");
			         	}
					}
					@Override
					public <T> T getObject() {
						// Every header refresh restarts at page 1. update() moves pageIndex to 2
						// when that page returns rows, so the first footer load asks for page 2.
						MyMessage3ListActivity.this.pageIndex = 1;	//重新加载
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage3ListActivity.this), HttpClientUtil.METHOD_POST);
						hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")); 
						hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0")); 
						hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage3ListActivity.this));
						hcu.addParam("pageIndex", String.valueOf(MyMessage3ListActivity.this.pageIndex));
						hcu.addParam("pageSize", String.valueOf(MyMessage3ListActivity.this.pageSize));
						X2HttpResultVo x2HttpResultVo =  hcu.syncConnectNew(null);
						SystemMessageVo vo = null;
						// Any status other than 1 leaves vo null, which update reports as a failed
						// query.
						if (x2HttpResultVo.getStatus() == 1){
			            	vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
			            }else{
			            	LogUtil.e("=====请求失败，请检查网络");
			            }
					return (T)vo;
				    }
				});
				Thread paThread = new KstThread(item, handler);
				KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
				paThread.start();
	        }catch(Exception e){
	        	LogUtil.e(Log.getStackTraceString(e));
	        }
		}
	/**
	 * isNews true scrolls to the top. False restores the last visible row, captured before the
	 * adapter is swapped, so appended rows keep the user's place instead of jumping back to the
	 * start.
	 */
	private void refreshUI(boolean isNews){
		int lastVisiPos = listvew_l.getLastVisiblePosition();
		adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this,
				R.layout.x2_systemmessage_item, itemList) {
			@Override
			protected void convert(final BaseAdapterHelper helper, SystemMessageItemVo item,boolean itemChanged) {
				helper.setText(R.id.textview_title, item.getCreateTimeStr());
				helper.setText(R.id.textview_content, item.getMessage_content());
			}
		};
		AnimationAdapter animAdapter = new ScaleInAnimationAdapter(adapter);
		// The animation adapter is given the list it animates before it becomes that list's
		// adapter.
		animAdapter.setAbsListView(listvew_l);
	     //点击Item事件
		listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	                Object obj = parent.getItemAtPosition(position);
                    LogUtil.e(getClass().getSimpleName()+"ItemClickListener"+"  obj="+obj);
	                if(obj instanceof SystemMessageItemVo){
	                	SystemMessageItemVo vo = (SystemMessageItemVo)obj;
	                	
	                }
	            }
	        });
		 // Posted to the list's queue, so it runs after the setAdapter call below rather than
		 // before it.
		 listvew_l.post(new Runnable() {   
             @Override   
             public void run() {   
            	 listvew_l.setSelection(isNews?0:lastVisiPos);   
             }   
         });	
		listvew_l.setAdapter(animAdapter);
        listvew_l.setEmptyView(textview_nodata);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Footer-pull fetch. Unlike the header refresh, it shows no dialog and leaves pageIndex as it
	 * is, so it asks for the page after the last one loaded.
	 */
	private void searchMoreDataList(){
		try{
	    	   	TaskItem item = new TaskItem();
				item.setListener(new TaskObjectListener() {
					@Override
					public <T> void update(T obj) {
						//当isLoadingMore=false 可解发找更多
						MyMessage3ListActivity.this.isLoadingMore = false;
						MyMessage3ListActivity.this.mPullRefreshView.onFooterLoadFinish();
		         	    SystemMessageVo systemMessageVo = (SystemMessageVo)obj;
						if(systemMessageVo!=null&& systemMessageVo.getData().size()>0){
						    for(SystemMessageItemVo tmp:systemMessageVo.getData()){
						    	if(tmp.getMessage_type().equals("3")){
									// Skips rows already present, judged by SystemMessageItemVo
									// equality, so overlapping pages don't add the same entry
									// twice.
									if(!itemList.contains(tmp)){
										itemList.add(tmp);
									}
								}
						    }
							MyMessage3ListActivity.this.pageIndex = MyMessage3ListActivity.this.pageIndex+1;
							// pageIndex reaching 2 means page 1 was just loaded, so the view goes
							// to the top. Example: after a header refresh with rows, pageIndex is
							// 2; the footer asks for page 2, gets rows, pageIndex becomes 3, and
							// refreshUI(false) keeps the user's place.
							if(MyMessage3ListActivity.this.pageIndex == 2){
								refreshUI(true);
							}else{
								refreshUI(false);
							}
		         	    }else{
		         	    	// The toast appears only when an earlier page exists. At pageIndex 1
		         	    	// nothing has loaded yet, so refreshUI(true) binds the empty list and
		         	    	// shows its empty view instead.
		         	    	if(MyMessage3ListActivity.this.pageIndex>1){
		         	    		  ToastUtil.getInstance().showToast(MyMessage3ListActivity.this, systemMessageVo == null ? "查询失败":"暂无记录");
		         	    	}
		         	    	if(MyMessage3ListActivity.this.pageIndex == 1){
		         	    		  refreshUI(true);
		         	    	}
		         	    }
					}
					@Override
					public <T> T getObject() {
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage3ListActivity.this), HttpClientUtil.METHOD_POST);
					    hcu.addParam("UserId",SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")); 
					    hcu.addParam("token",SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));  
					    hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage3ListActivity.this));
					    hcu.addParam("pageIndex", String.valueOf(MyMessage3ListActivity.this.pageIndex)); 
					    hcu.addParam("pageSize", String.valueOf(MyMessage3ListActivity.this.pageSize)); 
					    X2HttpResultVo x2HttpResultVo =  hcu.syncConnectNew(null);
					    SystemMessageVo vo = null;
						if (x2HttpResultVo.getStatus() == 1){
			            	vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
			            }else{
			            	LogUtil.e("=====请求失败，请检查网络");
			            }
					return (T)vo;
				}
				});
				Thread paThread = new KstThread(item, handler);
				paThread.start();
			}catch(Exception e){
				LogUtil.e(Log.getStackTraceString(e));
			} 
		}
	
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
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
	}	
	@Override
	public void finish() {
		super.finish();
		// Hides the soft keyboard for the window's decor view once finish has been requested.
		hideKeyBoard(this.getWindow().getDecorView());
		if (handler != null) {
			// Clears anything still queued on handler 200 ms after finishing, so late results are
			// dropped.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}}, 200);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn://返回
			MyMessage3ListActivity.this.finish();
			break;
		default:
			break;
		}
	}
	public void onFooterLoad(KstPullToRefreshView view) {
		// Footer pull from KstPullToRefreshView, routed through the isLoadingMore guard.
		loadMoreTask(true);
	}
	/**
	 * A header pull bypasses the guard and always starts a fresh page-1 fetch.
	 */
	public void onHeaderRefresh(KstPullToRefreshView view) {
		getMySysMessage3List();
	}
	public void loadMoreTask(boolean isShowLoadView) {
			if (isLoadingMore) {
					LogUtil.e("已经正在加载更多");
					return;
			}
			isLoadingMore = true;
			searchMoreDataList();
	}
	/**
	 * Handed to every KstThread and cleared after finish(); its handleMessage does nothing itself.
	 */
	Handler handler = new Handler() {@Override public void handleMessage(Message msg) {}};
	
}
