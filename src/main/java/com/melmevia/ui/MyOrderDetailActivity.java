/*
 * Shows one class order to a teacher and lets them accept or refuse it, call the student or
 * teacher, and view the class schedule or the evaluation. onCreate reads the order id from the
 * launching intent and starts a background fetch. The worker stores the parsed order in
 * orderDetailsBean and signals the main-thread handler, whose message 1 fills the screen through
 * refreshDataUI. Accept and refuse go through a confirmation dialog to their own background
 * requests; their success messages 2 and 3 set a flag on the order list and close the screen. The
 * handler is shared by every request and by the delayed event posts, and finish clears it 200 ms
 * later.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.OrderDetailsBean;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshStudentReqEvent;
import com.melmevia.bus.RefreshSystemMsgEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.rengwuxian.materialdialog.MaterialDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teacher-facing order detail screen. It is the click listener for its own back button, the two
 * phone numbers and the three action buttons, and onClick dispatches on the view id.
 */
public class MyOrderDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;
	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;
	@ViewComponent(id = R.id.teacherclasslesson_layout)
	private LinearLayout teacherclasslesson_layout;
	@ViewComponent(id = R.id.teacherod_orderno)
	private TextView teacherod_orderno;
	@ViewComponent(id = R.id.teacherod_BeginDateStr)
	private TextView teacherod_BeginDateStr;
	@ViewComponent(id = R.id.teacherod_lessionNum)
	private TextView teacherod_lessionNum;
	@ViewComponent(id = R.id.teacherod_status)
	private TextView teacherod_status;
	@ViewComponent(id = R.id.teacherod_studentn)
	private TextView teacherod_studentn;
	@ViewComponent(id = R.id.teacherod_teachern)
	private TextView teacherod_teachern;
	@ViewComponent(id = R.id.textview_studentnphone)
	private TextView textview_studentnphone;
	@ViewComponent(id = R.id.textview_teachernphone)
	private TextView textview_teachernphone;
	@ViewComponent(id = R.id.teacherod_course)
	private TextView teacherod_course;
	@ViewComponent(id = R.id.teacherod_publishtype)
	private TextView teacherod_publishtype;
	@ViewComponent(id = R.id.teaching_methods)
	private TextView teaching_methods;
	@ViewComponent(id = R.id.teaching_methods_layout)
	private LinearLayout teaching_methods_layout;
	@ViewComponent(id = R.id.teacherod_address)
	private TextView teacherod_address;
	@ViewComponent(id = R.id.SelectedTimeSec)
	private TextView SelectedTimeSec;
	@ViewComponent(id = R.id.SelectedTimeSec_layout)
	private LinearLayout SelectedTimeSec_layout;
	@ViewComponent(id = R.id.unitprice_layout)
	private LinearLayout unitprice_layout;
	@ViewComponent(id = R.id.teacherod_unitprice)
	private TextView teacherod_unitprice;
	@ViewComponent(id = R.id.textview_BeginDateStr_layout)
	private LinearLayout textview_BeginDateStr_layout;
	@ViewComponent(id = R.id.teacherod_RealPrice)
	private TextView teacherod_RealPrice;
	@ViewComponent(id = R.id.teacherod_Commision)
	private TextView teacherod_Commision;
	@ViewComponent(id = R.id.teacherod_pay)
	private TextView teacherod_pay;
	@ViewComponent(id = R.id.teacherod_accept)
	private TextView teacherod_accept;
	@ViewComponent(id = R.id.teacherod_refuse)
	private TextView teacherod_refuse;
	/**
	 * Order id passed in the "requestid" extra. It is sent as OrderId by the detail request and as
	 * Id by the delete request, and stays null if the activity was started without an intent.
	 */
	private String requestid;
	/**
	 * Assigned on the worker inside getPublishDetail and read on the main thread after message 1.
	 * It is null until that request succeeds, which refreshDataUI and the phone cases in onClick
	 * check.
	 */
	private OrderDetailsBean orderDetailsBean;
	/**
	 * Starts empty; refreshDataUI appends one line per selected time slot to it and then shows the
	 * whole string.
	 */
	private String timestr="";
	private int classlessoni=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				R.layout.teacher_orderdetails, null);
		// requestWindowFeature has to run before setContentView, so the title bar is removed after
		// inflating but before the view is attached.
		this.requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(view);
		// The EventBus registration is undone in onDestroy; the activity is also added to the
		// application's activity list.
		EventBus.getDefault().register(this);
		MainApplication.getInstance().addActivity(this);

		if (getIntent() != null) {
			this.requestid = getIntent().getStringExtra("requestid");
		}
		// The parser has to run before initData, which calls setOnClickListener on the annotated
		// phone and action fields without looking them up. Only left_btn and tv_title are fetched
		// again with findViewById.
		AnnotationParser	parser = AnnotationParser.getInstance();
		parser.initAllComponent(this);
		initView(view);
		initData();
	}

	public void initView(View view) {
		
	}

	/**
	 * Wires every click to onClick and then starts the detail request, so the buttons respond
	 * before any order data exists.
	 */
	public void initData() {
		left_btn = (Button) findViewById(R.id.left_btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单明细");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		textview_studentnphone.setOnClickListener(this);
		textview_teachernphone.setOnClickListener(this);
		teacherod_pay.setOnClickListener(this);
		teacherod_accept.setOnClickListener(this);
		teacherod_refuse.setOnClickListener(this);
		getPublishDetail();
	}

	/**
	 * Fills the labels from orderDetailsBean and decides which action buttons stay visible; it
	 * runs on the main thread from message 1 and does nothing while the bean is null. Publish type
	 * "1" shows a single start date; any other type shows the teaching method, unit price and
	 * selected time slots instead.
	 */
	private void refreshDataUI() {
		if (orderDetailsBean != null) {
			// The action row is made visible first, and each status branch below may hide it
			// again.
			teacherclasslesson_layout.setVisibility(View.VISIBLE);
			if (orderDetailsBean.getPublishType().equals("1")) {
				/** 订单编号 */
				teacherod_orderno.setText(orderDetailsBean.getBuyOrderNo());
				/** 订单状态 */
				teacherod_status.setText(orderDetailsBean.getOrderStatusName());
				/** 学生姓名 */
				teacherod_studentn.setText(orderDetailsBean.getOrderName());
				/** 老师姓名 */
				teacherod_teachern.setText(orderDetailsBean.getTeacherName());
				/** 学生手机 */
				textview_studentnphone.setText(Html.fromHtml(
						"<u>"+orderDetailsBean.getOrderTel()+"</u>"));
				/** 老师手机 */
				textview_teachernphone.setText(Html.fromHtml(
						"<u>"+orderDetailsBean.getTeacherTel()+"</u>"));
				/** 课程 */
				if(orderDetailsBean.getGradename().equals("")){
					// An empty grade name shows only the subject; otherwise both are joined, so
					// grade "G3" with subject "Math" gives "G3->Math".
					teacherod_course.setText(orderDetailsBean.getSubjectname());
				}else{
					teacherod_course.setText(orderDetailsBean.getGradename()
							+ "->" + orderDetailsBean.getSubjectname());
				}
				teacherod_publishtype
						.setText(getString(R.string.public_type_1));
				/** 上课地点 */
				teacherod_address.setText(orderDetailsBean.getLocation());
				/** 开课时间 */
				teacherod_BeginDateStr.setText(orderDetailsBean.getBeginDateStr());
				/** 课时数 */
				teacherod_lessionNum.setText(doubleTrans(orderDetailsBean
						.getLessionNum()) + "小时");
				/** 订单额 */
				teacherod_RealPrice.setText(doubleTrans(orderDetailsBean
						.getRealPrice()) + "元");
				/** 老师收入 */
				teacherod_Commision.setText(doubleTrans(orderDetailsBean
						.getCommision()) + "元");
				/** 接受，拒绝按钮 */
				if(orderDetailsBean.getOrderStatusName().equals("已付款"))
				{
					// The status chain matches the exact status strings from the server. Paid
					// keeps accept and refuse and relabels the pay button to view class time.
					// Teacher-accepted does the same but hides accept and refuse. Evaluation-done
					// relabels it to view the evaluation.
					teacherod_pay.setText("查看上课时间");
				}
				else if(orderDetailsBean.getOrderStatusName().equals("老师已接受"))
				{
					teacherod_pay.setText("查看上课时间");
					teacherod_accept.setVisibility(View.GONE);
					teacherod_refuse.setVisibility(View.GONE);
				}
				else if(orderDetailsBean.getOrderStatusName().equals("评价完成"))
				{
					teacherod_pay.setText("查看评价");
					teacherod_accept.setVisibility(View.GONE);
					teacherod_refuse.setVisibility(View.GONE);
				}
				else
				{
					// Any status other than the three above hides the whole action row, including
					// accept and refuse.
					teacherclasslesson_layout.setVisibility(View.GONE);
				}
			} else {
				/** 订单编号 */
				teacherod_orderno.setText(orderDetailsBean.getBuyOrderNo());
				/** 订单状态 */
				teacherod_status.setText(orderDetailsBean.getOrderStatusName());
				/** 学生姓名 */
				teacherod_studentn.setText(orderDetailsBean.getOrderName());
				/** 老师姓名 */
				teacherod_teachern.setText(orderDetailsBean.getTeacherName());
				/** 学生手机 */
				textview_studentnphone.setText(Html.fromHtml(
						"<u>"+orderDetailsBean.getOrderTel()+"</u>"));
				/** 老师手机 */
				textview_teachernphone.setText(Html.fromHtml(
						"<u>"+orderDetailsBean.getTeacherTel()+"</u>"));
				/** 课程 */
				if(orderDetailsBean.getGradename().equals("")){
					teacherod_course.setText(orderDetailsBean.getSubjectname());
				}else{
					teacherod_course.setText(orderDetailsBean.getGradename()
							+ "->" + orderDetailsBean.getSubjectname());
				}
				// Every publish type other than "1" lands in this branch and gets the second type
				// label.
				teacherod_publishtype
						.setText(getString(R.string.public_type_2));
				/** 上门方式 */
				teaching_methods_layout.setVisibility(View.VISIBLE);
				// A position mode other than 0, 1 or 2 matches no case and leaves the method text
				// as the layout defined it.
				switch (orderDetailsBean.getPositionMode()) {
				// 授课地点，0表示协商地点，1表示老师上门，2表示学生上门
				case 0:
					teaching_methods.setText("协商地点");
					break;
				case 1:
					teaching_methods.setText("老师上门");
					break;
				case 2:
					teaching_methods.setText("学生上门");
					break;
				}
				/** 上课地点 */
				teacherod_address.setText(orderDetailsBean.getLocation());
				/** 上课时间 */
				textview_BeginDateStr_layout.setVisibility(View.GONE);
				// The single start-date row gives way to the slot row, because this type is
				// scheduled as a list of individual slots.
				SelectedTimeSec_layout.setVisibility(View.VISIBLE);
				// Each slot becomes one line: the date, two spaces, then the start and end with
				// ":00" appended. A slot on date D from 8 to 10 yields "D  8:00-10:00" followed by
				// a newline. An empty list appends nothing.
				for(int i=0;i<orderDetailsBean.getSelectedTimeSec().size();i++){
					timestr += orderDetailsBean.getSelectedTimeSec().get(i).getDate()
							+ "  "
							+ orderDetailsBean.getSelectedTimeSec().get(i).getStartTime()+":00"
							+ "-"
							+ orderDetailsBean.getSelectedTimeSec().get(i).getEndTime()+":00"
							+ "\n";
				}
				SelectedTimeSec.setText(timestr);
				/** 单价 */
				unitprice_layout.setVisibility(View.VISIBLE);
				// The unit price is shown only for this type, as a per-hour rate; 150.0 renders as
				// "150元/小时".
				teacherod_unitprice.setText(doubleTrans(orderDetailsBean
						.getPrice()) + "元/小时");
				/** 课时数 */
				teacherod_lessionNum.setText(doubleTrans(orderDetailsBean
						.getLessionNum()) + "小时");
				/** 订单额 */
				teacherod_RealPrice.setText(doubleTrans(orderDetailsBean
						.getRealPrice()) + "元");
				/** 老师收入 */
				teacherod_Commision.setText(doubleTrans(orderDetailsBean
						.getCommision()) + "元");
				/** 按钮状态 */
				if(orderDetailsBean.getOrderStatusName().equals("已付款"))
				{
					// For this type a paid order hides the pay button but keeps accept and refuse.
					// An accepted order hides the whole action row, whereas type 1 still offers
					// the class-time view.
					teacherod_pay.setVisibility(View.GONE);
				}
				else if(orderDetailsBean.getOrderStatusName().equals("老师已接受"))
				{
					teacherclasslesson_layout.setVisibility(View.GONE);
				}
				else if(orderDetailsBean.getOrderStatusName().equals("评价完成"))
				{
					teacherod_pay.setText("查看评价");
					teacherod_accept.setVisibility(View.GONE);
					teacherod_refuse.setVisibility(View.GONE);
				}
				else
				{
					teacherclasslesson_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Drops the fraction only when the value is whole. For 2.0, Math.round gives 2, the difference
	 * is 0, and "2" is returned. For 1.5, it rounds to 2, the difference 0.5 is non-zero, and
	 * Double's own text "1.5" is returned.
	 */
	public static String doubleTrans(double num) {
	    if (Math.round(num) - num == 0) {
	        return String.valueOf((long) num);
	    }
	    return String.valueOf(num);
	}

	/**
	 * Loads the order details through a KstThread. The progress dialog is shown before the thread
	 * starts and is removed inside getObject on both HTTP outcomes. Results reach the UI only as
	 * handler messages: 1 after the bean is parsed, -2 when result_code is not "1", and -1 when
	 * the HTTP status is not 1.
	 */
	private void getPublishDetail() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {

				}

				@Override
				public <T> T getObject() {

					String url = UrlUtil.getClassPayOrderDetailUrl(MyOrderDetailActivity.this);
					HttpClientUtil hcu = new HttpClientUtil(url,
							HttpClientUtil.METHOD_POST);
					// Every request in this class sends UserId and token from shared preferences,
					// each falling back to "0", plus versionNo and one order id.
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance()
							.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyOrderDetailActivity.this));
					hcu.addParam("OrderId", MyOrderDetailActivity.this.requestid);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						// The dialog is removed before parsing starts, so it is gone however the
						// parsing ends.
						KstDialogUtil.getInstance().removeDialog(
								MyOrderDetailActivity.this);
						try {
							JSONObject jsonObject = new JSONObject(
									x2HttpResultVo.getResponseString());
							if (jsonObject.getString("result_code").equals("1")) {
								// The bean is assigned before message 1 is sent, so refreshDataUI
								// sees the parsed object. The "Data" value is read back as text
								// and mapped onto OrderDetailsBean by Gson.
								MyOrderDetailActivity.this.orderDetailsBean = JsonUtils
										.getGson().fromJson(
												jsonObject.getString("Data"),
												OrderDetailsBean.class);
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						KstDialogUtil.getInstance().removeDialog(
								MyOrderDetailActivity.this);
						handler.sendEmptyMessage(-1);
					}
					// update in this listener is empty, so the outcome is delivered only through
					// the handler messages above.
					return null;
				}
			});

			// The thread gets the same handler that receives the result messages.
			Thread paThread = new KstThread(item, handler);

			KstDialogUtil.getInstance().showProgressDialog(this, 0, "");

			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent tracking is paired across onResume and onPause.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus holds no reference to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		LogUtil.ee("=============ondestory()");
	}

	@Override
	public void finish() {
		// After hiding the keyboard, it schedules a clear of everything queued on the shared
		// handler 200 ms later, dropping messages and runnables still pending at that moment.
		super.finish();
		hideKeyBoard(getWindow().getDecorView());
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName()
							+ " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 200);
		}
	}

	/**
	 * Asks before accepting. Both buttons dismiss the dialog first, and only the positive one
	 * calls PostOrderConfirm.
	 */
	private void showConfirmDialog(String content) {
		final MaterialDialog dialog = new MaterialDialog(this);

		dialog.setMessage(content)
				.setPositiveButton(getText(android.R.string.yes).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								PostOrderConfirm();
							}
						})
				.setNegativeButton(getText(android.R.string.no).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

		dialog.show();
	}

	/**
	 * Asks before refusing. Both buttons dismiss the dialog first, and only the positive one calls
	 * CancelOrderConfirm.
	 */
	private void showCancelDialog(String content) {
		final MaterialDialog dialog = new MaterialDialog(this);

		dialog.setMessage(content)
				.setPositiveButton(getText(android.R.string.yes).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								CancelOrderConfirm();
							}
						})
				.setNegativeButton(getText(android.R.string.no).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

		dialog.show();
	}

	/**  拒绝订单 */
	private void CancelOrderConfirm() {
		// Sends the refusal for the loaded bean's numeric id as buyId, not for requestid. A result
		// code of 1 sends message 3; any other code only removes the dialog, and an HTTP status
		// other than 1 sends -1.
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {}

				@Override
				public <T> T getObject() {
					BaseVo baseVo = null;
					String url = UrlUtil.getTeacherRefuseClassURL(MyOrderDetailActivity.this);
					HttpClientUtil hcu = new HttpClientUtil(url,
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance()
							.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo",
							TeacherUtils.getVersionName(MyOrderDetailActivity.this));
					hcu.addParam("buyId", String.valueOf(orderDetailsBean.getId()));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						KstDialogUtil.getInstance().removeDialog(
								MyOrderDetailActivity.this);
						// The whole response body is mapped onto BaseVo, and its integer result
						// code decides success.
						baseVo = JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								BaseVo.class);
						if (baseVo.getResultCodeInt() == 1) {
							handler.sendEmptyMessage(3);
						}
					} else {
						KstDialogUtil.getInstance().removeDialog(
								MyOrderDetailActivity.this);
						handler.sendEmptyMessage(-1);
					}
					return (T) baseVo;
				}
			});

			Thread paThread = new KstThread(item, handler);

			KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在取消");

			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/** 接受订单 */
	private void PostOrderConfirm() {
		// Same flow as CancelOrderConfirm, but it posts to the confirm URL and reports success
		// with message 2.
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {

				}

				@Override
				public <T> T getObject() {
					BaseVo baseVo = null;
					String url = UrlUtil.getTeacherConfirmClassURL(MyOrderDetailActivity.this);
					HttpClientUtil hcu = new HttpClientUtil(url,
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance()
							.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo",
							TeacherUtils.getVersionName(MyOrderDetailActivity.this));
					hcu.addParam("buyId", String.valueOf(orderDetailsBean.getId()));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						KstDialogUtil.getInstance().removeDialog(
								MyOrderDetailActivity.this);
						baseVo = JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								BaseVo.class);
						if (baseVo.getResultCodeInt() == 1) {
							handler.sendEmptyMessage(2);
						}
					} else {
						KstDialogUtil.getInstance().removeDialog(
								MyOrderDetailActivity.this);
						handler.sendEmptyMessage(-1);
					}
					return (T) baseVo;
				}
			});

			Thread paThread = new KstThread(item, handler);

			KstDialogUtil.getInstance().showProgressDialog(this, 0, "确认中...");

			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it dispatches there.
	 * Workers use it to hand results back to the UI.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 is sent by the detail, accept and refuse requests when the HTTP status is not 1;
			// -2 is sent only by the detail request, when result_code is not "1".
			case -1:
				Toast.makeText(MyOrderDetailActivity.this, "请求失败，请检查网络！",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(MyOrderDetailActivity.this, "获取信息失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				refreshDataUI();
				break;
			// Cases 2 and 3 both set the static ListMyOrderActivity.isMyOrderDetail flag before
			// closing and differ only in the toast text.
			case 2:
				Toast.makeText(MyOrderDetailActivity.this, "已接受该订单！", Toast.LENGTH_SHORT).show();
				ListMyOrderActivity.isMyOrderDetail = true;
				MyOrderDetailActivity.this.finish();
				break;
			case 3:
				Toast.makeText(MyOrderDetailActivity.this, "已拒绝该订单！", Toast.LENGTH_SHORT).show();
				ListMyOrderActivity.isMyOrderDetail = true;
				MyOrderDetailActivity.this.finish();
				break;
			}
		}

	};

	@Override
	public void onBackPressed() {
	       // Posts the system-message refresh event with the tag "RefreshSystemMsgEvent" after 200
	       // ms, then the default back handling finishes the activity.
	       handler.postDelayed(new Runnable() {
	           public void run() {
	                EventBus.getDefault().post(new RefreshSystemMsgEvent(), "RefreshSystemMsgEvent");
	            }
	       }, 200);
	       super.onBackPressed();
	   }

	/**
	 * Confirms before dialing. The positive button starts ACTION_CALL with a tel: URI built from
	 * the given number; that action places the call directly and needs the CALL_PHONE permission.
	 */
	private void showConfirmPhoneDialog(String content , final String phone) {
		final MaterialDialog dialog = new MaterialDialog(this);

		dialog.setMessage(content)
				.setPositiveButton(getText(android.R.string.yes).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Uri uri = Uri.parse("tel:" + phone);
								Intent intent = new Intent(Intent.ACTION_CALL, uri);
								startActivity(intent);
							}
						})
				.setNegativeButton(getText(android.R.string.no).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

		dialog.show();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.left_btn:
			// The back button repeats onBackPressed: the same delayed refresh event, then finish.
			handler.postDelayed(new Runnable() {
		          public void run() {
		              EventBus.getDefault().post(new RefreshSystemMsgEvent(), "RefreshSystemMsgEvent");
		          }
		      }, 200);
			this.finish();
			break;
		/** 学生手机号 */
		case R.id.textview_studentnphone:
			// A tap before the details arrive, or on an empty number, does nothing.
			if(orderDetailsBean != null && !StringUtils.isEmpty(orderDetailsBean.getOrderTel()))
			{
				showConfirmPhoneDialog("确认拨打"+orderDetailsBean.getOrderTel()+"吗?",orderDetailsBean.getOrderTel());
			}
			break;
		/** 老师手机号 */
		case R.id.textview_teachernphone:
			if(orderDetailsBean != null && !StringUtils.isEmpty(orderDetailsBean.getTeacherTel()))
			{
				showConfirmPhoneDialog("确认拨打"+orderDetailsBean.getTeacherTel()+"吗?",orderDetailsBean.getTeacherTel());
			}
			break;
		/** 按钮事件 */
		case R.id.teacherod_pay:
			// The pay button acts on the status string. Paid or teacher-accepted opens
			// ViewClassTimeActivity with the start and end dates and the day slot list, cast to
			// Serializable to travel as an extra. Evaluation-done opens EvaluationActivity with
			// the order id, the lesson id and isstuview "1". Any other status does nothing.
			switch(orderDetailsBean.getOrderStatusName())
			{
			case "已付款":
			case "老师已接受":
				Intent it = new Intent();
				it.setClass(this, ViewClassTimeActivity.class);
				it.putExtra("BeginDateStr", orderDetailsBean.getBeginDateStr());
				it.putExtra("EndDateStr", orderDetailsBean.getEndDateStr());
				it.putExtra("DayTimeSecList", (Serializable)orderDetailsBean.getDayTimeSecList());
				startActivity(it);
				break;
			case "评价完成":
				Intent evaluationIntent = new Intent(this, EvaluationActivity.class);
				evaluationIntent.putExtra("requestid", String.valueOf(orderDetailsBean.getId()));
				evaluationIntent.putExtra("lessionid", String.valueOf(orderDetailsBean.getLessionId()));
				evaluationIntent.putExtra("isstuview", "1");
				startActivity(evaluationIntent);
				break;
			}
			break;
		/** 接受 */
		case R.id.teacherod_accept:
			// Accept and refuse only open confirmation dialogs; the requests start from the
			// dialogs' positive buttons.
			showConfirmDialog("确定接受吗？");
			break;
		/** 拒绝 */
		case R.id.teacherod_refuse:
			showCancelDialog("确定拒绝吗？");
			break;
		default:
			break;
		}
	}

	private void gotoDelSubmit() {
		// Deletes by requestid, sent as Id. Unlike the other requests, getObject here only parses
		// and sends no messages, and update is written to receive the BaseVo it returns. On result
		// code 1 it shows a toast, posts RefreshStudentReqEvent 300 ms later and finishes;
		// otherwise it shows the mapped error or a generic failure.
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(MyOrderDetailActivity.this);
					BaseVo baseVo = (BaseVo) obj;
					if (baseVo != null
							&& baseVo.getResultCodeInt() == 1) {
						ToastUtil.getInstance().showToast(MyOrderDetailActivity.this,
								"删除成功");
						handler.postDelayed(new Runnable() {
							public void run() {
								EventBus.getDefault().post(new RefreshStudentReqEvent(), "RefreshStudentReqEvent");
							}
						}, 300);
						MyOrderDetailActivity.this.finish();
					} else {
						ToastUtil.getInstance().showToast(MyOrderDetailActivity.this,
								baseVo == null ? "加载失败"
										: ResultCodeConstants
												.getErrorMsgByCode(
														baseVo.getResultCodeInt(),
														baseVo.getMsg()));
					}
				}

				@Override
				public <T> T getObject() {
					BaseVo vo = null;
					String url = UrlUtil
							.GetDeleteStuRequestURL(MyOrderDetailActivity.this);
					HttpClientUtil hcu = new HttpClientUtil(url,
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance()
							.getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance()
							.getStringValByKey("token", "0"));
					hcu.addParam("versionNo",
							TeacherUtils.getVersionName(MyOrderDetailActivity.this));
					hcu.addParam("Id",MyOrderDetailActivity.this.requestid);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(
								x2HttpResultVo.getResponseString(),
								BaseVo.class);
					} else {
						// An HTTP status other than 1 leaves vo null, which update reports as a
						// load failure.
						LogUtil.e("=====请求失败，请检查网络");
					}
					return (T) vo;
				}
			});

			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Asks before deleting. Both buttons dismiss the dialog first, and only the positive one calls
	 * gotoDelSubmit.
	 */
	private void showDeleteDialog(String content) {
		final MaterialDialog dialog = new MaterialDialog(this);

		dialog.setMessage(content)
				.setPositiveButton(getText(android.R.string.yes).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								gotoDelSubmit();
							}
						})
				.setNegativeButton(getText(android.R.string.no).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

		dialog.show();
	}
}
