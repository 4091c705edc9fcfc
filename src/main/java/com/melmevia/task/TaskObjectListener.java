package com.melmevia.task;

/**
 * getObject() does the blocking work on the worker thread; update() then gets its result on the
 * thread of the Handler given to KstThread.
 */
public interface TaskObjectListener {

	<T> T getObject();

	<T> void update(T obj);
}
