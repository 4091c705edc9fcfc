/*
 * Shows one order to the student and offers the actions its status allows. onCreate reads
 * requestid and lessonid from the intent, binds the @ViewComponent fields through
 * AnnotationParser, then wires the clicks and requests the order details. Both network methods
 * post integer codes to the shared handler. For code 1 the handler fills the views from
 * orderDetailsBean. Codes 2 and 3 set MyCourseSTUListActivity.isOrderDetailStu and close the
 * screen, and the negative codes show toasts. Every click handler except the back button reads
 * orderDetailsBean, which is set only when the details request succeeds.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.OneToOneSelectedTime;
import com.melmevia.Bean.OrderDetailsBean;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.constant.ResultCodeConstants;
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
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.rengwuxian.materialdialog.MaterialDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生订单详情: 待付款可付款或取消, 老师已接受可确认开课, 已开课可评价; 可看上课时间和老师评语.
 */
public class MyOrderDetailStuActivity extends BaseActivity implements OnClickListener {
	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;
	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;
	@ViewComponent(id = R.id.stuod_orderno)
	private TextView stuod_orderno;
	@ViewComponent(id = R.id.stuod_status)
	private TextView stuod_status;
	@ViewComponent(id = R.id.stuod_teachern)
	private TextView stuod_teachern;
	@ViewComponent(id = R.id.stuod_course)
	private TextView stuod_course;
	@ViewComponent(id = R.id.stuod_publishtype)
	private TextView stuod_publishtype;
	@ViewComponent(id = R.id.stuod_address)
	private TextView stuod_address;
	@ViewComponent(id = R.id.stuod_time)
	private TextView stuod_time;
	@ViewComponent(id = R.id.stuod_lessionNum)
	private TextView stuod_lessionNum;
	@ViewComponent(id = R.id.stuod_RealPrice)
	private TextView stuod_RealPrice;
	@ViewComponent(id = R.id.stuod_pay)
	private TextView stuod_pay;
	@ViewComponent(id = R.id.stuod_cancel)
	private TextView stuod_cancel;
	@ViewComponent(id = R.id.stuod_confirm)
	private TextView stuod_confirm;
	@ViewComponent(id = R.id.stuod_evaluate)
	private TextView stuod_evaluate;
	@ViewComponent(id = R.id.stuod_classtime)
	private TextView stuod_classtime;
	@ViewComponent(id = R.id.stuod_comments)
	private TextView stuod_comments;

	/**
	 * requestid is sent as OrderId to load the details. lessonid is only passed on to the
	 * evaluation screen.
	 */
	private String requestid;
	private String lessonid;
	private OrderDetailsBean orderDetailsBean;
	/**
	 * getObject writes this before sending code -3, and the handler reads it for that toast.
	 */
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.stu_orderdetails, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		AppManager.getAppManager().addActivity(this);

