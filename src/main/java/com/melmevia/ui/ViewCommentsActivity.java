/*
 * Shows the comments for one teacher, fetched from the server page by page into a pull-to-refresh
 * list. getData, run on create and on a header pull, asks for page 1 behind a progress dialog;
 * searchMoreDataList, run on a footer pull, asks for the next page. Both hand the blocking POST to
 * a KstThread. The request code stores the parsed response in the shared viewComments field and
 * then posts a code to handler. handler's cases either clear or append rows through refreshDataUI,
 * or roll PageNo back and show a toast.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.ViewComments;
import com.melmevia.Bean.ViewCommentsBean;
import com.melmevia.Bean.ViewCommentsRequest;
import com.melmevia.adapter.ViewCommentsAdapter;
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
import com.melmevia.view.KstPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewCommentsActivity extends BaseActivity
		implements KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {
	private final String TAG = ViewCommentsActivity.class.getSimpleName();
	private ListView viewcomments_list;// 展示的列表
	private ViewCommentsAdapter viewCommentsAdapter;
	private KstPullToRefreshView mPullRefreshView; // 上下刷新view
	/**
	 * Rows accumulated across pages; refreshDataUI appends to it, and message 1 empties it first.
	 */
	private List<ViewCommentsBean> viewCommentsBeanList;
	/**
	 * Last parsed response, written by the request code before it sends a message and read by
	 * refreshDataUI.
	 */
	private ViewComments viewComments;
	/**
	 * PageNo is the page last requested, 0 until a page is shown. LastPageno is one past the page
	 * that PageNo rolls back to when a request fails or a footer load comes back empty.
	 */
	private int PageNo = 0;// 页数
	private int PageSize = 15;// 每页展示的数量
	private TextView tv_title;
	private Button left_btn; // 导航条的左上角按钮

	private int TeacherId; // 老师ID
	private TextView textview_nodata;
	private int LastPageno = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewcomments);

		AppManager.getAppManager().addActivity(this);
		// Falls back to -1 when the Intent carries no TeacherId, and that value is sent as is.
		TeacherId = getIntent().getIntExtra("TeacherId", -1);
		init();
		getData();
	}

	private void init() {
		left_btn = (Button) findViewById(R.id.left_btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mPullRefreshView = (KstPullToRefreshView) findViewById(R.id.mPullRefreshView);
		viewcomments_list = (ListView) findViewById(R.id.viewcomments_list);
		textview_nodata = (TextView) findViewById(R.id.textview_nodata);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

		left_btn.setVisibility(View.VISIBLE);
		tv_title.setText("查看评语");

		left_btn.setOnClickListener(this);

		// Created here so the handler's clear and append calls always have a list, which is why
		// onCreate runs init before getData.
		viewCommentsBeanList = new ArrayList<ViewCommentsBean>();
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		// The list is cleared only when the response arrives (message 1), so old rows stay visible
		// until then and also stay if the request fails, when PageNo rolls back to the last page
		// they hold.
		LastPageno = PageNo + 1;
		// Example: on the first load, PageNo goes from 0 to 1 with LastPageno 1, so a failure
		// resets PageNo to 0. After pages 1 to 3 are loaded, a refresh sets LastPageno to 4, and a
		// failure resets PageNo to 3, matching the rows still shown.
		PageNo = 1;
		ViewCommentsRequest viewCommentsRequest = new ViewCommentsRequest();
		// The user id is stored as a string, defaulting to "0", and parsed to int for the request
		// body.
		viewCommentsRequest.setStudentId(Integer.parseInt((SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"))));
		viewCommentsRequest.setTeacherId(TeacherId);
		viewCommentsRequest.setPageNo(PageNo);
		viewCommentsRequest.setPageSize(PageSize);

		Gson gson = new Gson();
		final String json = gson.toJson(viewCommentsRequest);

		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				// Finishes both the header and footer indicators, since this request serves the
				// first load as well as header pulls.
				public <T> void update(T obj) {

					mPullRefreshView.onHeaderRefreshFinish();// 上下刷新
					mPullRefreshView.onFooterLoadFinish();
				}

				// Does the synchronous POST and reports only through handler messages: 1 after
				// viewComments is set, -1 otherwise. The return value is always null.
				public <T> T getObject() {

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryTeacherEvaluateStudentList(ViewCommentsActivity.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ViewCommentsActivity.this));
					hcu.addParam("Data", json);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// The dialog is removed on both branches. A status 1 response whose
					// result_code is not "1", or that fails to parse, is reported as a failed
					// request, so the list stays as it was.
					if (x2HttpResultVo.getStatus() == 1) {
						KstDialogUtil.getInstance().removeDialog(ViewCommentsActivity.this);
						try {
							JSONObject jobj = new JSONObject(x2HttpResultVo.getResponseString());
							String codeStr = jobj.getString("result_code");
							if (codeStr.equals("1")) {
								// Assigned before message 1 is sent so the handler reads this
								// page's data.
								viewComments = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), ViewComments.class);
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}

					} else {// 请求失败
						KstDialogUtil.getInstance().removeDialog(ViewCommentsActivity.this);
						handler.sendEmptyMessage(-1);
					}

					return null;
				}

			});
			Thread paThread = new KstThread(item, handler);
			// The dialog is shown before the thread starts; the request code removes it on both
			// status branches.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Appends the latest page to the row list and installs a new adapter over it. isNews true
	 * scrolls to the top. false returns to the row that was last visible before the append: if row
	 * 14 was last on screen, the list goes back to row 14 once page 2 arrives. The position is
	 * read before setAdapter, and the selection is posted so it applies after the adapter is set.
	 */
	private void refreshDataUI(final boolean isNews) {
		final int lastVisiPos = viewcomments_list.getLastVisiblePosition();

		for (int i = 0; i < viewComments.getData().size(); i++) {
			viewCommentsBeanList.add(viewComments.getData().get(i));
		}
		viewCommentsAdapter = new ViewCommentsAdapter(viewCommentsBeanList, this);
		viewcomments_list.post(new Runnable() {

			@Override
			public void run() {
				viewcomments_list.setSelection(isNews ? 0 : lastVisiPos);

			}
		});

		viewcomments_list.setAdapter(viewCommentsAdapter);
		// ListView shows textview_nodata while the adapter has no rows, such as when page 1
		// returns no comments.
		viewcomments_list.setEmptyView(textview_nodata);
		viewCommentsAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the page after PageNo and appends it; no progress dialog is shown, and update only
	 * finishes the footer indicator.
	 */
	private void searchMoreDataList() {
		PageNo++;
		// Example: after page 2, PageNo becomes 3 and LastPageno 3. An empty page or a failure
		// sets PageNo back to 2, so the next footer pull asks for page 3 again.
		LastPageno = PageNo;
		ViewCommentsRequest viewCommentsRequest = new ViewCommentsRequest();
		viewCommentsRequest.setStudentId(Integer.parseInt((SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"))));
		viewCommentsRequest.setTeacherId(TeacherId);
		viewCommentsRequest.setPageNo(PageNo);
		viewCommentsRequest.setPageSize(PageSize);

		Gson gson = new Gson();
		final String json = gson.toJson(viewCommentsRequest);

		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					mPullRefreshView.onFooterLoadFinish();
				}

				public <T> T getObject() {

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryTeacherEvaluateStudentList(ViewCommentsActivity.this),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(ViewCommentsActivity.this));
					hcu.addParam("Data", json);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						try {
							JSONObject jobj = new JSONObject(x2HttpResultVo.getResponseString());
							String codeStr = jobj.getString("result_code");
							if (codeStr.equals("1")) {
								viewComments = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), ViewComments.class);
								// An empty page is reported as -2, no more records, instead of
								// being appended.
								if (viewComments.getData().size() > 0) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(-2);
								}
							} else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}

					} else {// 请求失败
						handler.sendEmptyMessage(-1);
					}

					return null;
				}

			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	/**
	 * Created as a field with no Looper argument, so it binds to the thread that constructs the
	 * activity, and its cases run there when refreshDataUI touches views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// A page-1 response replaces all rows, so the old ones are dropped before
				// appending.
				viewCommentsBeanList.clear();
				refreshDataUI(true);
				break;
			case 2:
				refreshDataUI(false);
				break;
			case -1:// 请求失败

				// Rolls back to the page before the one that failed, so a failed footer load
				// asks for the same page again next time.
				PageNo = LastPageno - 1;

				Toast.makeText(ViewCommentsActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				// Same rollback as -1, for a footer load that returned no rows.
				PageNo = LastPageno - 1;
				Toast.makeText(ViewCommentsActivity.this, "没有更多记录了", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};

	};

	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		searchMoreDataList();
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}

	}
}
