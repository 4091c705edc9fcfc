/*
 * Builds a four-row table of wallet figures, fetches the wallet from the server once in onCreate,
 * and fills the rows from the reply. The three amount rows keep their subtitle TextViews in fields
 * so the fetch callback can write into them, and the fourth row opens the transaction history. The
 * fetched bean is also kept for the take-cash button, which proceeds only after a fetch has
 * succeeded. A failed fetch leaves the placeholder amounts in place and shows a toast.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melmevia.Bean.WalletInfoModelBean;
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
import com.melmevia.view.uitableview.UITableView;
import com.melmevia.view.uitableview.ViewItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师的钱包 页面：余额、收入，提现，交易历史
 */
public class ListMyWalletActivity extends BaseActivity implements View.OnClickListener {

	private Button left_btn;
	private TextView tv_title;
	private UITableView utv_my_function1;
	private TextView mywallet_takecash;
	private TextView tv_TotalAmount;
	private TextView tv_TotalFinalAmount;
	private TextView tv_TotalNotFinalAmount;
	private WalletInfoModelBean walletInfoModelBean;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_mywallet_list, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		AppManager.getAppManager().addActivity(this);
		left_btn = (Button) view.findViewById(R.id.left_btn);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		utv_my_function1 = (UITableView) view.findViewById(R.id.utv_my_function1);
		mywallet_takecash = (TextView) view.findViewById(R.id.mywallet_recharge);
		tv_title.setText("我的钱包");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		utv_my_function1.setItemHeight(TeacherUtils.dip2px(this, 55.0F));
		tv_TotalAmount = addItem("钱包余额", false);
		tv_TotalFinalAmount = addItem("总交易完成", false);
		tv_TotalNotFinalAmount = addItem("总未完成", false);
		// Rows are indexed in the order they are added: 0 is balance, 1 completed, 2 not completed
		// and 3 history. That is why the click listener tests for index 3, and reordering these
		// calls would change which row opens the history.
		addItem("交易历史", true);
		utv_my_function1.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				if (index == 3) {
					startActivity(new Intent(ListMyWalletActivity.this, PayInfoListActivity.class));
				}
			}
		});
		utv_my_function1.commit();
		mywallet_takecash.setText("提  现");
		mywallet_takecash.setOnClickListener(this);
		getMyWallet();
	}

	/** 添加一行，返回其右侧的文字 */
	private TextView addItem(String title, boolean chevron) {
		RelativeLayout row = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.x2_setting_item2, null);
		((TextView) row.findViewById(R.id.tv_title)).setText(title);
		TextView subtitle = (TextView) row.findViewById(R.id.tv_subtitle);
		subtitle.setGravity(Gravity.RIGHT);
		// Amount rows hide the chevron but keep its space, since INVISIBLE is used rather than
		// GONE. They show the placeholder until the fetch fills them in. The history row keeps its
		// chevron and leaves its subtitle untouched.
		if (!chevron) {
			row.findViewById(R.id.chevron3333).setVisibility(View.INVISIBLE);
			subtitle.setTextColor(getResources().getColor(R.color.red));
			subtitle.setText("0.0 元");
		}
		utv_my_function1.addViewItem(new ViewItem(row));
		return subtitle;
	}

	/**
	 * 我的钱包信息获取
	 */
	private void getMyWallet() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> T getObject() {
					// bean stays null when the HTTP status is not 1, when result_code is not "1",
					// or when the reply is not JSON or lacks the keys read here. update treats all
					// of these cases the same way.
					WalletInfoModelBean bean = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postgetMyWalletInfoUrl(ListMyWalletActivity.this),
							HttpClientUtil.METHOD_POST);
					// Missing credentials fall back to the string "0".
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ListMyWalletActivity.this));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						try {
							JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
							if (jsonObject.getString("result_code").equals("1")) {
								bean = new Gson().fromJson(jsonObject.getString("Data"), WalletInfoModelBean.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return (T) bean;
				}

				@Override
				public <T> void update(T obj) {
					// The dialog shown before the thread started is removed whatever the outcome.
					KstDialogUtil.getInstance().removeDialog(ListMyWalletActivity.this);
					// The field is overwritten even with null, so a failed fetch also blocks the
					// take-cash button.
					walletInfoModelBean = (WalletInfoModelBean) obj;
					if (walletInfoModelBean != null) {
						tv_TotalAmount.setText(walletInfoModelBean.getBalance() + " 元");
						tv_TotalFinalAmount.setText(walletInfoModelBean.getTotalFinalAmount() + " 元");
						tv_TotalNotFinalAmount.setText(walletInfoModelBean.getTotalNotFinalAmount() + " 元");
					} else {
						ToastUtil.getInstance().showToast(ListMyWalletActivity.this, "加载失败，请重试!");
					}
				}
			});
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(ListMyWalletActivity.this, 0, "加载中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.mywallet_recharge:// 提现
			// Balance is passed as whatever type getBalance returns, so the reading side has to
			// use the matching getter.
			if (walletInfoModelBean != null) {
				Intent intent = new Intent(this, TakeCashActivity.class);
				intent.putExtra("Balance", walletInfoModelBean.getBalance());
				startActivity(intent);
			} else {
				ToastUtil.getInstance().showToast(this, "加载数据失败，请检查网络");
			}
			break;
		default:
			break;
		}
	}
}
