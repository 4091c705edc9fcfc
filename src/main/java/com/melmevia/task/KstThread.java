package com.melmevia.task;

import android.os.Handler;

import com.melmevia.util.LogUtil;

/**
 * Runs the item's getObject() on this thread, then its update() with the result on the Handler's
 * thread. With no Handler, update() is not called. A failure in getObject() is logged and update()
 * gets null, so screens always leave their waiting state.
 */
public class KstThread extends Thread {

	private final TaskItem item;
	private final Handler handler;

	public KstThread(TaskItem item, Handler handler) {
		this.item = item;
		this.handler = handler;
	}

	@Override
	public void run() {
		final TaskObjectListener listener = item.getListener();
		Object result = null;
		try {
			result = listener.getObject();
		} catch (Throwable e) {
			LogUtil.e(android.util.Log.getStackTraceString(e));
		}
		if (handler == null) {
			return;
		}
		final Object obj = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.update(obj);
			}
		});
	}
}
