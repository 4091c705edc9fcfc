/*
 * Lists the signed-in user's transaction history from the wallet-info endpoint in a
 * pull-to-refresh list. onCreate inflates and sets the layout, registers with EventBus, and calls
 * initView and then initData, which installs an empty placeholder adapter and starts
 * getMyPayInfoList. That method sends one GET request, with no paging, and on success replaces
 * itemList and rebuilds the adapter in refreshUI. A header pull repeats the same request, while a
 * footer pull requests nothing and only ends its animation. The EventBus registration is undone in
 * onDestroy, and onResume and onPause report to TCAgent.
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

import com.melmevia.bus.EventBus;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.PayInfoListVo;
import com.melmevia.pojo.WalletInfoVo;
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
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class PayInfoListActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener,
		KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {
	private KstPullToRefreshView mPullRefreshView = null;
	private EnhancedQuickAdapter<PayInfoListVo> adapter;
	private List<PayInfoListVo> itemList = new ArrayList<PayInfoListVo>();
	private ListView listvew_l;
	private TextView tv_title, textview_nodata;
	private Button left_btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View myview = getLayoutInflater().inflate(R.layout.x2_list_simple, null);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(myview);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(PayInfoListActivity.this);
		initView(myview);
		initData();
	}

	public void initView(View mainView) {
		mPullRefreshView = (KstPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
		listvew_l = (ListView) mainView.findViewById(R.id.listvew_l);
		tv_title = (TextView) mainView.findViewById(R.id.tv_title);
		left_btn = (Button) mainView.findViewById(R.id.left_btn);
		textview_nodata = (TextView) mainView.findViewById(R.id.textview_nodata);
	}

	public void initData() {

		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		tv_title.setText("我的交易历史");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);

		// A placeholder adapter with empty rows, so the list has an adapter before data arrives.
		// refreshUI replaces it.
		adapter = new EnhancedQuickAdapter<PayInfoListVo>(PayInfoListActivity.this, R.layout.x2_payinfo_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final PayInfoListVo item, boolean itemChanged) {

			}
		};
		listvew_l.setAdapter(adapter);
		// The first load starts only after the listeners and placeholder adapter are in place,
		// because update uses both.
		getMyPayInfoList();
	}

	private void getMyPayInfoList() {
		try {
			TaskItem item = new TaskItem();

			item.setListener(new TaskObjectListener() {

				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(PayInfoListActivity.this);
					// This single task serves both the header and the footer, so both animations
					// are ended on every reply.
					mPullRefreshView.onHeaderRefreshFinish();
					mPullRefreshView.onFooterLoadFinish();
					WalletInfoVo walletInfoVo = (WalletInfoVo) obj;
					if (walletInfoVo != null && walletInfoVo.getResultCodeInt() == 1) {
						itemList.clear();
						// The whole list is replaced by the reply's PayInfoList, so a header pull
						// reloads everything rather than appending.
						itemList.addAll(walletInfoVo.getData().getPayInfoList());
						refreshUI(true);
					} else {
						ToastUtil.getInstance().showToast(
								PayInfoListActivity.this,
								(walletInfoVo == null ? "查询失败" : ResultCodeConstants.getErrorMsgByCode(
										walletInfoVo.getResultCodeInt(), walletInfoVo.getMsg())));
					}
				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					WalletInfoVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getMyWalletInfoUrl(PayInfoListActivity.this),
							HttpClientUtil.METHOD_GET);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(PayInfoListActivity.this));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {

						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), WalletInfoVo.class);

					} else {
						// Unlike the evaluation screen, nothing is sent to handler here; the null
						// return leads update to show the failure toast.
						LogUtil.e("=====请求失败，请检查网络");

					}

					return (T) vo;
				}

			});
			Thread paThread = new KstThread(item, handler);
			// The progress dialog is shown for every load, header pulls included, and update
			// removes it.
			KstDialogUtil.getInstance().showProgressDialog(PayInfoListActivity.this, 0, "");
			paThread.start();

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void refreshUI(final boolean isNews) {
		// Captured before setAdapter resets the scroll position.
		final int lastVisiPos = listvew_l.getLastVisiblePosition();
		adapter = new EnhancedQuickAdapter<PayInfoListVo>(PayInfoListActivity.this, R.layout.x2_payinfo_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final PayInfoListVo item, boolean itemChanged) {
				helper.setText(R.id.textview_title, item.getOrderNo());
				helper.setText(R.id.textview_time, item.getCreateTimeStr());
				helper.setText(R.id.textview_price, item.getRealPrice() + "元");
				helper.setText(R.id.textview_status, item.getStatusName());
				helper.setText(R.id.textview_stuname, item.getStudentName());
				helper.setText(R.id.textview_teachname, item.getTeacherName());
			}
		};
		// Set again on each refresh, replacing the previous listener; it logs the object of the
		// clicked row.
		listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
				if (obj instanceof PayInfoListVo) {
				}
			}
		});
		// Runs after setAdapter below, so the chosen position is not lost when the adapter
		// changes.
		listvew_l.post(new Runnable() {
			@Override
			public void run() {
				listvew_l.setSelection(isNews ? 0 : lastVisiPos);
			}
		});
		// Replaces the placeholder adapter or the one from the previous refresh.
		listvew_l.setAdapter(adapter);
		listvew_l.setEmptyView(textview_nodata);
		adapter.notifyDataSetChanged();
	}

	protected void onResume() {
		super.onResume();
		// Reports the resume of this screen to TCAgent, matched by onPause below.
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Without this the EventBus registration from onCreate would stay after the activity is
		// gone.
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
	}

	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			// 200 ms after finishing, every pending callback and message on handler is dropped.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}

	/**
	 * No message value is handled, so anything sent by KstThread is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		// No further page is requested; loadMoreTask just ends the footer animation.
		loadMoreTask(true);
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		// Reruns the full request, which replaces itemList when it succeeds.
		getMyPayInfoList();
	}

	public void loadMoreTask(final boolean isShowLoadView) {
		mPullRefreshView.onFooterLoadFinish();
	}

}
