package com.melmevia.adapter;

import android.content.Context;

import com.melmevia.Bean.SortOneBean;

import java.util.List;

/**
 * Rows of the first level (stage) of the grade and subject picker.
 */
public class Adapter1 extends SortAdapter<SortOneBean> {

	public Adapter1(List<SortOneBean> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(SortOneBean item) {
		return item.getOnesort();
	}
}
