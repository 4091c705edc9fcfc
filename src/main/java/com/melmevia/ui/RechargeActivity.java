/*
 * Tops up the wallet through WeChat Pay. A tap on the pay button checks the typed amount. A worker
 * task then asks the server for a recharge order number and uses it to request the WeChat prepay
 * fields, which it copies into payReq. The worker reports through handler with what values -1, -2
 * or 1, and only 1 hands payReq to the WeChat SDK. The static OrderNo and price are written only
 * after both requests succeed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.WxPrepayidAddParam;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包充值: 取充值单号, 再取微信预支付单, 然后调起微信支付; 结果由 WXPayEntryActivity 处理(postLSZ).
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	/** 充值单号和金额, WXPayEntryActivity 在支付成功后读取 */
	public static String OrderNo;
	public static String price;

	private EditText recharge_amount;
	/**
	 * Filled by the worker just before it sends message 1, so handleMessage gets a complete
	 * request.
	 */
	private PayReq payReq;
	/**
	 * Server text for a refused request, written by the worker before it sends -2 and shown by the
	 * handler as the toast.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_recharge, null);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set; inflating the view first does not add content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		AppManager.getAppManager().addActivity(this);

		Button left_btn = (Button) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		recharge_amount = (EditText) findViewById(R.id.recharge_amount);
		tv_title.setText("充值");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		findViewById(R.id.recharge_wxpay).setOnClickListener(this);
	}

	/** 充值单号 → 微信预支付单 → PayReq */
	private void getPrepay(final String amount) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// Only closes the progress dialog; results reach the screen through handler
					// messages, not through update.
					KstDialogUtil.getInstance().removeDialog(RechargeActivity.this);
				}

				@Override
				public <T> T getObject() {
					try {
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetBuyOrderNo(RechargeActivity.this),
								HttpClientUtil.METHOD_POST);
						// UserId and token fall back to "0" when nothing is stored.
						hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
						hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
						hcu.addParam("versionNo", TeacherUtils.getVersionName(RechargeActivity.this));
						hcu.addParam("amount", amount);
						X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
						// A status other than 1 counts as a network failure (-1), while a reply
						// whose result_code is not "1" counts as a server refusal (-2).
						if (x2HttpResultVo.getStatus() != 1) {
							handler.sendEmptyMessage(-1);
							return null;
						}
						JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
						if (!jsonObject.getString("result_code").equals("1")) {
							errorMsg = jsonObject.optString("msg");
							handler.sendEmptyMessage(-2);
							return null;
						}
						// The order number from the first reply keys the second request, sent as
						// the JSON form of WxPrepayidAddParam in Data.
						String buyOrderNo = jsonObject.getJSONObject("Data").getString("BuyOrderNo");

						WxPrepayidAddParam wxPrepayidAddParam = new WxPrepayidAddParam();
						wxPrepayidAddParam.setAMount(amount);
						wxPrepayidAddParam.setBuyOrderNo(buyOrderNo);
						hcu = new HttpClientUtil(UrlUtil.postGetWXPrepayid(RechargeActivity.this), HttpClientUtil.METHOD_POST);
						hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
						hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
						hcu.addParam("versionNo", TeacherUtils.getVersionName(RechargeActivity.this));
						hcu.addParam("Data", new Gson().toJson(wxPrepayidAddParam));
						x2HttpResultVo = hcu.syncConnectNew(null);
						// The prepay reply is checked the same way as the first, with the same two
						// failure codes.
						if (x2HttpResultVo.getStatus() != 1) {
							handler.sendEmptyMessage(-1);
							return null;
						}
						jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
						if (!jsonObject.getString("result_code").equals("1")) {
							errorMsg = jsonObject.optString("msg");
							handler.sendEmptyMessage(-2);
							return null;
						}
						JSONObject data = jsonObject.getJSONObject("Data");
						// Every field is read with getString, so a missing key throws
						// JSONException and ends in -1 rather than a half-filled request.
						payReq = new PayReq();
						payReq.appId = data.getString("appid");
						payReq.partnerId = data.getString("partnerid");
						payReq.prepayId = data.getString("prepayid");
						payReq.nonceStr = data.getString("noncestr");
						payReq.timeStamp = data.getString("timestamp");
						payReq.packageValue = data.getString("package");
						payReq.sign = data.getString("sign");
						// The statics change only here, after both calls succeed, so a failed
						// attempt leaves the earlier values in place.
						OrderNo = buyOrderNo;
						price = amount;
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
					return null;
				}
			});
			// The dialog is shown before the thread starts so that update has one to remove.
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "请稍后...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/** -1 网络失败, -2 服务器拒绝, 1 调起微信支付 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(RechargeActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(RechargeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 充值走 WXPayEntryActivity 的 postLSZ 分支
				PayOrderActivity.isWxPayCallback = false;
				// A new IWXAPI is created for each payment, and sendReq passes the prepared PayReq
				// to the WeChat app.
				IWXAPI api = WXAPIFactory.createWXAPI(RechargeActivity.this, "YOUR_WX_APP_ID");
				api.sendReq(payReq);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause so the analytics session covers the time on screen.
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
		case R.id.recharge_wxpay:
			String amount = recharge_amount.getText().toString().trim();
			double value = 0;
			try {
				// A non-numeric entry leaves value at 0 and gets the same prompt as an empty one,
				// so "abc" and "0" both stop here. "12.5" passes and is sent as the trimmed text,
				// not as the parsed double.
				value = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				LogUtil.e(Log.getStackTraceString(e));
			}
			if (value <= 0) {
				ToastUtil.getInstance().showToast(this, "请输入充值金额");
				return;
			}
			getPrepay(amount);
			break;
		default:
			break;
		}
	}
}
