/*
 * A withdrawal form that moves money out of the user's wallet. The available balance comes from
 * the "Balance" extra. The account type is picked in a dialog and the bank comes back from
 * BankChooseActivity through onActivityResult. The inputmoney watcher keeps price equal to the
 * typed amount rounded to two places, and resets it to 0 when the text is empty or the amount
 * exceeds Balance. The confirm button runs a chain of checks, then takecashdetermine serializes a
 * UserInfoWalletLogBean to JSON and POSTs it on a KstThread. The main-thread handler turns the
 * result codes 1, -1 and -2 into a success path or an error toast.
 */
package com.melmevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.UserInfoWalletLogBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeCashActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = TakeCashActivity.class.getSimpleName();
    private Button left_btn;
    private TextView tv_title, takecash_available, takecash_accounttype, takecash_bank, takecash_determine;
    private EditText takecash_inputmoney, takecash_accountn, takecash_accountname, takecash_boundphone;
    /**
     * A flag set by onTextChanged and read by afterTextChanged: "" when the field is empty or was
     * just a lone ".", and "1" otherwise.
     */
    private String inputs = "";
    /**
     * The amount available to withdraw. It is shown as received, then rounded to two places for
     * the comparison in the watcher.
     */
    private double Balance;
    /**
     * The validated amount to withdraw, rounded to two places. Zero means there is no usable
     * amount, and the confirm check rejects it.
     */
    private double price = 0;
    /**
     * Set to 0 through 3 by the account-type dialog and 0 until a choice is made.
     * takecashdetermine adds a bank name only for 2 and 3.
     */
    private int WalletType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takecash);
        init();
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        takecash_available = (TextView) findViewById(R.id.takecash_available);
        takecash_accounttype = (TextView) findViewById(R.id.takecash_accounttype);
        takecash_bank = (TextView) findViewById(R.id.takecash_bank);
        takecash_determine = (TextView) findViewById(R.id.takecash_determine);
        takecash_inputmoney = (EditText) findViewById(R.id.takecash_inputmoney);
        takecash_accountn = (EditText) findViewById(R.id.takecash_accountn);
        takecash_accountname = (EditText) findViewById(R.id.takecash_accountname);
        takecash_boundphone = (EditText) findViewById(R.id.takecash_boundphone);
        left_btn = (Button) findViewById(R.id.left_btn);
        tv_title.setText("提  现");
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        takecash_inputmoney.addTextChangedListener(inputmoney);
        takecash_accounttype.setOnClickListener(this);
        takecash_bank.setOnClickListener(this);
        takecash_determine.setOnClickListener(this);
        Balance = getIntent().getDoubleExtra("Balance", 0);
        takecash_available.setText(Balance + "");
        // The label above shows the unrounded value, but every comparison against price uses this
        // value rounded half-up to two places.
        Balance = new BigDecimal(Balance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.takecash_accounttype:
                // A new dialog is built on each click. Each option dismisses it and sets both
                // WalletType and the label text. The confirm checks compare that label text with
                // the two bank-card strings, so the text and the code must change together.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View layout = LayoutInflater.from(this).inflate(R.layout.accounttype_choose,
                        null);
                TextView accounttype_alipay = (TextView) layout
                        .findViewById(R.id.accounttype_alipay);
                TextView accounttype_wechat = (TextView) layout
                        .findViewById(R.id.accounttype_wechat);
                TextView accounttype_debitcard = (TextView) layout
                        .findViewById(R.id.accounttype_debitcard);
                TextView accounttype_creditcard = (TextView) layout
                        .findViewById(R.id.accounttype_creditcard);
                dialog.setContentView(layout);
                dialog.show();
                accounttype_alipay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        WalletType = 0;
                        takecash_accounttype.setText("支付宝账号");
                    }
                });
                accounttype_wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        WalletType = 1;
                        takecash_accounttype.setText("微信账号");
                    }
                });
                accounttype_debitcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        WalletType = 2;
                        takecash_accounttype.setText("银行借记卡账号");
                    }
                });
                accounttype_creditcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        WalletType = 3;
                        takecash_accounttype.setText("银行信用卡账号");
                    }
                });
                break;
            case R.id.takecash_bank:
                Intent it = new Intent();
                it.setClass(TakeCashActivity.this, BankChooseActivity.class);
                // Request code 0 is the one onActivityResult matches to read the chosen bank name.
                startActivityForResult(it, 0);
                break;
            case R.id.takecash_determine:
                // The checks run in order and the first one that fails shows its toast and stops.
                // takecashdetermine runs only when all of them pass.
                if (price == 0) {
                    Toast.makeText(TakeCashActivity.this, "请输入正确的金额！", Toast.LENGTH_SHORT).show();
                } else if (takecash_accounttype.getText().toString().equals("")) {
                    Toast.makeText(TakeCashActivity.this, "请选择账户类型！", Toast.LENGTH_SHORT).show();
                } else if (takecash_accountn.getText().toString().equals("")) {
                    Toast.makeText(TakeCashActivity.this, "请输入账号！", Toast.LENGTH_SHORT).show();
                } else if ((takecash_accounttype.getText().toString().equals("银行借记卡账号") || takecash_accounttype.getText().toString().equals("银行信用卡账号"))
                        && takecash_bank.getText().toString().equals("")) {
                    Toast.makeText(TakeCashActivity.this, "请选择开户银行！", Toast.LENGTH_SHORT).show();
                } else if (takecash_accountname.getText().toString().equals("")) {
                    Toast.makeText(TakeCashActivity.this, "请填写账户姓名！", Toast.LENGTH_SHORT).show();
                } else if (takecash_boundphone.getText().toString().equals("")) {
                    Toast.makeText(TakeCashActivity.this, "请填写绑定手机号！", Toast.LENGTH_SHORT).show();
                } else {
                    takecashdetermine();
                }
                break;
        }
    }
    /**
     * 请求数据
     */
    private void takecashdetermine() {
        UserInfoWalletLogBean userInfoWalletLogBean = new UserInfoWalletLogBean();
        // Long.parseLong throws NumberFormatException if the stored UserId is not numeric; this
        // call is outside the try below.
        userInfoWalletLogBean.setUserId(Long.parseLong(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")));
        // The amount is sent as a negative number, so withdrawing 25.5 records -25.5.
        userInfoWalletLogBean.setAmount(-price);
        userInfoWalletLogBean.setWalletType(WalletType);
        userInfoWalletLogBean.setWalletAccount(takecash_accountn.getText().toString());
        // A bank name is added only for the card types 2 and 3; wallet types 0 and 1 send none.
        if (WalletType != 0 && WalletType != 1) {
            userInfoWalletLogBean.setBankName(takecash_bank.getText().toString());
        }
        userInfoWalletLogBean.setAccountName(takecash_accountname.getText().toString());
        userInfoWalletLogBean.setAccountTelNo(takecash_boundphone.getText().toString());
        Gson gson = new Gson();
        // Declared final so that the anonymous listener can capture it and send it as the "Data"
        // parameter.
        final String json = gson.toJson(userInfoWalletLogBean);
        try {
            TaskItem taskItem = new TaskItem();
            taskItem.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postLSZ(TakeCashActivity.this),
                            HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(TakeCashActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 means a response arrived: result_code "1" sends message 1 and any
                    // other code sends -2. If the JSON fails to parse, no message is sent. The
                    // dialog is removed in both branches.
                    if (x2HttpResultVo.getStatus() == 1) {
                        Log.i(TAG, "提现获得的信息--------->" + x2HttpResultVo.getResponseString());
                        KstDialogUtil.getInstance().removeDialog(TakeCashActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            if (jsonObject.getString("result_code").equals("1")) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        KstDialogUtil.getInstance().removeDialog(TakeCashActivity.this);
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }

                @Override
                public <T> void update(T t) {

                }
            });
            Thread paThread = new KstThread(taskItem, handler);
            // The dialog is shown before the thread starts, so the worker's removeDialog always
            // follows it.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            KstDialogUtil.getInstance().removeDialog(this);
        }
    }

    /**
     * 显示所选的开户银行
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the bank; any other result leaves the previous choice. On
        // RESULT_OK the returned Intent is expected to carry "bankname".
        if (requestCode == 0) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    takecash_bank.setText(data.getStringExtra("bankname"));
                    break;
            }
        }
    }

    TextWatcher inputmoney = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone "." is cleared because new BigDecimal(".") would throw. Clearing it fires
            // this watcher again with empty text, which leaves inputs as "".
            if (s.toString().equals(".")) {
                takecash_inputmoney.setText("");
                inputs = "";
            } else if (s.toString().equals("")) {
                inputs = "";
            } else {
                inputs = "1";
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!inputs.equals("")) {
                // The BigDecimal is built from the text, so it rounds exactly: "12.345" becomes
                // 12.35. With a Balance of 10, typing "12" shows the error and puts price back to
                // 0.
                price = new BigDecimal(s.toString()).setScale(2,
                        BigDecimal.ROUND_HALF_UP).doubleValue();
                if (price > Balance) {
                    takecash_inputmoney.setError("超出了可提现金额，请重新填写！");
                    price = 0;
                }
            } else {
                price = 0;
            }
        }
    };
    /**
     * Runs on the main thread. Message 1 opens the wallet list and closes this form, so pressing
     * back does not return to a submitted form; -1 and -2 only show a toast and keep the form open
     * for another try.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(TakeCashActivity.this, "提现成功，审核通过后，会在5个工作日内将提现金额存入您的账户!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(TakeCashActivity.this, ListMyWalletActivity.class));
                    finish();
                    break;
                case -1:
                    Toast.makeText(TakeCashActivity.this, "获取信息失败，请检查网络!", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(TakeCashActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