		if (getIntent() != null) {
			this.requestid = getIntent().getStringExtra("requestid");
			this.lessonid = getIntent().getStringExtra("lessonid");
		}
		AnnotationParser parser = AnnotationParser.getInstance();
		// This must run before initData, because initData dereferences the injected view fields.
		parser.initAllComponent(this);
		initData();
	}

	public void initData() {
		tv_title.setText("订单详情");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		stuod_pay.setOnClickListener(this);
		stuod_cancel.setOnClickListener(this);
		stuod_confirm.setOnClickListener(this);
		stuod_evaluate.setOnClickListener(this);
		stuod_classtime.setOnClickListener(this);
		stuod_comments.setOnClickListener(this);
		getOrderDetail();
	}

	/**
	 * Called from the handler for code 1, which is sent only after orderDetailsBean has been
	 * assigned.
	 */
	private void refreshDataUI() {
		stuod_orderno.setText(orderDetailsBean.getBuyOrderNo());
		stuod_status.setText(orderDetailsBean.getOrderStatusName());
		stuod_teachern.setText(orderDetailsBean.getTeacherName());
		// An empty grade shows just the subject. Otherwise the two are joined, so grade 初二 and
		// subject 数学 give 初二->数学.
		if (orderDetailsBean.getGradename().equals("")) {
			stuod_course.setText(orderDetailsBean.getSubjectname());
		} else {
			stuod_course.setText(orderDetailsBean.getGradename() + "->" + orderDetailsBean.getSubjectname());
		}
		stuod_address.setText(orderDetailsBean.getLocation());
		// PublishType "1" shows a date range and a count in 名额. Any other value lists the selected
		// time slots and a count in 小时.
		if (orderDetailsBean.getPublishType().equals("1")) {
			stuod_publishtype.setText(getString(R.string.public_type_1));
			stuod_time.setText(orderDetailsBean.getBeginDateStr() + " 至 " + orderDetailsBean.getEndDateStr());
			stuod_lessionNum.setText(MyOrderDetailActivity.doubleTrans(orderDetailsBean.getLessionNum()) + "个名额");
		} else {
			stuod_publishtype.setText(getString(R.string.public_type_2));
			String timestr = "";
			for (OneToOneSelectedTime time : orderDetailsBean.getSelectedTimeSec()) {
				// Each slot becomes one line. Start and end are whole hours with ":00" appended,
				// so 9 and 11 give 9:00-11:00.
				timestr += time.getDate() + "  " + time.getStartTime() + ":00-" + time.getEndTime() + ":00\n";
			}
			// With no slots the begin date is shown instead. trim removes the trailing newline
			// left by the last slot.
			stuod_time.setText(timestr.equals("") ? orderDetailsBean.getBeginDateStr() : timestr.trim());
			stuod_lessionNum.setText(MyOrderDetailActivity.doubleTrans(orderDetailsBean.getLessionNum()) + "小时");
		}
		stuod_RealPrice.setText(MyOrderDetailActivity.doubleTrans(orderDetailsBean.getRealPrice()) + "元");

		// 10 待付款, 20 已付款, 30 老师已接受, 40 已开课, 50 评价完成, 60 老师已拒绝, 70 已取消
		String status = orderDetailsBean.getOrderStatus();
		// The pay and cancel buttons appear together, and only while the status is 10.
		stuod_pay.setVisibility(status.equals("10") ? View.VISIBLE : View.GONE);
		stuod_cancel.setVisibility(status.equals("10") ? View.VISIBLE : View.GONE);
		stuod_confirm.setVisibility(status.equals("30") ? View.VISIBLE : View.GONE);
		// Status 50 keeps this button visible but relabels it, and onClick then opens the
		// evaluation read-only.
		stuod_evaluate.setVisibility(status.equals("40") || status.equals("50") ? View.VISIBLE : View.GONE);
		stuod_evaluate.setText(status.equals("50") ? "查看评价" : "评价");
		// Class times are shown for statuses 20 through 50. Statuses 10, 60 and 70 hide them.
		stuod_classtime.setVisibility(
				status.equals("20") || status.equals("30") || status.equals("40") || status.equals("50")
						? View.VISIBLE : View.GONE);
		// The teacher comments link is offered whatever the status.
		stuod_comments.setVisibility(View.VISIBLE);
	}

	/** 订单详情 */
	private void getOrderDetail() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// update only closes the dialog. Results reach the screen through the handler
					// messages that getObject sends.
					KstDialogUtil.getInstance().removeDialog(MyOrderDetailStuActivity.this);
				}

				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClassPayOrderDetailUrl(MyOrderDetailStuActivity.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyOrderDetailStuActivity.this));
					hcu.addParam("OrderId", requestid);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 with result_code "1" stores the bean and posts 1. Any other
					// result_code posts -2, and a transport failure posts -1. A JSON error only
					// prints the trace, so the dialog closes with no message.
					if (x2HttpResultVo.getStatus() == 1) {
						try {
							JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
							if (jsonObject.getString("result_code").equals("1")) {
								// The bean is assigned before the message is sent, so it is
								// already set when the handler processes code 1.
								orderDetailsBean = JsonUtils.getGson().fromJson(jsonObject.getString("Data"),
										OrderDetailsBean.class);
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					return null;
				}
			});
			Thread paThread = new KstThread(item, handler);
			// The dialog is shown before the thread starts and is removed in update.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/** 取消订单(cancel 为 true) 或 确认开课 */
	private void postOrderChange(final boolean cancel) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(MyOrderDetailStuActivity.this);
				}

				@Override
				public <T> T getObject() {
					String url;
					// Confirming uses one URL for both publish types. Cancelling uses
					// postCancelClassLessonOrder for PublishType "1" and postCancel121LessonOrder
					// for any other value.
					if (!cancel) {
						url = UrlUtil.getStuOrderConfirmURL(MyOrderDetailStuActivity.this);
					} else if (orderDetailsBean.getPublishType().equals("1")) {
						url = UrlUtil.postCancelClassLessonOrder(MyOrderDetailStuActivity.this);
					} else {
						url = UrlUtil.postCancel121LessonOrder(MyOrderDetailStuActivity.this);
					}
					HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyOrderDetailStuActivity.this));
					// The order id is sent under the key Data when cancelling and under buyId when
					// confirming.
					hcu.addParam(cancel ? "Data" : "buyId", String.valueOf(orderDetailsBean.getId()));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						BaseVo baseVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
						// Result code 1 posts 2 for a cancel or 3 for a confirm. Any other code is
						// turned into errorMsg and shown through -3.
						if (baseVo.getResultCodeInt() == 1) {
							handler.sendEmptyMessage(cancel ? 2 : 3);
						} else {
							errorMsg = ResultCodeConstants.getErrorMsgByCode(baseVo.getResultCodeInt(), baseVo.getMsg());
							handler.sendEmptyMessage(-3);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					return null;
				}
			});
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, cancel ? "正在取消" : "确认中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/** -1 网络失败, -2 查询失败, -3 服务器拒绝, 1 详情已到, 2 已取消, 3 已确认开课 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(MyOrderDetailStuActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(MyOrderDetailStuActivity.this, "获取信息失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(MyOrderDetailStuActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				refreshDataUI();
				break;
			case 2:
			case 3:
				Toast.makeText(MyOrderDetailStuActivity.this, msg.what == 2 ? "订单已取消！" : "已确认开课！",
						Toast.LENGTH_SHORT).show();
				// This is a static flag, so it stays set for MyCourseSTUListActivity after this
				// screen finishes.
				MyCourseSTUListActivity.isOrderDetailStu = true;
				MyOrderDetailStuActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Shows a yes/no dialog. Only yes calls postOrderChange, passing the given cancel flag. Both
	 * buttons dismiss the dialog first.
	 */
	private void showConfirmDialog(String content, final boolean cancel) {
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setMessage(content)
				.setPositiveButton(getText(android.R.string.yes).toString(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						postOrderChange(cancel);
					}
				})
				.setNegativeButton(getText(android.R.string.no).toString(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent tracking is paired: onResume here and onPause below.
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
		case R.id.stuod_pay:
			Intent pay = new Intent(this, PayOrderActivity.class);
			// The payment body reads like 订单号:<BuyOrderNo> 》<subject> <grade>. The price and id
			// are sent as strings.
			pay.putExtra("body", "订单号:" + orderDetailsBean.getBuyOrderNo() + " 》" + orderDetailsBean.getSubjectname()
					+ " " + orderDetailsBean.getGradename());
			pay.putExtra("price", String.valueOf(orderDetailsBean.getRealPrice()));
			pay.putExtra("id", String.valueOf(orderDetailsBean.getId()));
			pay.putExtra("isMyOrder", true);
			startActivity(pay);
			break;
		case R.id.stuod_cancel:
			showConfirmDialog("确定取消该订单吗？", true);
			break;
		case R.id.stuod_confirm:
			showConfirmDialog("确认老师已开始上课吗？", false);
			break;
		case R.id.stuod_evaluate:
			Intent eva = new Intent(this, EvaluationActivity.class);
			eva.putExtra("requestid", String.valueOf(orderDetailsBean.getId()));
			eva.putExtra("lessionid", lessonid);
			// 评价完成的订单只能查看
			eva.putExtra("isstuview", orderDetailsBean.getOrderStatus().equals("50") ? "1" : "0");
			eva.putExtra("EvaluationName", orderDetailsBean.getOrderName());
			startActivity(eva);
			break;
		case R.id.stuod_classtime:
			Intent it = new Intent(this, ViewClassTimeActivity.class);
			it.putExtra("BeginDateStr", orderDetailsBean.getBeginDateStr());
			it.putExtra("EndDateStr", orderDetailsBean.getEndDateStr());
			// The cast relies on getDayTimeSecList returning a Serializable object; anything else
			// throws ClassCastException here.
			it.putExtra("DayTimeSecList", (Serializable) orderDetailsBean.getDayTimeSecList());
			startActivity(it);
			break;
		case R.id.stuod_comments:
			Intent comments = new Intent(this, ViewCommentsActivity.class);
			comments.putExtra("TeacherId", orderDetailsBean.getTeacherId());
			startActivity(comments);
			break;
		default:
			break;
		}
	}
}
