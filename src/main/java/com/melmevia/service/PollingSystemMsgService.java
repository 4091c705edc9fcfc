/*
 * Each start of the service runs at most one poll on a KstThread with no Handler, so update() is
 * never called and all results leave through shared preferences and the event bus. On a good,
 * non-empty reply, the poll saves the reply's last time under a per-user key and stores the
 * messages. It then recounts unread messages from the database statistics, saves that count and
 * posts two refresh events. The stored time is the cursor for the next poll, and every start
 * returns START_NOT_STICKY.
 */
package com.melmevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshUnreadMsgEvent;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.pojo.SystemMessageVo;
import com.melmevia.pojo.SystemMsgStatisticVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * Started by the alarm of PollingMessageUtils: fetches the messages newer than the last query,
 * keeps them in the local cache, stores the unread count under unreadsysmsgcount and tells the
 * tab badge and the message tab to refresh.
 */
public class PollingSystemMsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service cannot be bound and is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "");
		// An empty or "0" UserId stops this start without a request; stopSelf(startId) stops the
		// service only if no later start has arrived since.
		if (StringUtils.isEmpty(userId) || "0".equals(userId)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		TaskItem item = new TaskItem();
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> T getObject() {
				// Each user has a separate cursor; user "42" reads and writes "42_lasttime".
				String lastTimeKey = userId + "_lasttime";
				HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSystemMsgURL(PollingSystemMsgService.this),
						HttpClientUtil.METHOD_POST);
				hcu.addParam("UserId", userId);
				hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
				hcu.addParam("versionNo", TeacherUtils.getVersionName(PollingSystemMsgService.this));
				// With no stored time the first poll sends an empty LastQueryTime.
				hcu.addParam("LastQueryTime", SharedPreferencesUtils.getInstance().getStringValByKey(lastTimeKey, ""));
				X2HttpResultVo result = hcu.syncConnectNew(null);
				// A transport failure returns before the stored time changes, so the next poll
				// asks again from the same point.
				if (result.getStatus() != 1) {
					return null;
				}
				SystemMessageVo vo = JsonUtils.getGson().fromJson(result.getResponseString(), SystemMessageVo.class);
				// A rejected or empty reply also leaves the cursor unchanged.
				if (vo == null || vo.getResultCodeInt() != 1 || vo.getData() == null || vo.getData().isEmpty()) {
					return null;
				}
				SharedPreferencesUtils.getInstance().setStringValByKey(lastTimeKey, vo.getLastTime());
				CitiesDBHelper db = CitiesDBHelper.getInstance(PollingSystemMsgService.this);
				db.insertSystemMsgsIfNotExist(userId, vo.getData());
				int unread = 0;
				// The total comes from the database counts, not from this reply, so messages
				// stored earlier are included.
				for (SystemMsgStatisticVo statistic : db.getSystemStatisticInfo(userId)) {
					// Type 4 is left out of the badge count; counts of 2 (type 1), 3 (type 4) and
					// 1 (type 2) give 3.
					if (statistic.getMessagetype() != 4) {
						unread += statistic.getUnreadcount();
					}
				}
				SharedPreferencesUtils.getInstance().setIntValByKey("unreadsysmsgcount", unread);
				// The same event is posted under two tags, one for each listener the class comment
				// names.
				EventBus.getDefault().post(new RefreshUnreadMsgEvent(), "RefreshUnreadMsgEvent");
				EventBus.getDefault().post(new RefreshUnreadMsgEvent(), "RefreshUnreadMsgEventFragemet");
				return null;
			}

			@Override
			public <T> void update(T obj) {
			}
		});
		// KstThread catches and logs anything getObject() throws, and with a null Handler the
		// worker just ends.
		new KstThread(item, null).start();
		return START_NOT_STICKY;
	}
}
