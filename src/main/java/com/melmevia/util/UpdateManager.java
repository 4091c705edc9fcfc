package com.melmevia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;

import org.json.JSONObject;

/**
 * Asks the server for the newest version and offers it when it is newer than this one.
 */
public class UpdateManager {

	private static final UpdateManager instance = new UpdateManager();

	public static UpdateManager getUpdateManager() {
		return instance;
	}

	/**
	 * @param isAuto a check the app runs by itself stays silent when there is no newer version
	 * @param isForce a newer version can't be put off
	 */
	public void checkAppUpdate(final Context context, final boolean isAuto, final boolean isForce) {
		TaskItem item = new TaskItem();
		item.setListener(new TaskObjectListener() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T getObject() {
				HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getASUpdateInfo(context), HttpClientUtil.METHOD_GET);
				hcu.addParam("versionNo", TeacherUtils.getVersionName(context));
				X2HttpResultVo result = hcu.syncConnectNew(null);
				if (result.getStatus() != 1) {
					return null;
				}
				try {
					JSONObject json = new JSONObject(result.getResponseString());
					return "1".equals(json.getString("result_code")) ? (T) json.getJSONObject("Data") : null;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public <T> void update(T obj) {
				JSONObject data = (JSONObject) obj;
				int current;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (Exception e) {
					current = 0;
				}
				if (data == null || data.optInt("VersionCode") <= current) {
					if (!isAuto) {
						ToastUtil.getInstance().showToast(context, data == null ? "检查更新失败" : "已是最新版本");
					}
					return;
				}
				// The answer (VersionName, VersionCode, UpdateContent, ReleaseTime, NeedUpdate) may
				// carry no download address; then the dialog only tells of the new version.
				final String url = data.optString("DownloadUrl");
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本 " + data.optString("VersionName"))
						.setMessage(data.optString("UpdateContent"));
				if (url.isEmpty()) {
					builder.setPositiveButton("知道了", null);
				} else {
					builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				}
				if (!isForce) {
					builder.setNegativeButton("以后再说", null);
				}
				builder.setCancelable(!isForce).show();
			}
		});
		new KstThread(item, new Handler(Looper.getMainLooper())).start();
	}
}
