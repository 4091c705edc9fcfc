/*
 * Shows a student the evaluations for one lesson and lets them submit a star rating with a text
 * comment. onCreate binds the annotated view fields, reads the request id, lesson id, view flag
 * and evaluator name from the intent, and then wires the listeners in initData. The
 * all-evaluations tab runs a background task that fetches the list, fills listEvaluationItemVo and
 * rebuilds the adapter. The submit button validates the input, posts the evaluation, and on
 * success reloads the list and opens MyCourseSTUListActivity. Both requests share handler, which
 * shows the network-failure toast on message -1 and also carries the delayed auto-click.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.EvaluationInfoVo;
import com.melmevia.pojo.EvaluationItemVo;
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
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生评价课程
 */
public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = EvaluationActivity.class.getSimpleName();

	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;

	@ViewComponent(id = R.id.textview_alleva)
	private TextView textview_alleva;

	@ViewComponent(id = R.id.textview_toeva)
	private TextView textview_toeva;
	@ViewComponent(id = R.id.textview_nodata)
	private TextView textview_nodata;

	@ViewComponent(id = R.id.ratingBar1)
	private RatingBar ratingBar1;

	@ViewComponent(id = R.id.et_reply)
	private EditText et_reply;

	@ViewComponent(id = R.id.btn_reply)
	private Button btn_reply;

	@ViewComponent(id = R.id.cb_showname)
	private CheckBox cb_showname;

	@ViewComponent(id = R.id.listview_eva)
	private ListView listview_eva;

	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;

	@ViewComponent(id = R.id.RelativeLayout_listview)
	private RelativeLayout RelativeLayout_listview;

	@ViewComponent(id = R.id.RelativeLayout_gotoev)
	private RelativeLayout RelativeLayout_gotoev;

	@ViewComponent(id = R.id.RelativeLayout_line)
	private RelativeLayout RelativeLayout_line;

	private EnhancedQuickAdapter<EvaluationItemVo> adapter;

	/**
	 * requestid is sent as BuyListId and lessionid as lessonId/LessionId; onCreate overwrites both
	 * with intent extras, which are null when an extra is absent.
	 */
	private String requestid = "", lessionid = "";

	/**
	 * Read from the "isstuview" extra; "1" keeps the writer panel at its layout default,
	 * auto-opens the list and makes submit show the already-evaluated toast.
	 */
	private String viewflag;// 1代表不能评价

	/**
	 * Sent unchanged as the EvaluationName parameter on submit.
	 */
	private String EvaluationName = "";// 评价人

	// 数据源
	private List<EvaluationItemVo> listEvaluationItemVo = new ArrayList<EvaluationItemVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_evaluation_stu, null);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);

		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);

		AppManager.getAppManager().addActivity(this);

		AnnotationParser parser = AnnotationParser.getInstance();
		// Must precede both the intent handling and initData, since both use the injected views.
		parser.initAllComponent(this);

		if (getIntent() != null) {
			requestid = getIntent().getStringExtra("requestid");
			lessionid = getIntent().getStringExtra("lessionid");
			viewflag = getIntent().getStringExtra("isstuview");
			EvaluationName = getIntent().getStringExtra("EvaluationName");

			// The writer panel is forced visible only when the flag is not "1".
			if (!viewflag.equals("1"))
				RelativeLayout_gotoev.setVisibility(View.VISIBLE);

		}

		initData();

	}

	public void initData() {
		tv_title.setText("我要评价");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		textview_alleva.setOnClickListener(this);
		textview_toeva.setOnClickListener(this);
		btn_reply.setOnClickListener(this);

		// Runs on handler 300 ms later; only for viewflag "1" does it open the all-evaluations tab,
		// which also starts the list request.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ("1".equals(viewflag)) {
					textview_alleva.performClick();
				}
			}
		}, 300);

	}

	/**
	 * 刷新列表
	 * 
	 */
	private void refreshListView() {

		// A new adapter is built over the same list on every refresh instead of notifying the
		// existing one.
		adapter = new EnhancedQuickAdapter<EvaluationItemVo>(this, R.layout.x2_evaluation_item,
				listEvaluationItemVo) {

			@Override
			protected void convert(BaseAdapterHelper helper, EvaluationItemVo item, boolean itemChanged) {
				// 设置评星
				helper.setBackgroundRes(R.id.tv_star,
						TeacherUtils.getInstance().getBackgroundDrawableBy(item.getEvaluation_Result()));

				// A null or empty name is shown as "by 佚名".
				if (null != item.getEvaluationName() && !item.getEvaluationName().equals("")) {
					helper.setText(R.id.textview_by, "by " + item.getEvaluationName());
				} else
					helper.setText(R.id.textview_by, "by 佚名");

				helper.setText(R.id.textview_content, item.getEvaluation());
				helper.setText(R.id.textview_creatdate, item.getCreateTimeStr());

				// 设置老师评论内容
				helper.setVisible(R.id.layout_reply, false);
				if (!StringUtils.isEmpty(item.getReplayTime()))
					helper.setVisible(R.id.linearLayout_replay, true);
				else
					helper.setVisible(R.id.linearLayout_replay, false);

				helper.setText(R.id.replay_content, item.getReply() + " (" + item.getReplayTimeStr() + ")");

			}
		};
		listview_eva.setAdapter(adapter);
		// textview_nodata appears whenever the list is empty, including after a failed request.
		listview_eva.setEmptyView(textview_nodata);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent's resume and pause calls bracket the analytics session for this screen.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	/**
	 * 获取评论列表接口
	 */
	private void initEvaluactionRequestDetail() {
		try {

			// getObject does the blocking HTTP call and update consumes its result; both are
			// handed to a KstThread together with handler.
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// The dialog is removed first, so it closes even when obj is null.
					KstDialogUtil.getInstance().removeDialog(EvaluationActivity.this);
					RelativeLayout_listview.setVisibility(View.VISIBLE);

					EvaluationInfoVo tmpEvaluationInfoVo = (EvaluationInfoVo) obj;
					// The list is cleared on each reply, so it holds only the latest response.
					listEvaluationItemVo.clear();
					// A response is accepted when result_code is empty or parses to 1; for
					// example, code 0 leaves the list empty and the no-data view shows.
					if (null != tmpEvaluationInfoVo && (StringUtils.isEmpty(tmpEvaluationInfoVo.getResult_code())
							|| tmpEvaluationInfoVo.getResultCodeInt() == 1)) {
						for (EvaluationItemVo tmpEvaluationItemVo : tmpEvaluationInfoVo.getData()) {
							// contains relies on EvaluationItemVo.equals to skip duplicates within
							// one response.
							if (!listEvaluationItemVo.contains(tmpEvaluationItemVo)) {
								listEvaluationItemVo.add(tmpEvaluationItemVo);
							}
						}
					}

					refreshListView();
				}

				@Override
				public <T> T getObject() {
					EvaluationInfoVo vo = null;

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getEvaluationListsURL(EvaluationActivity.this),
							HttpClientUtil.METHOD_GET);
					// The user id comes from preferences (default "0"), while token is sent as a
					// literal "0" here.
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", "0");
					hcu.addParam("versionNo", TeacherUtils.getVersionName(EvaluationActivity.this));
					hcu.addParam("lessonId", lessionid);
					hcu.addParam("buyId", "0");

					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);

					// Any status other than 1 posts -1 to handler for the network toast and returns
					// null.
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), EvaluationInfoVo.class);
					} else {
						handler.sendEmptyMessage(-1);
					}
					// Returns null on failure, which update turns into an empty list.
					return (T) vo;
				}

			});
			Thread paThread = new KstThread(item, handler);

			// The progress dialog is shown before the thread starts, so it covers the whole
			// request.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");

			paThread.start();

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// Removes the dialog if building or starting the task threw.
			KstDialogUtil.getInstance().removeDialog(this);
		}
	}

	/**
	 * 提交评价
	 */
	private void submitToEvaluation() {
		try {

			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(EvaluationActivity.this);
					BaseVo baseVo = (BaseVo) obj;
					// Anything other than result code 1 only closes the dialog, with no message.
					if (null != baseVo && baseVo.getResultCodeInt() == 1) {
						ToastUtil.getInstance().showToast(EvaluationActivity.this, "评价成功");
						// Clicking the tab reloads the list so the new evaluation appears and the
						// tab colours switch.
						textview_alleva.performClick();

						// The static flag is set before MyCourseSTUListActivity is started.
						MyCourseSTUListActivity.isOrderDetailStu = true;
						startActivity(new Intent(EvaluationActivity.this, MyCourseSTUListActivity.class));
					}

				}

				@Override
				public <T> T getObject() {
					BaseVo vo = null;

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.publishEvaluationURL(EvaluationActivity.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(EvaluationActivity.this));
					hcu.addParam("LessionId", lessionid);
					hcu.addParam("BuyListId", requestid);
					// The rating is rounded up, so 3.5 stars is sent as "4" and 0.5 as "1".
					hcu.addParam("Evaluation_Result", String.valueOf((int) Math.ceil(ratingBar1.getRating())));
					hcu.addParam("EvaluationName", EvaluationName);
					hcu.addParam("Evaluation", et_reply.getText().toString());
					// Sends "1" when the show-name checkbox is checked, otherwise "0".
					hcu.addParam("IsHiden", cb_showname.isChecked() ? "1" : "0");

					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);

					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
					} else {
						handler.sendEmptyMessage(-1);
					}
					return (T) vo;
				}

			});
			Thread paThread = new KstThread(item, handler);

			KstDialogUtil.getInstance().showProgressDialog(this, 0, "提交中...");

			paThread.start();

		} catch (Exception e) {
			// Only logs; the dialog is not removed on this path.
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Created during construction on the main thread, so it runs on the main looper; the delayed
	 * tab click and the finish cleanup are posted here too.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only what -1 is handled; all other messages are ignored.
			case -1:
				Toast.makeText(EvaluationActivity.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

	}

	@Override
	public void finish() {
		super.finish();
		// Hides the soft keyboard using the window's decor view.
		hideKeyBoard(getWindow().getDecorView());
		if (null != handler) {
			// After 200 ms every pending callback and message on handler is dropped, including the
			// 300 ms auto-click if it has not fired yet.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					handler.removeCallbacksAndMessages(null);
				}
			}, 200);

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// Starts a fresh list load each time and marks this tab red.
		case R.id.textview_alleva:
			initEvaluactionRequestDetail();

			textview_toeva.setTextColor(getResources().getColor(R.color.black));
			textview_alleva.setTextColor(getResources().getColor(R.color.red));
			break;
		case R.id.textview_toeva:

			// Shows the writer panel even when viewflag is "1"; submission is blocked later in
			// btn_reply.
			RelativeLayout_listview.setVisibility(View.GONE);
			RelativeLayout_gotoev.setVisibility(View.VISIBLE);

			textview_toeva.setTextColor(getResources().getColor(R.color.red));
			textview_alleva.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.btn_reply:
			if (viewflag.equals("1")) {
				ToastUtil.getInstance().showToast(this, "您已经评价过了哦！");
				return;
			}

			// Checks run in order: already evaluated, then empty text, then zero stars.
			if (StringUtils.isEmpty(et_reply.getText().toString())) {
				ToastUtil.getInstance().showToast(this, "亲，请输入评论内容！");
				return;
			}

			// Because of ceil, any nonzero rating passes and only 0.0 is rejected.
			if (((int) Math.ceil(ratingBar1.getRating())) == 0) {
				ToastUtil.getInstance().showToast(this, "亲，请评星级！");
				return;
			}

			submitToEvaluation();
			break;
		default:
			break;
		}

	}

}
