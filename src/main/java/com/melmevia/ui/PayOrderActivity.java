/*
 * Collects how an order will be paid and starts the payment. onCreate reads the order from the
 * intent, resets the static coupon state and loads the wallet balance. Edits to the balance field,
 * and each coupon choice, recompute the WeChat share on screen. Pressing pay checks the split,
 * copies it into static fields and branches to payFromBalance or wxPay. Each request goes through
 * post on a KstThread, and the outcomes post reports reach the UI as numbered messages to handler,
 * whose codes both branches share.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.ErrorBean;
import com.melmevia.Bean.PayFromBalanceInfoBean;
import com.melmevia.Bean.WalletInfoModelBean;
import com.melmevia.Bean.WxPrepayidAddParam;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单: 可选优惠券, 一部分用余额, 其余用微信支付. 余额(加优惠券)付清时直接由 postSavePayInfo 确认;
 * 否则微信支付的结果由 WXPayEntryActivity 读取下面的静态字段后确认.
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
	/** true: 微信支付结果属于订单支付, 而不是充值 */
	public static boolean isWxPayCallback;
	/** 从我的订单进入, 支付后回到我的订单 */
	public static boolean isMyOrder;
	/**
	 * Payment number from postGetBuyOrderNo in wxPay. It is also sent with the prepay request, and
	 * as a static field it stays readable after this activity is gone.
	 */
	public static String BuyOrderNo;
	/** 订单 id */
	public static String id;
	/** 订单总价(未减优惠券) */
	public static double twototalprice;
	/** 余额支付的金额 */
	public static double twoinputbalance;
	/** 所选优惠券面值, 0 表示未选 */
	public static Double FaceValue = 0.0;
	/**
	 * Id of the chosen coupon, from CouponActivity's Id extra. init resets it to 0 together with
	 * FaceValue, and it is sent to the server only when FaceValue is non-zero.
	 */
	public static long CouponId;

	/**
	 * Request code for CouponActivity; onActivityResult ignores any other code.
	 */
	private static final int REQUEST_COUPON = 1;
	private TextView tv_title, payorder_body, payorder_price, payorder_coupon, payorder_balance, payorder_wxpay;
	private EditText payorder_balance_et;
	private Button left_btn, payorder_pay;
	/**
	 * Order price from the intent, before the coupon; the static twototalprice copies it only when
	 * pay is pressed.
	 */
	private double totalprice;
	/**
	 * Wallet balance; it stays 0 until the wallet request returns, so until then any positive
	 * input fails the 余额不足 check.
	 */
	private double balance;
	/**
	 * Written on the worker by post just before it sends -2, so case -2 shows the error from that
	 * same response.
	 */
	private ErrorBean errorBean;
	/**
	 * WeChat API handle, created and registered in init before any pay click can reach case 3.
	 */
	private IWXAPI api;

	/**
	 * 1: 余额已取得. 2: 余额支付已确认. 3: 微信预支付单已取得, msg.obj 为 PayReq. -1: 请求失败. -2: 服务器拒绝.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				payorder_balance.setText("可用余额：" + ClassLessonDetails.doubleTrans(balance) + "元");
				break;
			case 2:
				Toast.makeText(PayOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				// payComplete starts the next screen and finishes this one.
				payComplete();
				break;
			case 3:
				// Runs on the main thread with the PayReq that wxPay's worker filled from the
				// prepay response.
				api.sendReq((PayReq) msg.obj);
				break;
			case -1:
				Toast.makeText(PayOrderActivity.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(PayOrderActivity.this, errorBean.getMsg(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order);
		AppManager.getAppManager().addActivity(this);
		init();
		// The balance loads in the background; the labels show the order before it arrives.
		getWalletInfo();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		payorder_body = (TextView) findViewById(R.id.payorder_body);
		payorder_price = (TextView) findViewById(R.id.payorder_price);
		payorder_coupon = (TextView) findViewById(R.id.payorder_coupon);
		payorder_balance = (TextView) findViewById(R.id.payorder_balance);
		payorder_balance_et = (EditText) findViewById(R.id.payorder_balance_et);
		payorder_wxpay = (TextView) findViewById(R.id.payorder_wxpay);
		left_btn = (Button) findViewById(R.id.left_btn);
		payorder_pay = (Button) findViewById(R.id.payorder_pay);
		tv_title.setText("支付订单");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		payorder_coupon.setOnClickListener(this);
		payorder_pay.setOnClickListener(this);

		// id, isMyOrder and the coupon fields are static, so each opening overwrites whatever the
		// previous order left in them.
		id = getIntent().getStringExtra("id");
		isMyOrder = getIntent().getBooleanExtra("isMyOrder", false);
		// The caller must pass price as a numeric string; a missing or malformed value throws
		// here, inside onCreate.
		totalprice = Double.parseDouble(getIntent().getStringExtra("price"));
		FaceValue = 0.0;
		CouponId = 0;
		payorder_body.setText(getIntent().getStringExtra("body"));
		payorder_price.setText(ClassLessonDetails.doubleTrans(totalprice) + "元");
		// Recomputes the WeChat share after every edit, so the label follows each keystroke.
		payorder_balance_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showWxPay();
			}
		});
		// First computation, with no input and no coupon, shows the full price.
		showWxPay();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	/** 输入的余额支付金额, 空或无法识别时为 0 */
	private double inputBalance() {
		try {
			// Empty text throws NumberFormatException and so reads as 0; for example "" gives 0
			// and "12.5" gives 12.5.
			return Double.parseDouble(payorder_balance_et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Shows total minus coupon minus input, floored at 0: price 100, coupon 20, input 30 gives 50;
	 * input 90 gives 0, although pay would refuse that input.
	 */
	private void showWxPay() {
		payorder_wxpay.setText("微信支付：" + ClassLessonDetails.doubleTrans(
				Math.max(0, totalprice - FaceValue.doubleValue() - inputBalance())) + "元");
	}

	/**
	 * Fetches the wallet balance. The worker writes it to balance, and it reaches the screen only
	 * through message 1; update ignores its argument.
	 */
	private void getWalletInfo() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postgetMyWalletInfoUrl(PayOrderActivity.this),
							HttpClientUtil.METHOD_POST);
					addStdParams(hcu);
					try {
						JSONObject data = post(hcu);
						if (data != null) {
							// balance is set before message 1 is sent, so case 1 formats the new
							// value.
							balance = JsonUtils.getGson().fromJson(data.toString(), WalletInfoModelBean.class).getBalance();
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public <T> void update(T obj) {
				}
			});
			// No progress dialog here, unlike the two pay requests.
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Every request in this screen carries these three parameters; missing preferences send "0".
	 */
	private void addStdParams(HttpClientUtil hcu) {
		hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
		hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
		hcu.addParam("versionNo", TeacherUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.payorder_coupon:
			Intent it = new Intent(this, CouponActivity.class);
			// Passes the price before the coupon to CouponActivity as a Double extra.
			it.putExtra("totalprice", Double.valueOf(totalprice));
			startActivityForResult(it, REQUEST_COUPON);
			break;
		case R.id.payorder_pay:
			// Example with price 100 and coupon 20, so 80 is due. With balance 50, input 60 fails
			// the balance check. With balance 100, input 90 fails the second check because it is
			// over 80, input 80 gives rest 0 and pays from the balance, and input 30 gives rest 50
			// for WeChat.
			double input = inputBalance();
			if (input > balance) {
				Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
				return;
			}
			if (input > totalprice - FaceValue.doubleValue()) {
				Toast.makeText(this, "使用余额不能超过应付金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Copied to the statics only after both checks pass, so a refused attempt leaves the
			// earlier values in place.
			twototalprice = totalprice;
			twoinputbalance = input;
			double rest = totalprice - FaceValue.doubleValue() - input;
			// After the checks, rest reaches 0 only when the balance input covers everything left
			// after the coupon.
			if (rest <= 0) {
				payFromBalance();
			} else {
				wxPay(rest);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the earlier coupon, because only RESULT_OK with this request code
		// updates it.
		if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK) {
			// CouponActivity must return FaceValue as a numeric string; Id defaults to 0 if it is
			// absent.
			FaceValue = Double.valueOf(data.getStringExtra("FaceValue"));
			CouponId = data.getLongExtra("Id", 0);
			payorder_coupon.setText("优惠券：-" + ClassLessonDetails.doubleTrans(FaceValue.doubleValue()) + "元");
			showWxPay();
		}
	}

	/**
	 * 余额(加优惠券)付清订单, 不经微信.
	 */
	private void payFromBalance() {
		// Builds the JSON body for postSavePayInfo from the statics set in onClick; AccountAmount
		// is always 0 on this path.
		PayFromBalanceInfoBean payfromBalanceInfoBean = new PayFromBalanceInfoBean();
		// UserId is stored as a string and must parse as a long; the default "0" gives 0.
		payfromBalanceInfoBean.setUserId(Long.parseLong(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")));
		payfromBalanceInfoBean.setBalanceAmount(twoinputbalance);
		payfromBalanceInfoBean.setAccountAmount(0);
		payfromBalanceInfoBean.setBuyId(Long.parseLong(id));
		// The coupon fields stay unset when no coupon was chosen.
		if (FaceValue.doubleValue() != 0.0d) {
			payfromBalanceInfoBean.setFaceValue(FaceValue.intValue());
			payfromBalanceInfoBean.setCouponId(CouponId);
		}
		// Serialized on the main thread, so the worker only sends a finished string.
		final String json = new Gson().toJson(payfromBalanceInfoBean);
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postSavePayInfo(PayOrderActivity.this),
							HttpClientUtil.METHOD_POST);
					addStdParams(hcu);
					hcu.addParam("Data", json);
					try {
						// Any non-null Data counts as success; post has already sent -1 or -2 for
						// the failures.
						if (post(hcu) != null) {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public <T> void update(T obj) {
					// Closes the 支付中 dialog whatever the outcome.
					KstDialogUtil.getInstance().removeDialog(PayOrderActivity.this);
				}
			});
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "支付中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// Removes the dialog if setup throws.
			KstDialogUtil.getInstance().removeDialog(this);
		}
	}

	/**
	 * 余下的 rest 元用微信支付: 取支付单号(postGetBuyOrderNo)和预支付单(postGetWXPrepayid), 再调起微信.
	 * 微信的结果由 WXPayEntryActivity 处理.
	 */
	private void wxPay(final double rest) {
		// Set before any request, so the WeChat result is handled as an order payment.
		isWxPayCallback = true;
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> T getObject() {
					try {
						// The two requests must run in this order, because the prepay request
						// carries the BuyOrderNo returned by the first.
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetBuyOrderNo(PayOrderActivity.this),
								HttpClientUtil.METHOD_POST);
						addStdParams(hcu);
						hcu.addParam("OrderId", id);
						// amount is String.valueOf(rest), so rest 50 is sent as "50.0"; the prepay
						// request sends the same text.
						hcu.addParam("amount", String.valueOf(rest));
						JSONObject data = post(hcu);
						// post has already sent -1 or -2, so returning here ends the chain without
						// another message.
						if (data == null) {
							return null;
						}
						// If BuyOrderNo is absent, getString throws JSONException, and the catch
						// below only prints the trace.
						BuyOrderNo = data.getString("BuyOrderNo");
						WxPrepayidAddParam wxPrepayidAddParam = new WxPrepayidAddParam();
						wxPrepayidAddParam.setAMount(String.valueOf(rest));
						wxPrepayidAddParam.setOrderId(id);
						wxPrepayidAddParam.setBuyOrderNo(BuyOrderNo);
						hcu = new HttpClientUtil(UrlUtil.postGetWXPrepayid(PayOrderActivity.this),
								HttpClientUtil.METHOD_POST);
						addStdParams(hcu);
						hcu.addParam("Data", new Gson().toJson(wxPrepayidAddParam));
						data = post(hcu);
						if (data == null) {
							return null;
						}
						// Every PayReq field, sign included, comes straight from the prepay Data;
						// the app computes none of them.
						PayReq req = new PayReq();
						req.appId = data.getString("appid");
						req.partnerId = data.getString("partnerid");
						req.prepayId = data.getString("prepayid");
						req.nonceStr = data.getString("noncestr");
						req.timeStamp = data.getString("timestamp");
						req.packageValue = data.getString("package");
						req.sign = data.getString("sign");
						// Handed to the main thread as message 3, where api.sendReq opens WeChat.
						handler.obtainMessage(3, req).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public <T> void update(T obj) {
					// Closes the 请稍后 dialog whatever the outcome.
					KstDialogUtil.getInstance().removeDialog(PayOrderActivity.this);
				}
			});
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "请稍后...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			KstDialogUtil.getInstance().removeDialog(this);
		}
	}

	/** 发出请求; 成功时返回 Data, 否则通知 handler 并返回 null */
	private JSONObject post(HttpClientUtil hcu) throws JSONException {
		// Blocking call; every caller here is a getObject of a task started on a KstThread.
		X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
		// Any status other than 1 is reported as a network failure (-1) without reading the body.
		if (x2HttpResultVo.getStatus() != 1) {
			handler.sendEmptyMessage(-1);
			return null;
		}
		// A body that is not JSON, or that lacks result_code, throws JSONException to the caller.
		JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
		// org.json's getString turns a numeric 1 into "1", so either form of result_code counts as
		// success.
		if (!jsonObject.getString("result_code").equals("1")) {
			// errorBean is set before the message, so case -2 shows this response's msg.
			errorBean = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), ErrorBean.class);
			handler.sendEmptyMessage(-2);
			return null;
		}
		// Throws if Data is missing, even when result_code is 1.
		return jsonObject.getJSONObject("Data");
	}

	/**
	 * 与 WXPayEntryActivity 相同: 从我的订单进入时回到我的订单, 否则回到老师详情页并重新加载.
	 */
	private void payComplete() {
		// Each target is told through a static flag before it starts.
		if (isMyOrder) {
			MyCourseSTUListActivity.isOrderDetailStu = true;
			startActivity(new Intent(this, MyCourseSTUListActivity.class));
		} else {
			TeacherReqDetailActivityN.isCancelPayment = true;
			startActivity(new Intent(this, TeacherReqDetailActivityN.class));
		}
		// finish removes this screen from the back stack after the next one is started.
		finish();
	}
}
