package com.melmevia.adapter;

import android.content.Context;

import com.melmevia.Bean.SortThree;

import java.util.List;

/**
 * Rows of the third level (subject) of the grade and subject picker.
 */
public class Adapter3 extends SortAdapter<SortThree> {

	public Adapter3(List<SortThree> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(SortThree item) {
		return item.getThreeString();
	}
}
