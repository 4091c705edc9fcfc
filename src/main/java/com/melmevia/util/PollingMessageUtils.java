package com.melmevia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service now and then every given number of seconds, through the AlarmManager.
 */
public class PollingMessageUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 with an equal intent matches an earlier PendingIntent, so a second call
		// replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one interval from now, which is why startService also runs once at
		// once. ELAPSED_REALTIME does not wake a sleeping device, and seconds * 1000L keeps the
		// product in long.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + seconds * 1000L, seconds * 1000L,
				pendingIntent);
		context.startService(intent);
	}
}
