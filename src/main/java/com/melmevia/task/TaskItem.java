package com.melmevia.task;

/**
 * One background job: the listener that KstThread runs.
 */
public class TaskItem {

	private TaskObjectListener listener;

	public TaskObjectListener getListener() {
		return listener;
	}

	public void setListener(TaskObjectListener listener) {
		this.listener = listener;
	}
}
