/*
 * Confirms an order and sends it to payment. init reads the intent. For PublishType 1, the
 * finished order arrives as orderDetailsBean, and submitting goes straight to payorder. For any
 * other type, the screen shows the course fields from separate extras, and submitting first posts
 * them as JSON to create the order. That request stores the returned order in orderDetailsBean and
 * sends handler message 1, which calls payorder, so payorder reads orderDetailsBean in both cases.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.ErrorBean;
import com.melmevia.Bean.OrderDetailsBean;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单. 小班课程(PublishType 1)的订单已由 SaveOrder 生成, 随 orderDetailsBean 传入;
 * 1对1课程(PublishType 2)提交时用 postSave121Order 生成订单. 之后去支付.
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title, submitorder_subject, submitorder_price, submitorder_num,
			submitorder_address, submitorder_total;
	private Button left_btn, submitorder_submit;
	/**
	 * Defaults to 1 when the intent lacks the extra.
	 */
	private int PublishType;
	private OrderDetailsBean orderDetailsBean;
	/**
	 * Set by the worker before it sends -2; the handler shows its msg.
	 */
	private ErrorBean errorBean;

	/**
	 * 1: 订单已生成, 去支付. -1: 请求失败. -2: 服务器拒绝, 显示其 msg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs on the UI thread after save121Order has filled orderDetailsBean.
				payorder();
				break;
			case -1:
				Toast.makeText(SubmitOrderActivity.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(SubmitOrderActivity.this, errorBean.getMsg(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		submitorder_subject = (TextView) findViewById(R.id.submitorder_subject);
		submitorder_price = (TextView) findViewById(R.id.submitorder_price);
		submitorder_num = (TextView) findViewById(R.id.submitorder_num);
		submitorder_address = (TextView) findViewById(R.id.submitorder_address);
		submitorder_total = (TextView) findViewById(R.id.submitorder_total);
		left_btn = (Button) findViewById(R.id.left_btn);
		submitorder_submit = (Button) findViewById(R.id.submitorder_submit);
		tv_title.setText("确认订单");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		submitorder_submit.setOnClickListener(this);

		Intent it = getIntent();
		// Type 1 needs orderDetailsBean in the intent, because it is read right away.
		PublishType = it.getIntExtra("PublishType", 1);
		if (PublishType == 1) {
			orderDetailsBean = (OrderDetailsBean) it.getSerializableExtra("orderDetailsBean");
			submitorder_subject.setText(orderDetailsBean.getGradename() + "->" + orderDetailsBean.getSubjectname());
			submitorder_price.setText("单价：" + ClassLessonDetails.doubleTrans(orderDetailsBean.getPrice()) + "元");
			submitorder_num.setText("人数：" + ClassLessonDetails.doubleTrans(orderDetailsBean.getLessionNum()));
			submitorder_address.setText("上课地点：" + orderDetailsBean.getLocation());
			submitorder_total.setText(ClassLessonDetails.doubleTrans(orderDetailsBean.getRealPrice()) + "元");
		} else {
			submitorder_subject.setText(it.getStringExtra("GradeName") + "->" + it.getStringExtra("SubjectName"));
			// Here Price is per hour and LessonNum counts hours; both default to 0 when absent.
			submitorder_price.setText("单价：" + ClassLessonDetails.doubleTrans(it.getDoubleExtra("Price", 0)) + "元/小时");
			submitorder_num.setText("课时：" + it.getIntExtra("LessonNum", 0) + "小时");
			// 授课地点，0表示协商地点，1表示老师上门，2表示学生上门
			int PositionMode = it.getIntExtra("PositionMode", 0);
			// Any value other than 1 or 2 shows as 协商地点, for example 0 or 5.
			String mode = PositionMode == 1 ? "老师上门" : (PositionMode == 2 ? "学生上门" : "协商地点");
			submitorder_address.setText(mode + "：" + it.getStringExtra("ClassAddress"));
			submitorder_total.setText(ClassLessonDetails.doubleTrans(it.getDoubleExtra("TotalPrice", 0)) + "元");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.submitorder_submit:
			// Type 1 already has its order, so only other types create one first.
			if (PublishType == 1) {
				payorder();
			} else {
				save121Order();
			}
			break;
		}
	}

	/**
	 * 生成1对1订单. 价格和课时由服务器按所选时段和授课方式计算.
	 */
	private void save121Order() {
		Intent it = getIntent();
		// Keys are the field names the server reads; values come straight from the intent, with 0
		// or null for missing extras.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("LessonId", it.getIntExtra("LessonId", 0));
		data.put("TeacherId", it.getStringExtra("TeacherId"));
		// Stored as whatever Serializable the caller put in, and Gson writes it by its runtime
		// type.
		data.put("TimeSecIdList", it.getSerializableExtra("TimeSecIdList"));
		data.put("PositionMode", it.getIntExtra("PositionMode", 0));
		data.put("ClassAddress", it.getStringExtra("ClassAddress"));
		data.put("LessonNum", it.getIntExtra("LessonNum", 0));
		data.put("Price", it.getDoubleExtra("Price", 0));
		data.put("TotalPrice", it.getDoubleExtra("TotalPrice", 0));
		data.put("SubjectId", it.getIntExtra("SubjectId", 0));
		data.put("GradeId", it.getIntExtra("GradeId", 0));
		data.put("SubjectName", it.getStringExtra("SubjectName"));
		data.put("GradeName", it.getStringExtra("GradeName"));
		// Built on the UI thread, so the worker only posts a fixed string.
		final String json = new Gson().toJson(data);
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postSave121Order(SubmitOrderActivity.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(SubmitOrderActivity.this));
					hcu.addParam("Data", json);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						try {
							JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
							// On result_code "1", the Data field is parsed as the new order;
							// otherwise the whole reply is read as ErrorBean for its msg.
							if (jsonObject.getString("result_code").equals("1")) {
								orderDetailsBean = JsonUtils.getGson().fromJson(jsonObject.getString("Data"),
										OrderDetailsBean.class);
								handler.sendEmptyMessage(1);
							} else {
								errorBean = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),
										ErrorBean.class);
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

				@Override
				public <T> void update(T obj) {
					// Only closes the dialog; results reach the screen through handler messages.
					KstDialogUtil.getInstance().removeDialog(SubmitOrderActivity.this);
				}
			});
			Thread paThread = new KstThread(item, handler);
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "提交中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// Removes the dialog if setup threw after it was shown.
			KstDialogUtil.getInstance().removeDialog(this);
		}
	}

	/**
	 * 去支付, 本页关闭.
	 */
	private void payorder() {
		Intent it = new Intent(this, PayOrderActivity.class);
		// The body reads "订单号:<order no> 》<subject> <grade>", and price and id are passed as
		// strings.
		it.putExtra("body", "订单号:" + orderDetailsBean.getBuyOrderNo() + " 》" + orderDetailsBean.getSubjectname()
				+ " " + orderDetailsBean.getGradename());
		it.putExtra("price", String.valueOf(orderDetailsBean.getRealPrice()));
		it.putExtra("id", String.valueOf(orderDetailsBean.getId()));
		startActivity(it);
		// Finishing here means Back from the payment screen skips this confirmation page.
		finish();
	}
}
