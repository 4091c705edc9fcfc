/*
 * Logs the user out after a yes/no confirmation. loginOut copies UserId and token, starts a logout
 * request with those copies without waiting for it, and then clears the stored login data. Finally
 * it posts FinishActivityMainEvent and finishes every activity that AppManager tracks.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.FinishActivityMainEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.rengwuxian.materialdialog.MaterialDialog;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 学生的设置页面: 退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	@ViewComponent(id = R.id.left_btn)
	private Button left_btn; // 返回
	@ViewComponent(id = R.id.button_logout)
	private Button button_logout; // 退出登录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.x2_setting);
		AppManager.getAppManager().addActivity(this);
		// Assigns the @ViewComponent fields, so it must precede the listener calls below.
		AnnotationParser.getInstance().initAllComponent(this);
		left_btn.setOnClickListener(this);
		button_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.button_logout:
			final MaterialDialog dialog = new MaterialDialog(this);
			dialog.setMessage("确定退出？").setPositiveButton(getText(android.R.string.yes).toString(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before loginOut, because loginOut finishes all activities, this
					// one included.
					dialog.dismiss();
					loginOut();
				}
			}).setNegativeButton(getText(android.R.string.no).toString(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
	}

	/**
	 * 通知服务器退出(不关心返回内容), 清除登录信息, 关闭打开的页面; 下次启动进入登录页面
	 */
	private void loginOut() {
		// Copied into finals before the preferences are cleared below, since the worker may run
		// after that.
		final String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0");
		final String token = SharedPreferencesUtils.getInstance().getStringValByKey("token", "0");
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}

				@Override
				public <T> T getObject() {
					// Skips the request when no user is stored, whether the value is empty or the
					// "0" default.
					if (!StringUtils.isEmpty(userId) && !"0".equals(userId)) {
						// Uses the application context, which stays valid after this activity
						// finishes.
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.GetPostLogoutURL(getApplicationContext()), HttpClientUtil.METHOD_POST);
						hcu.addParam("UserId", userId);
						hcu.addParam("token", token);
						hcu.addParam("versionNo", TeacherUtils.getVersionName(getApplicationContext()));
						hcu.syncConnectNew(null);
					}
					return null;
				}
			});
			// No handler is passed, since no result needs to come back.
			new KstThread(item, null).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		// Cleared right after the thread starts, without waiting for the server.
		SharedPreferencesUtils.getInstance().setStringValByKey("UserId", "");
		SharedPreferencesUtils.getInstance().setStringValByKey("userData", "");
		SharedPreferencesUtils.getInstance().setStringValByKey("token", "");
		EventBus.getDefault().post(new FinishActivityMainEvent());
		AppManager.getAppManager().finishAllActivity();
	}
}
