/*
 * Shows the signed-in user's published student requests in a list. onCreate wires the title and
 * back button in initData, then getData posts the stored UserId, token and app version to the list
 * endpoint on a KstThread while a progress dialog is up. The listener's getObject builds the
 * request and parses the JSON, and update closes the dialog and, on result code 1, swaps in the
 * returned items and rebuilds the adapter through refreshUI. The shared handler shows a
 * network-failure toast, and the static isStupublishEdit flag makes onResume clear and reload the
 * list.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.adapter.StudentPublishAdapter;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.MyPublishStuInfoVo;
import com.melmevia.pojo.MyPublishStuItemVo;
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
import com.melmevia.util.UrlUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class PublishDetailStuActivity extends BaseActivity implements OnClickListener{

	private ListView studentpublish_list;

	private TextView tv_title,textview_nodata;
	
	private Button left_btn;
	
	private List<MyPublishStuItemVo> mypublishstulist;


	private StudentPublishAdapter studentpublishAdapter;

	/**
	 * Static so other screens can set it; onResume reads it and resets it to false, so one edit
	 * causes one reload.
	 */
	public static boolean isStupublishEdit = false;

	final private String TAG = PublishDetailStuActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated into a View first because initData looks up every child on this view rather
		// than on the activity.
		View view = getLayoutInflater().inflate(R.layout.activity_studentpublish_list, null);
		// requestWindowFeature has to run before setContentView, or Android rejects the call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		AppManager.getAppManager().addActivity(this);
		initData(view);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		if (isStupublishEdit) {
			isStupublishEdit = false;
			// Clearing and refreshing before the new fetch makes the empty view appear instead of
			// stale items while the request runs.
			mypublishstulist.clear();
			refreshUI();
			getData();
		}
	}

	public void initData(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
		left_btn = (Button) view.findViewById(R.id.left_btn);
		studentpublish_list = (ListView) view.findViewById(R.id.studentpublish_list);
		tv_title.setText("我的发布");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		// Starts as an empty list so onResume can clear it even if no fetch has returned yet.
		mypublishstulist = new ArrayList<MyPublishStuItemVo>();
	}

	private void getData() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(PublishDetailStuActivity.this);
					// A null result (non-1 HTTP status) or a result code other than 1 leaves the
					// current list untouched; only the dialog is closed.
					MyPublishStuInfoVo infoVo = (MyPublishStuInfoVo) obj;
					if (infoVo != null && (infoVo.getResultCodeInt() == 1)) {
						mypublishstulist = infoVo.getData();
						// This text is only shown while the list is empty, because refreshUI
						// registers it as the empty view.
						if (mypublishstulist.size() <= 0) {
							textview_nodata.setText("您当前没有发布任何需求，快去发布吧");
						}
						refreshUI();
					}
				}

				@Override
				public <T> T getObject() {
					String url = UrlUtil.getMyPublishStuListUrl(PublishDetailStuActivity.this);
					MyPublishStuInfoVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
					// If the preferences hold no value, both UserId and token are sent as "0".
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(PublishDetailStuActivity.this));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Only status 1 is parsed; any other status posts message -1 so the handler
					// shows a network toast, and null is returned to update.
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), MyPublishStuInfoVo.class);
					} else
						handler.sendEmptyMessage(-1);
					return (T) vo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			// The dialog is shown before the thread starts, so it is already up when update tries
			// to remove it.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	
	private void refreshUI() {
		// A fresh adapter is built on each refresh because getData replaces the list object with
		// the one from the response, so an old adapter would still hold the previous list.
		studentpublishAdapter = new StudentPublishAdapter(mypublishstulist, this);
		studentpublish_list.setAdapter(studentpublishAdapter);
		studentpublish_list.setEmptyView(textview_nodata);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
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
		// Hides any open soft keyboard using the window's root view.
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			// clear pending callbacks and messages shortly after finishing
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					// Passing null removes every pending callback and message on this handler,
					// including a queued failure toast.
					handler.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message -1 is acted on; any other value is ignored.
			switch (msg.what) {
			case -1:// 请求失败，请检查网络！
				Toast.makeText(PublishDetailStuActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button only closes this screen.
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
