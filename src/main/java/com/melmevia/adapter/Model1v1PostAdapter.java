package com.melmevia.adapter;

import android.content.Context;

import com.melmevia.Bean.Model1v1ClassSettingBean;

import java.util.List;

/**
 * The teacher's editable list of one-to-one lessons: the rows of OneToOneLessonItemAdapter over a
 * list that can grow and be replaced.
 */
public class Model1v1PostAdapter extends OneToOneLessonItemAdapter {

	private final List<Model1v1ClassSettingBean> list;

	public Model1v1PostAdapter(List<Model1v1ClassSettingBean> list, Context context) {
		super(list, context);
		this.list = list;
	}

	public void addList(Model1v1ClassSettingBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	public List<Model1v1ClassSettingBean> getList() {
		return list;
	}

	public void refreshdata(List<Model1v1ClassSettingBean> data) {
		if (data != list) {
			list.clear();
			list.addAll(data);
		}
		notifyDataSetChanged();
	}
}
