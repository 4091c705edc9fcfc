/*
 * Shows a paged list of system messages of type "4" in a pull-to-refresh list. onCreate first
 * marks every type "4" message of the stored user as read in the local CitiesDBHelper cache, then
 * loads page 1. A header pull reloads page 1, and a footer pull asks for pageIndex + 1. In each
 * load, getObject sends the page request and update either replaces itemList (page 1) or extends
 * it, skipping rows already present, then hands the whole list to the adapter. pageIndex moves
 * forward only after a page that returned rows, so an empty or failed page is asked for again on
 * the next footer pull.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.pojo.SystemMessageItemVo;
import com.melmevia.pojo.SystemMessageVo;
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
import com.melmevia.view.KstPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息: the type "4" messages, page by page; opening it marks them read in the local cache.
 */
public class MyMessage4ListActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener,
		KstPullToRefreshView.OnFooterLoadListener {
	private KstPullToRefreshView mPullRefreshView;
	private ListView listvew_l;
	private List<SystemMessageItemVo> itemList = new ArrayList<SystemMessageItemVo>();
	private EnhancedQuickAdapter<SystemMessageItemVo> adapter;
	/**
	 * pageIndex is the last page that returned rows. pageSize is sent to the server as the page
	 * length, here 15 rows.
	 */
	private int pageIndex = 1, pageSize = 15;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_list_simple, null);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		MainApplication.getInstance().addActivity(this);
		mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		listvew_l = (ListView) view.findViewById(R.id.listvew_l);
		((TextView) view.findViewById(R.id.tv_title)).setText("系统消息");
		Button left_btn = (Button) view.findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new EnhancedQuickAdapter<SystemMessageItemVo>(this, R.layout.x2_systemmessage_item, itemList) {
			@Override
			protected void convert(BaseAdapterHelper helper, SystemMessageItemVo item, boolean itemChanged) {
				// Each row shows the creation time as its title line and the message text as its
				// body.
				helper.setText(R.id.textview_title, item.getCreateTimeStr());
				helper.setText(R.id.textview_content, item.getMessage_content());
			}
		};
		listvew_l.setAdapter(adapter);
		// textview_nodata is shown in place of the list whenever itemList is empty.
		listvew_l.setEmptyView(view.findViewById(R.id.textview_nodata));
		// This falls back to an empty user id when none is stored, while the requests below fall
		// back to "0".
		CitiesDBHelper.getInstance(this).setSystemMsgReadByType(
				SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""), "4");
		getMessageList(1);
	}

	/** Loads page {@code page}; page 1 replaces the rows, later pages are appended. */
	private void getMessageList(final int page) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(MyMessage4ListActivity.this);
					// Both pull indicators are closed on every reply, whichever pull started the
					// load.
					mPullRefreshView.onHeaderRefreshFinish();
					mPullRefreshView.onFooterLoadFinish();
					SystemMessageVo vo = (SystemMessageVo) obj;
					// A null vo means the HTTP status was not 1, which shows the toast 查询失败. An
					// empty data list shows 暂无记录 and leaves both the rows and pageIndex unchanged.
					if (vo != null && vo.getData() != null && vo.getData().size() > 0) {
						if (page == 1) {
							// The list is cleared here, only after rows have arrived, so a failed
							// refresh keeps the old rows on screen.
							itemList.clear();
						}
						for (SystemMessageItemVo tmp : vo.getData()) {
							// Rows of other message types are dropped, so a page can add fewer
							// than pageSize rows. contains uses SystemMessageItemVo's equals to
							// skip rows that an earlier page already added.
							if (tmp.getMessage_type().equals("4") && !itemList.contains(tmp)) {
								itemList.add(tmp);
							}
						}
						// Example: after page 2 loads, pageIndex is 2, and the next footer pull
						// requests page 3.
						pageIndex = page;
						adapter.replaceAll(itemList);
					} else {
						ToastUtil.getInstance().showToast(MyMessage4ListActivity.this, vo == null ? "查询失败" : "暂无记录");
					}
				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					SystemMessageVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(MyMessage4ListActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyMessage4ListActivity.this));
					hcu.addParam("pageIndex", String.valueOf(page));
					hcu.addParam("pageSize", String.valueOf(pageSize));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
					}
					return (T) vo;
				}
			});
			// Page 1 loads, which include header refreshes, show the blocking progress dialog.
			// Later pages rely on the footer indicator instead.
			if (page == 1) {
				KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
			}
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	public void onHeaderRefresh(KstPullToRefreshView view) {
		getMessageList(1);
	}

	@Override
	public void onFooterLoad(KstPullToRefreshView view) {
		getMessageList(pageIndex + 1);
	}
}
