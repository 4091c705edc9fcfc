/*
 * Opens the detail screen for one student request, whose id arrives as the "lessionId" intent
 * extra. onCreate fills the annotated view fields through AnnotationParser, registers with
 * EventBus, and starts a KstThread that posts the id to the server while a progress dialog shows.
 * When the response has status 1, the raw body is stored under "userData" in SharedPreferences and
 * parsed to StudentInfoVo, and update then only removes the dialog. finish clears the handler's
 * queue 200 ms later, and onDestroy unregisters from EventBus.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.StudentInfoVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.tendcloud.tenddata.TCAgent;

public class StudentReqDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewComponent(id = R.id.imagebtn_head)
	private ImageButton imagebtn_head;
	@ViewComponent(id = R.id.textview_title)
	private TextView textview_title;
	@ViewComponent(id = R.id.textview_username)
	private TextView textview_username;
	@ViewComponent(id = R.id.textview_age)
	private TextView textview_age;
	@ViewComponent(id = R.id.textview_course)
	private TextView textview_course;
	@ViewComponent(id = R.id.textview_publishdate)
	private TextView textview_publishdate;
	@ViewComponent(id = R.id.textview_away)
	private TextView textview_away;
	@ViewComponent(id = R.id.textview_address)
	private TextView textview_address;
	@ViewComponent(id = R.id.textview_sex)
	private TextView textview_sex;
	@ViewComponent(id = R.id.textview_schoolname)
	private TextView textview_schoolname;
	@ViewComponent(id = R.id.textview_signature)
	private TextView textview_signature;
	@ViewComponent(id = R.id.textview_introduction)
	private TextView textview_introduction;
	@ViewComponent(id = R.id.textview_content)
	private TextView textview_content;
	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;
	@ViewComponent(id = R.id.button_sumbit)
	private Button button_sumbit;
	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;
	@ViewComponent(id = R.id.tv_gradex)
	private TextView tv_gradex;
	@ViewComponent(id = R.id.tv_honesty)
	private TextView tv_honesty;

	/**
	 * Read from the "lessionId" extra and later posted as the ReuquestId parameter. It stays null
	 * when the extra is missing.
	 */
	private String requestid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_personinfo_activity, null);
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// This registration is balanced by the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		MainApplication.getInstance().addActivity(this);

		if(getIntent() != null){
			requestid = getIntent().getStringExtra("lessionId");
		}

		AnnotationParser parser = AnnotationParser.getInstance();
		// Fills each field marked @ViewComponent from its id. It runs after setContentView so that
		// those views exist.
		parser.initAllComponent(this);
		LogUtil.e("requestid===" + requestid);

		initView(view);
		initData();
	}

	public void initData() {
		initStudentRequestDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	private void initStudentRequestDetail(){
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// Only removes the progress dialog that was shown before the thread started.
					// Whatever getObject returned is not used here.
					KstDialogUtil.getInstance().removeDialog(StudentReqDetailActivity.this);
				}
				@Override
				public <T> T getObject() {
					StudentInfoVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getStudentMessagPostGetReuestClassUrl(StudentReqDetailActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token",SharedPreferencesUtils.getInstance().getStringValByKey("token","0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(StudentReqDetailActivity.this));
					hcu.addParam("ReuquestId", requestid);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// A status other than 1 only logs and returns null. A status 1 body is cached
					// under "userData" before it is parsed, replacing any earlier value stored
					// under that key.
					if(x2HttpResultVo.getStatus() == 1){
						SharedPreferencesUtils.getInstance().setStringValByKey("userData", x2HttpResultVo.getResponseString());
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),StudentInfoVo.class);
					}else {
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) vo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			// The dialog is shown with an empty message before the thread starts, so that update
			// can remove it.
			KstDialogUtil.getInstance().showProgressDialog(StudentReqDetailActivity.this, 0,"");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * handleMessage does nothing. The handler is passed to KstThread and cleared in finish.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public void initView(View layout) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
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
		// Hides the soft keyboard, using the decor view, after the activity has finished.
		hideKeyBoard(getWindow().getDecorView());
		if(handler != null) {
			// After 200 ms this drops every pending callback and message on the handler, whatever
			// posted them.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			},200);
		}
	}

	@Override
	public void onClick(View v) {
	}


}
