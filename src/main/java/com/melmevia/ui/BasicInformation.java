/*
 * Collects a name and sex and hands them to save(), which posts one key/value request after
 * another on a KstThread. The handler-side update() closes the progress dialog and either shows
 * the failure or opens ActivityMain and closes this screen.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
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

/**
 * 首次登录后完善基本资料(姓名, 性别), 保存后进入主页面
 */
public class BasicInformation extends BaseActivity {
	@ViewComponent(id = R.id.edittext_username)
	private EditText edittext_username; // 姓名
	@ViewComponent(id = R.id.radio_male)
	private RadioButton radio_male; // 男
	@ViewComponent(id = R.id.radio_female)
	private RadioButton radio_female; // 女
	@ViewComponent(id = R.id.button_submit)
	private Button button_submit; // 保存

	/**
	 * Created on the main thread, so KstThread runs update() there and the toasts and activity
	 * start are safe to do.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.x2_basic_information);
		AppManager.getAppManager().addActivity(this);
		// Fills the @ViewComponent fields; it must follow setContentView and come before
		// button_submit is used just below.
		AnnotationParser.getInstance().initAllComponent(this);
		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edittext_username.getText().toString().trim();
				// The name is trimmed first, so a name of spaces alone is rejected.
				if (name.length() == 0) {
					edittext_username.setError("请输入姓名");
					edittext_username.requestFocus();
				} else if (!radio_male.isChecked() && !radio_female.isChecked()) {
					Toast.makeText(BasicInformation.this, "请选择性别", Toast.LENGTH_SHORT).show();
				} else {
					// keyValues alternates key and value; sex is sent as "男" or "女".
					save(new String[] { "name", name, "sex", radio_male.isChecked() ? "男" : "女" });
				}
			}
		});
	}

	/**
	 * 逐项提交 key/value; 全部成功后进入主页面, 否则提示服务器的回复
	 */
	private void save(final String[] keyValues) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> T getObject() {
					BaseVo vo = null;
					// The loop steps by two: i = 0 sends name, i = 2 sends sex.
					for (int i = 0; i < keyValues.length; i += 2) {
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getPostKeyUrl(BasicInformation.this), HttpClientUtil.METHOD_POST);
						hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
						hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
						hcu.addParam("versionNo", TeacherUtils.getVersionName(BasicInformation.this));
						hcu.addParam("currrole", String.valueOf(SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2)));
						hcu.addParam("key", keyValues[i]);
						hcu.addParam("value", keyValues[i + 1]);
						X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
						// A transport failure returns null and shows the network toast, even if
						// the name was already saved.
						if (x2HttpResultVo.getStatus() != 1) {
							return null;
						}
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
						// The loop stops at the first refused pair, and that reply's msg is shown;
						// when both pairs pass, vo is the last reply, with code "1".
						if (!"1".equals(vo.getResult_code())) {
							break;
						}
					}
					return (T) vo;
				}

				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(BasicInformation.this);
					BaseVo vo = (BaseVo) obj;
					if (vo == null) {
						Toast.makeText(BasicInformation.this, "保存失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
					} else if (!"1".equals(vo.getResult_code())) {
						Toast.makeText(BasicInformation.this, vo.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						startActivity(new Intent(BasicInformation.this, ActivityMain.class));
						finish();
					}
				}
			});
			// The dialog is shown before the thread starts, so update() always has one to remove.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在保存");
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
