/*
 * Shows a wallet screen: a table of five rows, three of which display amounts fetched from a
 * server, plus a recharge button. onCreate inflates the layout, binds annotated views, registers
 * with the event bus and the activity manager, then hands the view to initData, which builds the
 * rows and starts the first fetch. mywalletStuList runs a POST request through a KstThread. Its
 * listener parses the reply into walletInfoModelBean and posts a code to handler, which fills the
 * amount rows or shows a toast. The static refreshMywallet flag lets other screens ask for a
 * refetch the next time this one resumes.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.WalletInfoModelBean;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.bus.EventBus;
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
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包 页面
 */
public class ListMyWalletSTUActivity extends BaseActivity implements View.OnClickListener {

	private Button left_btn;
	private UITableView utv_my_function1;
	private TextView tv_title;
	private LayoutInflater mlayoutInflater;
	/**
	 * Set by the request listener after a successful parse, and read by filldata and by the
	 * account-row click. It stays null until the first success, which is what the click handler
	 * checks before opening the account page.
	 */
	private WalletInfoModelBean walletInfoModelBean;
	/**
	 * Subtitle views of the first three rows, kept as fields so filldata can replace their
	 * placeholder "0.0 元" text.
	 */
	private TextView tv_TotalAmount;
	private TextView tv_TotalFinalAmount;
	private TextView tv_TotalNotFinalAmount;
	private TextView mywallet_recharge;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		View view = getLayoutInflater().inflate(R.layout.x2_mywallet_list, null);
		// requestWindowFeature must be called before setContentView, so it sits between inflating
		// the layout and installing it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		//初始化注解
		AnnotationParser parser = AnnotationParser.getInstance();
		parser.initAllComponent(this);
		//注册EVNETBUS总线
		EventBus.getDefault().register(this);
		//添加到管理组件
		AppManager.getAppManager().addActivity(this);
		// initData looks up the table and header widgets through the inflated view passed in, so
		// it must run after setContentView and the annotation binding above.
		initData(view);
	}

	/**
	 * Static so it can be set without an instance of this screen. onResume refetches only when it
	 * is true and clears it right after starting the request, so each time it is set causes at
	 * most one extra fetch.
	 */
	public static boolean refreshMywallet = false;
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		if(refreshMywallet) {
			mywalletStuList();
			refreshMywallet = false;
		}
	}
	/**
	 * 初始化成员方法
	 * @param view
	 */
	public void initData(View view) {
		utv_my_function1 = (UITableView) view.findViewById(R.id.utv_my_function1);
		left_btn = (Button) view.findViewById(R.id.left_btn);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		mywallet_recharge = (TextView) view.findViewById(R.id.mywallet_recharge);
		mlayoutInflater = LayoutInflater.from(this);
		tv_title.setText("我的钱包");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		//初始化并设置表格监听
		utv_my_function1.setClickListener(new UITableViewClickListener());	
		//设置表格高度
		utv_my_function1.setItemHeight(TeacherUtils.dip2px(this, 55.0F));
		//设置item
		RelativeLayout ryPersonInfo = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.x2_setting_item2, null);
		// Each row is a separate inflation of the same item layout, so the shared ids tv_title,
		// tv_subtitle and chevron3333 are looked up inside that row's own RelativeLayout.
		TextView ibuOrderTitleView =  (TextView) ryPersonInfo.findViewById(R.id.tv_title);
		tv_TotalAmount =  (TextView) ryPersonInfo.findViewById(R.id.tv_subtitle);
		ImageView  rigImg = (ImageView)ryPersonInfo.findViewById(R.id.chevron3333);
		// The chevron is hidden on the three amount rows, which have no click action; the account
		// and coupon rows keep theirs.
		rigImg.setVisibility(View.INVISIBLE);
		tv_TotalAmount.setGravity(Gravity.RIGHT);
		tv_TotalAmount.setTextColor(getResources().getColor(R.color.red));
		tv_TotalAmount.setText("0.0 元");
		ibuOrderTitleView.setText("钱包余额");
		ibuOrderTitleView.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemPerson = new ViewItem(ryPersonInfo);
		utv_my_function1.addViewItem(viewItemPerson);
		RelativeLayout ryMycert = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_certtitle =  (TextView) ryMycert.findViewById(R.id.tv_title);
		tv_TotalFinalAmount =  (TextView) ryMycert.findViewById(R.id.tv_subtitle);
		ImageView  rigImg2 = (ImageView)ryMycert.findViewById(R.id.chevron3333);
		rigImg2.setVisibility(View.INVISIBLE);
		tv_TotalFinalAmount.setGravity(Gravity.RIGHT);
		tv_TotalFinalAmount.setText("0.0 元");
		tv_TotalFinalAmount.setTextColor(getResources().getColor(R.color.red));
		tv_certtitle.setText("总交易完成");
		tv_certtitle.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemCert = new ViewItem(ryMycert);
		utv_my_function1.addViewItem(viewItemCert);
		RelativeLayout ryPublish = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.x2_setting_item2, null);
		TextView tv_publishtitle = (TextView) ryPublish.findViewById(R.id.tv_title);
		tv_TotalNotFinalAmount =  (TextView) ryPublish.findViewById(R.id.tv_subtitle);
		ImageView  rigImg3 = (ImageView)ryPublish.findViewById(R.id.chevron3333);
		rigImg3.setVisibility(View.INVISIBLE);
		tv_TotalNotFinalAmount.setGravity(Gravity.RIGHT);
		tv_TotalNotFinalAmount.setText("0.0 元");
		tv_TotalNotFinalAmount.setTextColor(getResources().getColor(R.color.red));
		tv_publishtitle.setText("总未完成");
		tv_publishtitle.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemPublish = new ViewItem(ryPublish);
		utv_my_function1.addViewItem(viewItemPublish);	
		RelativeLayout myaccountWallet = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_myaccouttitle =  (TextView) myaccountWallet.findViewById(R.id.tv_title);
		TextView tv_submyaccounttitle =  (TextView) myaccountWallet.findViewById(R.id.tv_subtitle);
		tv_submyaccounttitle.setGravity(Gravity.RIGHT);
		tv_myaccouttitle.setText("我的账户");
		tv_myaccouttitle.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemMyAccout = new ViewItem(myaccountWallet);
		utv_my_function1.addViewItem(viewItemMyAccout);
		RelativeLayout mycoupon = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_mycoupon =  (TextView) mycoupon.findViewById(R.id.tv_title);
		TextView tv_submycoupon =  (TextView) mycoupon.findViewById(R.id.tv_subtitle);
		tv_submycoupon.setGravity(Gravity.RIGHT);
		tv_mycoupon.setText("优惠券");
		tv_mycoupon.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemMyCoupon = new ViewItem(mycoupon);
		utv_my_function1.addViewItem(viewItemMyCoupon);
		//commit()方法是必须要执行的
		utv_my_function1.commit();		
		// The fetch starts after commit, so the rows and their subtitle views already exist when
		// filldata later writes to them.
		mywalletStuList();
		mywallet_recharge.setText("充  值");
		mywallet_recharge.setOnClickListener(this);
	}

	/**
	 *  我的帐号点击事件
	 */
	private class UITableViewClickListener implements UITableView.ClickListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(int index) {
			Intent info = null;
			// The index follows the order rows were added in initData: 0 balance, 1 completed
			// total, 2 unfinished total, 3 account, 4 coupons. The three amount rows fall to
			// default and do nothing.
			switch (index) {
			case 3:
				// 我的帐号
				if(walletInfoModelBean!=null) {
					info = new Intent(ListMyWalletSTUActivity.this, EditPersonWalletlyActivity.class);
					info.putExtra("bankname", walletInfoModelBean.getBankName());
					info.putExtra("walletAccount", walletInfoModelBean.getWalletAccount());
					info.putExtra("walletType", walletInfoModelBean.getWalletType());
					startActivity(info);
				} else {
					ToastUtil.getInstance().showToast(ListMyWalletSTUActivity.this, "加载数据失败，请检查网络");
				}
				break;
			case 4:
				// 优惠券
				startActivity(new Intent(ListMyWalletSTUActivity.this, CouponActivity.class));
				break;
			default:
				break;
			}
		}


	}

	/**
	 * 我的钱包信息获取
	 */
	private void mywalletStuList() {
		try {
			// The listener does the blocking request in getObject and reports to the screen only
			// through handler messages 1, -1 and -2. update only removes the progress dialog.
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> T getObject() {
					WalletInfoModelBean bean = null;
					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.postgetMyWalletInfoUrl(ListMyWalletSTUActivity.this),
							HttpClientUtil.METHOD_POST);
					// Credentials come from shared preferences written at login; "0" is sent for
					// any missing key.
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ListMyWalletSTUActivity.this));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 means the HTTP exchange succeeded. The JSON result_code "1" then
					// separates served data (message 1) from a server refusal (message -2); any
					// other status sends -1.
					if (x2HttpResultVo.getStatus() == 1) {
						try {
							JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
							if(jsonObject.getString("result_code").equals("1")) {
								Gson gson = new Gson();
								// The bean is assigned before message 1 is sent, so filldata reads
								// the new data when the handler runs.
								walletInfoModelBean = gson.fromJson(jsonObject.getString("Data"), WalletInfoModelBean.class);
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Returns the field whether or not this run parsed it, so after a failed
						// parse this is the bean from an earlier fetch, or null.
						bean = walletInfoModelBean;
					} else {
						handler.sendEmptyMessage(-1);
					}
					return (T)bean;
				}

				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(ListMyWalletSTUActivity.this);
				}});
			Thread paThread = new KstThread(item,handler);
			// The progress dialog shown here is dismissed in the listener's update.
			KstDialogUtil.getInstance().showProgressDialog(ListMyWalletSTUActivity.this, 0, "加载中...");
			paThread.start();
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}	
	}

	/**
	 * 处理填充信息
	 * 
	 */
	private void filldata(){
		// Appends the unit to each amount, so a balance of 12.5 shows as "12.5 元". This runs only
		// for message 1, after the bean has been set.
		tv_TotalAmount.setText(walletInfoModelBean.getBalance()+" 元");
		tv_TotalFinalAmount.setText(walletInfoModelBean.getTotalFinalAmount()+" 元");
		tv_TotalNotFinalAmount.setText(walletInfoModelBean.getTotalNotFinalAmount()+" 元");
	}

	/**
	 * 处理连接返回的handler
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				filldata();
				break;
			case -1:
				Toast.makeText(ListMyWalletSTUActivity.this, "获取信息失败，请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(ListMyWalletSTUActivity.this, "加载失败，请重试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void finish() {
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		// Clears queued messages and callbacks 200 ms after finish, so a late reply from the fetch
		// is not handled once the screen has left. Anything delivered within those 200 ms is still
		// processed.
		if(handler != null) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() +" on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
}
	@Override
	public void onClick(View v) {
		// left_btn is the header back button; mywallet_recharge opens the recharge screen.
		switch(v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.mywallet_recharge:// 充值
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		default:
			break;
		}
	}
}
