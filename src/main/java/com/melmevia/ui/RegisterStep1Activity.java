/*
 * Registers a phone number. One button asks the server to send a check code, and the other submits
 * phone, code and password. Both go through send, which posts alternating key/value pairs on a
 * worker task and toasts the server's msg. The layout, check-code URL, password prompt and submit
 * step are protected hooks, so a subclass can reuse the flow. Only the submit request closes the
 * page, and only when result_code is "1".
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.melmevia.util.UrlUtil;

/**
 * 注册: 手机号获取验证码, 再凭验证码设置密码. 成功后回到登录页面. 找回密码(BackpwdStep1Activity)是同一流程
 */
public class RegisterStep1Activity extends BaseActivity implements View.OnClickListener {
	@ViewComponent(id = R.id.left_btn)
	private Button left_btn; // 返回
	@ViewComponent(id = R.id.edittext_phone)
	private EditText edittext_phone; // 手机号
	@ViewComponent(id = R.id.edittext_checkcode)
	private EditText edittext_checkcode; // 验证码
	@ViewComponent(id = R.id.button_getcode)
	private Button button_getcode; // 获取验证码
	@ViewComponent(id = R.id.edittext_passwd)
	private EditText edittext_passwd; // 密码
	@ViewComponent(id = R.id.button_submit)
	private Button button_submit; // 注册

	/**
	 * Plain handler created on the UI thread and given to each KstThread; it has no message
	 * handling of its own.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		AppManager.getAppManager().addActivity(this);
		// Assigns the @ViewComponent fields, so it must run before the listener calls below that
		// use them.
		AnnotationParser.getInstance().initAllComponent(this);
		left_btn.setOnClickListener(this);
		button_getcode.setOnClickListener(this);
		button_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Spaces are stripped anywhere in the number, so "139 1234 5678" is sent as "13912345678".
		String phone = edittext_phone.getText().toString().replaceAll(" ", "");
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.button_getcode:
			if (phone.length() == 0) {
				edittext_phone.setError("请输入手机号");
				edittext_phone.requestFocus();
				return;
			}
			send(getCheckCodeUrl(), new String[] { "telno", phone }, "正在获取验证码", false);
			break;
		case R.id.button_submit:
			String checkcode = edittext_checkcode.getText().toString().trim();
			// The password is not trimmed, so spaces count toward its length and are sent as
			// typed.
			String password = edittext_passwd.getText().toString();
			if (phone.length() == 0) {
				edittext_phone.setError("请输入手机号");
				edittext_phone.requestFocus();
				return;
			} else if (checkcode.length() == 0) {
				edittext_checkcode.setError("请输入验证码");
				edittext_checkcode.requestFocus();
				return;
			} else if (password.length() == 0) {
				// getPasswordError lets a subclass change the prompt text.
				edittext_passwd.setError(getPasswordError());
				edittext_passwd.requestFocus();
				return;
			}
			submit(phone, checkcode, password);
			break;
		}
	}

	protected int getLayoutId() {
		return R.layout.x2_register;
	}

	protected String getCheckCodeUrl() {
		return UrlUtil.getCheckCodeUrl(this);
	}

	protected String getPasswordError() {
		return "请输入密码";
	}

	/**
	 * 手机号, 验证码和密码都已填写
	 */
	protected void submit(String phone, String checkcode, String password) {
		// CurrRole is fixed at "2" for this registration.
		send(UrlUtil.postRegisterUrl(this), new String[] { "telno", phone, "checkcode", checkcode,
				"password", password, "CurrRole", "2" }, "正在注册", true);
	}

	/**
	 * 提交请求并提示服务器的回复; closeOnSuccess 时成功后关闭本页
	 */
	protected void send(final String url, final String[] params, String tip, final boolean closeOnSuccess) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
					// params is read as alternating key and value, so it must have an even length
					// or the last key has no value at i + 1.
					for (int i = 0; i < params.length; i += 2) {
						hcu.addParam(params[i], params[i + 1]);
					}
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Any other status returns null, which update reports as a network failure.
					if (x2HttpResultVo.getStatus() == 1) {
						return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
					}
					return null;
				}

				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(RegisterStep1Activity.this);
					BaseVo vo = (BaseVo) obj;
					if (vo == null) {
						Toast.makeText(RegisterStep1Activity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(RegisterStep1Activity.this, vo.getMsg(), Toast.LENGTH_SHORT).show();
					// The check-code request passes false, so it only shows the message.
					// Registration closes the page only on result_code "1".
					if (closeOnSuccess && "1".equals(vo.getResult_code())) {
						finish();
					}
				}
			});
			// Shown before the thread starts so that update has a dialog to remove.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, tip);
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
