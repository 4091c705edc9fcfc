/*
 * Receives the WeChat Pay result when the WeChat app returns to this activity, then reports the
 * payment to the server. onResp checks the error code and, using a flag read from
 * PayOrderActivity, either records a course-order payment through balancepayment or a wallet
 * top-up through recharge. Each of those builds a JSON body from static fields of PayOrderActivity
 * or RechargeActivity, posts it from a KstThread and reports back through handler messages. The
 * handler turns these into a success toast and navigation, or into a dialog that shows the order
 * number when the server confirmation fails.
 */
package com.melmevia.exclusiveteacher.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.PayFromBalanceInfoBean;
import com.melmevia.Bean.UserInfoWalletLogBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.ListMyWalletSTUActivity;
import com.melmevia.ui.MyCourseSTUListActivity;
import com.melmevia.ui.PayOrderActivity;
import com.melmevia.ui.RechargeActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that the WeChat SDK can call back onReq and onResp from
 * handleIntent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created on the main thread, so messages sent by the request code below are handled where
     * toasts, dialogs and activity starts are allowed. Codes: -2 means server confirmation failed,
     * 2 means the order was paid, 3 means the wallet was recharged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    // The flag is read again when the message arrives, so the order number shown
                    // matches the flow onResp chose only while the flag is unchanged.
                    if (PayOrderActivity.isWxPayCallback) {
                        WXPayEntryActivity.this.confirmFailed(PayOrderActivity.BuyOrderNo);
                        return;
                    } else {
                        WXPayEntryActivity.this.confirmFailed(RechargeActivity.OrderNo);
                        return;
                    }
                case 2:
                    ToastUtil.getInstance().showToast(WXPayEntryActivity.this, "支付成功");
                    WXPayEntryActivity.this.payComplete();
                    return;
                case 3:
                    ToastUtil.getInstance().showToast(WXPayEntryActivity.this, "充值成功");
                    // The static flag on ListMyWalletSTUActivity is set before that screen is
                    // started, so it is already in place when the screen is created.
                    ListMyWalletSTUActivity.refreshMywallet = true;
                    WXPayEntryActivity.this.startActivity(new Intent(WXPayEntryActivity.this, ListMyWalletSTUActivity.class));
                    return;
                default:
                    return;
            }
        }
    };
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // The WeChat SDK carries the payment result in the launching intent; handleIntent parses
        // it and calls onResp on this activity.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest result when this activity is reused instead
        // of recreated.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are not handled here; only the payment response is acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // An errCode of 0 is success in the WeChat SDK. Any other value, including a user cancel,
        // shows a failure toast and closes the screen without contacting the server.
        if (resp.errCode == 0) {
            if (PayOrderActivity.isWxPayCallback) {
                balancepayment();
            } else {
                recharge();
            }
        } else {
            Toast.makeText(this, "支付失败!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reports a course-order payment that is split between wallet balance, coupon and the WeChat
     * charge.
     */
    private void balancepayment() {
        PayFromBalanceInfoBean payfromBalanceInfoBean = new PayFromBalanceInfoBean();
        // A missing UserId falls back to "0", which parses to 0.
        payfromBalanceInfoBean.setUserId(Long.parseLong(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")));
        // The WeChat share is what remains after balance and coupon. For example, a total of 100.0
        // with 30.0 from balance and a coupon of 10.0 gives an account amount of 60.0.
        payfromBalanceInfoBean.setAccountAmount((PayOrderActivity.twototalprice - PayOrderActivity.twoinputbalance) - PayOrderActivity.FaceValue.doubleValue());
        payfromBalanceInfoBean.setBalanceAmount(PayOrderActivity.twoinputbalance);
        payfromBalanceInfoBean.setBuyId(Long.parseLong(PayOrderActivity.id));
        payfromBalanceInfoBean.setBuyOrderNo(PayOrderActivity.BuyOrderNo);
        // Wallet type 2 marks this order payment; recharge sends 0.
        payfromBalanceInfoBean.setWalletType(2);
        // Coupon fields are sent only when a coupon was applied. With a face value of 0 they keep
        // the bean's defaults.
        if (PayOrderActivity.FaceValue.doubleValue() != 0.0d) {
            // intValue drops any fraction, so a face value of 10.5 is sent as 10, while the
            // account amount above used the full 10.5.
            payfromBalanceInfoBean.setFaceValue(PayOrderActivity.FaceValue.intValue());
            payfromBalanceInfoBean.setCouponId(PayOrderActivity.CouponId);
        }
        Gson gson = new Gson();
        final String json = gson.toJson(payfromBalanceInfoBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T object) {
                    // This callback only removes the progress dialog that was shown just before
                    // the thread started. Results reach the UI through handler messages.
                    KstDialogUtil.getInstance().removeDialog(WXPayEntryActivity.this);
                }

                @Override
                public <T> T getObject() {
                    String url = UrlUtil.postSavePayInfo(WXPayEntryActivity.this);
                    HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(WXPayEntryActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 means the request went through. The call counts as success, and
                    // sends message 2, only when the body's result_code is "1"; any other
                    // result_code sends no message. Any other status sends -2, which opens the
                    // order-number dialog.
                    if (x2HttpResultVo.getStatus() == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            if (jsonObject.getString("result_code").equals("1")) {
                                WXPayEntryActivity.this.handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        WXPayEntryActivity.this.handler.sendEmptyMessage(-2);
                    }
                    return null;
                }
            });
            Thread paThread = new KstThread(item, this.handler);
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "请稍后...");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reports a finished wallet top-up using the amount and order number that RechargeActivity
     * stored.
     */
    private void recharge() {
        UserInfoWalletLogBean userInfoWalletLogBean = new UserInfoWalletLogBean();
        userInfoWalletLogBean.setUserId(Long.parseLong(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")));
        // The price is held as a string and parsed here; for "50" the amount sent is 50.0.
        userInfoWalletLogBean.setAmount(Double.parseDouble(RechargeActivity.price));
        userInfoWalletLogBean.setBuyOrderNo(RechargeActivity.OrderNo);
        userInfoWalletLogBean.setWalletType(0);
        Gson gson = new Gson();
        final String json = gson.toJson(userInfoWalletLogBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T object) {
                }

                @Override
                public <T> T getObject() {
                    String url = UrlUtil.postLSZ(WXPayEntryActivity.this);
                    HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(WXPayEntryActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        // In this flow the dialog is dismissed inside getObject on both status
                        // branches, because update is empty.
                        KstDialogUtil.getInstance().removeDialog(WXPayEntryActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            if (jsonObject.getString("result_code").equals("1")) {
                                WXPayEntryActivity.this.handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        KstDialogUtil.getInstance().removeDialog(WXPayEntryActivity.this);
                        WXPayEntryActivity.this.handler.sendEmptyMessage(-2);
                    }
                    return null;
                }
            });
            Thread paThread = new KstThread(item, this.handler);
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            // Removes the dialog in case it was shown before the exception.
            KstDialogUtil.getInstance().removeDialog(this);
        }
    }

    /**
     * Shows the order number for the user to quote to support. Confirming the dialog finishes this
     * activity.
     */
    private void confirmFailed(String OrderNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("抱歉，支付完成后与后台确认失败！");
        builder.setMessage("请及时联系客服，并将订单号提供给客服！\n订单号:" + OrderNo + "\n客服电话为: 000-00000000");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WXPayEntryActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * After a paid order, this sets a static flag on the target activity and opens either
     * MyCourseSTUListActivity or TeacherReqDetailActivityN, depending on
     * PayOrderActivity.isMyOrder.
     */
    private void payComplete() {
        if (PayOrderActivity.isMyOrder) {
            MyCourseSTUListActivity.isOrderDetailStu = true;
            startActivity(new Intent(this, MyCourseSTUListActivity.class));
        } else {
            TeacherReqDetailActivityN.isCancelPayment = true;
            startActivity(new Intent(this, TeacherReqDetailActivityN.class));
        }
    }
}
