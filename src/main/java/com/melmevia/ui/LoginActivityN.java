/*
 * Signs a user in with phone and password. submit checks that both fields are filled and that the
 * network is up, then gotoLogin posts the credentials with the device id and role "2" through a
 * KstThread. The listener stores the parsed reply in loginBean and sends handler a code. On
 * success, saveInfo writes the user id, token, phone and role to shared preferences, and the
 * screen moves to the main page or to the profile-completion page depending on the user's
 * isIntegrated flag. Failures show a toast, using the server's own message when it answered with a
 * result_code other than "1".
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.LoginBean;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.DeviceUtils;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.loopj.android.http.Tools;
import com.tendcloud.tenddata.TCAgent;

/**
 * 登录页面
 */
public class LoginActivityN extends BaseActivity implements View.OnClickListener {
	/**
	 * These fields are filled from their ids by AnnotationParser.initAllComponent in onCreate, so
	 * initData can only run after that call.
	 */
	@ViewComponent(id = R.id.textview_phone)
	private EditText textview_phone; // 手机号
	@ViewComponent(id = R.id.textview_passwd)
	private EditText textview_passwd; // 密码
	@ViewComponent(id = R.id.button_login)
	private Button button_login;// 登录按钮
	@ViewComponent(id = R.id.textview_fogetpwd)
	private TextView textview_fogetpwd; // 忘记密码
	@ViewComponent(id = R.id.textview_toregister)
	private TextView textview_toregister; // 注册账号
	
	/**
	 * Phone number with every space removed. submit sets it, and both the request and saveInfo
	 * reuse it.
	 */
	private String accounts;
	private String password;
	/**
	 * Set by the request listener from the login reply, and read by saveInfo and by the -2 toast
	 * in handler.
	 */
	private LoginBean loginBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		View view = getLayoutInflater().inflate(R.layout.x2_loginpage, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(this);
		//初始化注解
		AnnotationParser parser = AnnotationParser.getInstance();
		parser.initAllComponent(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Clears the handler queue 300 ms after destroy, so a login reply already posted in that
		// window is still processed, but nothing after it.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				handler.removeCallbacksAndMessages(null);
			}
		}, 300L);
		
	}
	private void initData() {
		button_login.setOnClickListener(this);
		textview_fogetpwd.setOnClickListener(this);
		textview_toregister.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			submit();
			break;
		case R.id.textview_fogetpwd:// 忘记密码
			Intent intent = new Intent(this,BackpwdStep1Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.textview_toregister:
			register();
			break;
		}
	}
	
	/**
	 * 注册
	 */
	private void register() {
		startActivity(new Intent(this, RegisterStep1Activity.class));
	}
	
	/**
	 * 登录
	 */
	private void gotoLogin() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postLoginUrl(LoginActivityN.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("deviceid", DeviceUtils.getDeviceId(LoginActivityN.this));
					// telno uses the space-stripped number from submit, while the password is read
					// from its field again here, untrimmed.
					hcu.addParam("telno", accounts);
					hcu.addParam("password", textview_passwd.getText().toString());
					// Role "2" is sent as a fixed value for every login from this screen.
					hcu.addParam("CurrRole", "2");
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						loginBean = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),
								LoginBean.class);
						// result_code "1" with isIntegrated 1 sends message 1 (main page).
						// result_code "1" with any other isIntegrated sends 2 (complete profile).
						// Other codes send -2, and a failed request sends -1.
						if(loginBean.getResult_code().equals("1")) {
							if (loginBean.getUserInfo().getIsIntegrated() == 1) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(-2);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					// The return value is unused here; results reach the screen only through
					// loginBean and handler.
					return null;
				}

				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(LoginActivityN.this);
				}});
			Thread paThread = new KstThread(item,handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在登录");
			paThread.start();
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e)); 
		}
	}
	
	/**
	 * 保存用户信息
	 */
	private void saveInfo() {
		password = textview_passwd.getText().toString().trim();
		// Writes the UserId and token keys that other screens, such as the wallet request, read
		// back. It is called only from handler cases 1 and 2, when loginBean holds a result_code
		// "1" reply.
		SharedPreferencesUtils.getInstance().setStringValByKey("UserId", loginBean.getUserId());
		SharedPreferencesUtils.getInstance().setStringValByKey("token", loginBean.getToken());
		SharedPreferencesUtils.getInstance().setStringValByKey("phone", accounts);
		SharedPreferencesUtils.getInstance().setIntValByKey("CurrRole", loginBean.getCurrRole());
	}
	private void submit() {
        // validate
        accounts = textview_phone.getText().toString();
        // Removes every space, so "138 0000 0000" is sent as "13800000000", and an input of only
        // spaces counts as empty below.
        accounts = accounts.replaceAll(" ", "");
        // This local shadows the password field. Only presence is checked, so a password made of
        // spaces passes.
        String password = textview_passwd.getText().toString();
        if (accounts.length() == 0) { 
			textview_phone
					.setError("请输入账号");
			textview_phone.requestFocus();
			return;
		} else if (password.length() == 0) {
			textview_passwd.setError("请输入密码");
			textview_passwd.requestFocus();
			return;
		}

		// No request is started without a connection; the error_net string is shown instead.
		if(Tools.isConnectNet(LoginActivityN.this)) {

			gotoLogin();
        } else {
        	ToastUtil.getInstance().makeText(LoginActivityN.this, getText(R.string.error_net), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * 处理连接返回Handler
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				saveInfo();
				// Only the main-page path sets updated_completed_info to true; the profile path
				// leaves it untouched.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("updated_completed_info", true).commit();
				Intent it=new Intent();
				ToastUtil.getInstance().showToast(LoginActivityN.this, "登录成功");
				it.setClass(LoginActivityN.this, ActivityMain.class);
				startActivity(it);
				finish();
				break;
			case 2:
				saveInfo();
				// 完善用户信息
				startActivity(new Intent(LoginActivityN.this, BasicInformation.class));
				finish();
				break;
			case -1:
				Toast.makeText(LoginActivityN.this, "登录失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				// Shows the msg text from the server's parsed reply.
				Toast.makeText(LoginActivityN.this, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};
}
