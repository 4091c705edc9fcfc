/*
 * Sets up process-wide services when the app starts, and ends the user session when a relogin
 * event arrives. onCreate stores the instance and context in static fields, installs a crash
 * handler, starts analytics, image loading and push, then registers on the event bus so
 * onAsyncTaskResult can receive ReloginInEvent. That handler sends a background logout request,
 * wipes the stored credentials and closes screens. The static getters lazily open one greenDAO
 * database named ExclusiveTeacher and share one session across callers.
 */
package com.melmevia.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.melmevia.bus.EventBus;
import com.melmevia.bus.FinishActivityMainEvent;
import com.melmevia.bus.ReloginInEvent;
import com.melmevia.model.DaoMaster;
import com.melmevia.model.DaoSession;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.CrashHandler;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.LinkedList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class MainApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the application object has been created.
	 */
	public static Context mContext;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static MainApplication instance;


	/**
	 * Filled only by addActivity and emptied only by exit; it is separate from the list kept by
	 * AppManager, which the relogin path uses instead.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();


	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = this;
		// Installed before the other init steps, so an uncaught failure in any of them reaches
		// CrashHandler.
		CrashHandler catchExcep = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
		TCAgent.init(this);

		initImageLoader(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// Without this registration the tagged subscriber below is never called.
		EventBus.getDefault().register(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Closes the activities added through addActivity when finishAll is set, then ends the
	 * process when killProcess is set.
	 */
	public void exit(boolean killProcess, boolean finishAll) {
		if (finishAll) {
			for (Activity activity : activityList) {
				activity.finish();
			}
			activityList.clear();
		}
		if (killProcess) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void initImageLoader(Context context) {

		// Decoded images are capped at 480x800 in memory, with three loader threads at priority
		// NORM_PRIORITY - 2 taking tasks first in first out. The LRU memory cache holds 8 * 1024 *
		// 1024 = 8,388,608 bytes, the disk cache 100 MB, and downloads use a 5,000 ms connect
		// timeout and a 30,000 ms read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(100 * 1024 * 1024)
				.imageDownloader(new BaseImageDownloader(context,5 * 1000,30*1000))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The tag must match the one used when the event is posted, or this method is not invoked.
	 */
	@Subscriber(tag = "TAG_ReloginInEvent")
	public void onAsyncTaskResult(ReloginInEvent event) {
		LogUtil.e(this.getClass().getSimpleName() + " TAG_ReloginInEvent()" + event);

		loginoutfromservice();
		SharedPreferencesUtils.getInstance().setStringValByKey("UserId", "");
		SharedPreferencesUtils.getInstance().setStringValByKey("userData", "");
		SharedPreferencesUtils.getInstance().setStringValByKey("token", "");
		// Screens are closed both through an event for listeners and through AppManager's own
		// activity list.
		EventBus.getDefault().post(new FinishActivityMainEvent());
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * 执行logout，不关心返回内容
	 */
	private void loginoutfromservice() {

		try {
			// Read here: the caller clears both right after starting the thread.
			final String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0");
			final String token = SharedPreferencesUtils.getInstance().getStringValByKey("token","0");

			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {
				}

				@Override
				public <T> T getObject() {


					// "0" is the default when no UserId is stored, so both an empty and a missing
					// id skip the request.
					if (StringUtils.isEmpty(userId) || "0".equals(userId)) {
						LogUtil.e("用户未登陆");
						return null;
					}

					HttpClientUtil hcu = new HttpClientUtil(
							UrlUtil.GetPostLogoutURL(MainApplication.this.getApplicationContext()),
							HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", userId);

					hcu.addParam("token", token);

					hcu.addParam("versionNo", TeacherUtils.getVersionName(MainApplication.this.getApplicationContext()));

					// The response is ignored; the listener's update does nothing with any result.
					hcu.syncConnectNew(null);

					return null;
				}
			});

			// No handler is passed, so no outcome is reported to the UI.
			Thread paThread = new KstThread(item,null);
			paThread.start();

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}


	/**
	 * 取得DaoMaster
	 */
	public static DaoMaster getDaoMaster(Context context) {
		// Created once on first use. If opening the database throws SQLiteException, the field
		// stays null, null is returned, and the next call tries again.
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
					"ExclusiveTeacher", null);
			try {
				daoMaster = new DaoMaster(helper.getWritableDatabase());
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		}
		return daoMaster;
	}

	/**
	 * 取得DaoSession
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			// Built once from the shared DaoMaster, then the same session is returned to every
			// later caller.
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	public static MainApplication getInstance() {
		return instance;
	}
}
