/*
 * Shows the student's message tab: three menu rows (invitations, evaluations, payments), each with
 * the latest message text, its time and an unread badge, built from per-type statistics that
 * CitiesDBHelper computes over the local SYSTEM_MESSAGE cache. In onStart, and when the top-right
 * button is tapped, getMySysMessageList sends only the messages newer than the stored last query
 * time, stores them in the cache, then recomputes the statistics and calls refreshUI. Each
 * refreshUI rebuilds the rows, stores the unread total under "unreadsysmsgcount" and posts
 * RefreshUnreadMsgEvent. listSystemMsgStatisticVo is the state shared by these paths; it is
 * replaced, never edited in place.
 */
package com.melmevia.frames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshUnreadMsgEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.pojo.SystemMessageVo;
import com.melmevia.pojo.SystemMsgMenuVo;
import com.melmevia.pojo.SystemMsgStatisticVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.MyMessage1ListActivity;
import com.melmevia.ui.MyMessage2ListActivity;
import com.melmevia.ui.MyMessage3ListActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 学生的消息标签: 邀请、评价、支付三类消息, 各带未读数(本地缓存), 点开进入该类消息列表.
 */
public class FragmentMessageSTU extends Fragment {

	/**
	 * Filled by AnnotationParser in onCreateView; the view fields are null until then.
	 */
	@ViewComponent(id = R.id.lv_system_msg)
	private ListView lv_system_msg;

	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;

	@ViewComponent(id = R.id.right_btn_img)
	private Button right_btn_img;

	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;

	/**
	 * Rows shown by the list; cleared and refilled by refreshUI, and handed to each new adapter.
	 */
	private List<SystemMsgMenuVo> listSystemMsgMenuVo = new ArrayList<SystemMsgMenuVo>();
	/**
	 * Cached statistics for the current user: at most one entry per message type, and only for
	 * types that have messages. Empty until onCreateView loads it.
	 */
	private List<SystemMsgStatisticVo> listSystemMsgStatisticVo = new ArrayList<SystemMsgStatisticVo>();

	/**
	 * Receives what -1 from getObject when a request fails, and is also handed to KstThread. The
	 * getActivity check skips the toast once the fragment is detached.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1 && getActivity() != null) {
				ToastUtil.getInstance().showToast(getActivity(), "请求失败，请检查网络!");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so the subscriber below is active for the whole
		// fragment lifetime.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		// Must come before the view fields are used below, because they are still null before this
		// call.
		AnnotationParser.getInstance().initAllComponent(this, view);
		left_btn.setVisibility(View.INVISIBLE);
		tv_title.setText("消息中心");
		right_btn_img.setVisibility(View.VISIBLE);
		right_btn_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is keyed by the activity and is closed in update() or in onStop.
				KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "");
				getMySysMessageList();
			}
		});
		lv_system_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are SystemMsgMenuVo rows; ids 1 to 3 match the types passed
				// to menu() and pick the list activity to open.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof SystemMsgMenuVo) {
					switch (((SystemMsgMenuVo) obj).getId()) {
					case 1:
						startActivity(new Intent(getActivity(), MyMessage1ListActivity.class));
						break;
					case 2:
						startActivity(new Intent(getActivity(), MyMessage2ListActivity.class));
						break;
					case 3:
						startActivity(new Intent(getActivity(), MyMessage3ListActivity.class));
						break;
					default:
						break;
					}
				}
			}
		});
		// Shows the cached counts at once, before the network fetch from onStart returns. The user
		// id defaults to "".
		listSystemMsgStatisticVo = CitiesDBHelper.getInstance(getActivity()).getSystemStatisticInfo(
				SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
		refreshUI();
		return view;
	}

	/**
	 * Linear search; returns null when the cache holds no message of that type.
	 */
	private SystemMsgStatisticVo getSystemMsgStatisticVoBymsgType(int type) {
		for (SystemMsgStatisticVo vo : listSystemMsgStatisticVo) {
			if (vo.getMessagetype() == type) {
				return vo;
			}
		}
		return null;
	}

