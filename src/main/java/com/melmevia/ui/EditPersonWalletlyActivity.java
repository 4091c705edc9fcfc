/*
 * Fills a spinner with the "wallettype" dictionary entries, then selects the type and fills the
 * fields from the intent extras. Save sends three key/value pairs in turn on a KstThread. The
 * result comes back as handler messages -1, -2 or 1 sent from the worker, while update() only
 * removes the progress dialog. Message 1 sets the static refresh flag on the wallet screen and
 * closes this one.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.adapter.SpinnerArrayAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.Dictionarie;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.KeyValueVo;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户: 账户类型、开户银行、账号, 逐项经 Setting/PostKey 保存.
 */
public class EditPersonWalletlyActivity extends BaseActivity implements View.OnClickListener {

	private Spinner spinner_wallettype;
	private EditText edittext_bankname;
	private EditText edittext_walletaccount;
	/**
	 * Entries are added in dictionary order, so list indexes match spinner positions for the
	 * selection loop and for getSelectedItem.
	 */
	private List<KeyValueVo> wallettypeValueList = new ArrayList<KeyValueVo>();
	/**
	 * The worker thread writes this just before sending -2, and the handler reads it on the main
	 * thread.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is only inflated here; requestWindowFeature still comes before setContentView,
		// which is what Android requires.
		View view = getLayoutInflater().inflate(R.layout.activity_edit_wallet, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		AppManager.getAppManager().addActivity(this);

		Button left_btn = (Button) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		spinner_wallettype = (Spinner) findViewById(R.id.spinner_wallettype);
		edittext_bankname = (EditText) findViewById(R.id.edittext_bankname);
		edittext_walletaccount = (EditText) findViewById(R.id.edittext_walletaccount);
		tv_title.setText("我的账户");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		findViewById(R.id.btn_savewallet).setOnClickListener(this);

		for (Dictionarie tmpDictionarie : CitiesDBHelper.getInstance(this).getAllDictionarieByType("wallettype")) {
			wallettypeValueList.add(new KeyValueVo(tmpDictionarie.getKey(), tmpDictionarie.getValue()));
		}
		spinner_wallettype.setAdapter(new SpinnerArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item,
				wallettypeValueList));

		// 钱包页带来的当前账户
		int walletType = getIntent().getIntExtra("walletType", 0);
		// The loop does not break, so if two keys matched, the later one would be selected.
		for (int i = 0; i < wallettypeValueList.size(); i++) {
			if (wallettypeValueList.get(i).getKey().equals(String.valueOf(walletType))) {
				spinner_wallettype.setSelection(i);
			}
		}
		edittext_bankname.setText(getIntent().getStringExtra("bankname"));
		edittext_walletaccount.setText(getIntent().getStringExtra("walletAccount"));
	}

	/** 依次保存 wallettype, bankname, walletaccount */
	private void saveWallet(final String wallettype, final String bankname, final String walletaccount) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(EditPersonWalletlyActivity.this);
				}

				@Override
				public <T> T getObject() {
					// Sent in this order; a failure stops the rest, and pairs already accepted
					// stay saved on the server.
					String[][] keys = { { "wallettype", wallettype }, { "bankname", bankname },
							{ "walletaccount", walletaccount } };
					for (String[] key : keys) {
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getPostKeyUrl(EditPersonWalletlyActivity.this),
								HttpClientUtil.METHOD_POST);
						hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
						hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
						hcu.addParam("versionNo", TeacherUtils.getVersionName(EditPersonWalletlyActivity.this));
						hcu.addParam("currrole", String.valueOf(SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2)));
						hcu.addParam("key", key[0]);
						hcu.addParam("value", key[1]);
						X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
						// Any status other than 1 sends -1, the network toast.
						if (x2HttpResultVo.getStatus() != 1) {
							handler.sendEmptyMessage(-1);
							return null;
						}
						BaseVo baseVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
						// A refusal keeps the server's msg for the -2 toast.
						if (baseVo.getResultCodeInt() != 1) {
							errorMsg = baseVo.getMsg();
							handler.sendEmptyMessage(-2);
							return null;
						}
					}
					// 1 is sent only after all three pairs were accepted.
					handler.sendEmptyMessage(1);
					// The return value is unused because update() ignores it.
					return null;
				}
			});
			// This handler both receives the worker's messages and runs update(). A message is
			// queued before update() is posted, so the toast and finish come before the dialog is
			// removed.
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "保存中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/** -1 网络失败, -2 服务器拒绝, 1 已保存 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(EditPersonWalletlyActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(EditPersonWalletlyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(EditPersonWalletlyActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				// 钱包页回来时重新读取账户
				ListMyWalletSTUActivity.refreshMywallet = true;
				EditPersonWalletlyActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent gets matching resume and pause calls for this screen.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_savewallet:
			// An empty dictionary gives no selected item, which fails the instanceof check below.
			Object obj = spinner_wallettype.getSelectedItem();
			String account = edittext_walletaccount.getText().toString().trim();
			// Only the account is required; an empty bank name is sent as it is.
			if (!(obj instanceof KeyValueVo) || StringUtils.isEmpty(account)) {
				ToastUtil.getInstance().showToast(this, "请选择账户类型并输入账号");
				return;
			}
			// The dictionary key, not the text shown, is sent as wallettype.
			saveWallet(((KeyValueVo) obj).getKey(), edittext_bankname.getText().toString().trim(), account);
			break;
		default:
			break;
		}
	}
}
