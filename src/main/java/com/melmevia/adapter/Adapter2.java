package com.melmevia.adapter;

import android.content.Context;

import com.melmevia.Bean.SortTwoBean;

import java.util.List;

/**
 * Rows of the second level (grade) of the grade and subject picker.
 */
public class Adapter2 extends SortAdapter<SortTwoBean> {

	public Adapter2(List<SortTwoBean> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(SortTwoBean item) {
		return item.getTwoString();
	}
}
