package com.melmevia.kstTool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One progress dialog per Context. Both calls may come from any thread; the work is posted to
 * the main thread. Removing when nothing shows, or after the activity finished, does nothing.
 */
public class KstDialogUtil {

	private static final KstDialogUtil instance = new KstDialogUtil();

	private final Map<Context, ProgressDialog> dialogs = new HashMap<Context, ProgressDialog>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static KstDialogUtil getInstance() {
		return instance;
	}

	public void showProgressDialog(final Context context, final int style, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing() || dialogs.containsKey(context)) {
					return;
				}
				ProgressDialog dialog = new ProgressDialog(context);
				dialog.setProgressStyle(style);
				dialog.setMessage(msg);
				dialog.show();
				dialogs.put(context, dialog);
			}
		});
	}

	public void removeDialog(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = dialogs.remove(context);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