	/**
	 * This tag differs from the one refreshUI posts with, so refreshUI's own post does not call
	 * this method.
	 */
	@Subscriber(tag = "RefreshUnreadMsgEventFragemet")
	public void onAsyncTaskResult(RefreshUnreadMsgEvent event) {
		listSystemMsgStatisticVo = CitiesDBHelper.getInstance(getActivity()).getSystemStatisticInfo(
				SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
		refreshUI();
	}

	/**
	 * Without statistics the row shows the default subtitle, no time and 0 unread. Otherwise the
	 * badge is capped: 150 unread shows 99, and 7 shows 7.
	 */
	private SystemMsgMenuVo menu(int type, int resid, String title, String subtitle) {
		SystemMsgStatisticVo vo = getSystemMsgStatisticVoBymsgType(type);
		return new SystemMsgMenuVo(type, resid, title,
				vo == null ? subtitle : vo.getLastmessagecontent(),
				vo == null ? "" : TeacherUtils.getInstance().getTime(vo.getLastcreatetimestr()),
				vo == null ? 0 : (vo.getUnreadcount() > 99 ? 99 : vo.getUnreadcount()));
	}

	private void refreshUI() {
		listSystemMsgMenuVo.clear();
		listSystemMsgMenuVo.add(menu(1, R.drawable.msg_pre, "邀请消息", "老师邀请您上课的消息"));
		listSystemMsgMenuVo.add(menu(2, R.drawable.msg_decl, "评价消息", "老师对您评价的回复"));
		listSystemMsgMenuVo.add(menu(3, R.drawable.msg_pay, "支付消息", "订单支付和退款通知"));

		// 未读总数存为 unreadsysmsgcount, 底部标签的角标读它
		int allunreadcount = 0;
		// Sums types 1 to 3 only, using uncapped counts. For example 150, 2 and none give 152,
		// although the first badge shows 99.
		for (int type = 1; type <= 3; type++) {
			SystemMsgStatisticVo vo = getSystemMsgStatisticVoBymsgType(type);
			allunreadcount += vo == null ? 0 : vo.getUnreadcount();
		}
		SharedPreferencesUtils.getInstance().setIntValByKey("unreadsysmsgcount", allunreadcount);
		EventBus.getDefault().post(new RefreshUnreadMsgEvent(), "RefreshUnreadMsgEvent");

		// A new adapter is built on each refresh. getActivity() must be non-null here; update()
		// returns early when it is null.
		lv_system_msg.setAdapter(new EnhancedQuickAdapter<SystemMsgMenuVo>(getActivity().getApplicationContext(),
				R.layout.x2_systemmsg_item, listSystemMsgMenuVo) {
			@Override
			protected void convert(BaseAdapterHelper helper, SystemMsgMenuVo item, boolean itemChanged) {
				helper.setImageDrawable(R.id.imagebtn_head, FragmentMessageSTU.this.getResources().getDrawable(item.getResid()));
				helper.setText(R.id.textview_unreadcount, String.valueOf(item.getUnreadcount()));
				helper.setText(R.id.textview_msgtitle, item.getTitle());
				helper.setText(R.id.textview_subtitle, item.getSubtitle());
				helper.setText(R.id.textview_time, item.getPubtime());
				helper.setVisible(R.id.textview_unreadcount, item.getUnreadcount() > 0);
				// Hides the divider under the last row, id 3.
				helper.setVisible(R.id.textview_line, item.getId() != 3);
			}
		});
	}

	/** 取上次查询之后的新消息, 存入本地缓存, 再按缓存刷新菜单. */
	private void getMySysMessageList() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// The fetch can finish after the fragment is detached; returning avoids the
					// getActivity() calls below.
					if (getActivity() == null) return;
					KstDialogUtil.getInstance().removeDialog(getActivity());
					SystemMessageVo tmpSystemMessageVo = (SystemMessageVo) obj;
					String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "");
					if (tmpSystemMessageVo != null && tmpSystemMessageVo.getData() != null
							&& tmpSystemMessageVo.getData().size() > 0) {
						// The last query time moves forward only when new messages arrived. An
						// empty or failed response keeps the old time, so the next request asks
						// again from that point.
						SharedPreferencesUtils.getInstance().setStringValByKey(userId + "_lasttime", tmpSystemMessageVo.getLastTime());
						CitiesDBHelper.getInstance(getActivity()).insertSystemMsgsIfNotExist(userId, tmpSystemMessageVo.getData());
					}
					// Runs even when vo is null, so the menu always reflects the cache.
					listSystemMsgStatisticVo = CitiesDBHelper.getInstance(getActivity()).getSystemStatisticInfo(userId);
					refreshUI();
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					// Sends UserId, token, version name and LastQueryTime. The last time is stored
					// per user under "<userId>_lasttime" and is empty before the first successful
					// fetch.
					String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0");
					SystemMessageVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(getActivity()), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", userId);
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
					hcu.addParam("LastQueryTime", SharedPreferencesUtils.getInstance().getStringValByKey(userId + "_lasttime", ""));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 means success and the body is parsed. Otherwise the handler shows a
					// toast and null is returned, which update() treats as no new messages.
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), SystemMessageVo.class);
					} else {
						handler.sendEmptyMessage(-1);
					}
					return (T) vo;
				}
			});
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches on every start, then posts ChangeTabEvent with this tab's bottom-bar id.
		getMySysMessageList();
		EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups3), "ChangeTabEvent");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes a progress dialog that a fetch still in flight would otherwise leave showing.
		KstDialogUtil.getInstance().removeDialog(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops pending failure messages so no toast appears after destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
