/*
 * Lists one picker level as plain text rows through the subclass's getText, and marks the row
 * whose index was given to RelaPosition.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of one level of the grade and subject picker (Adapter1-3); the chosen row is highlighted.
 */
public abstract class SortAdapter<T> extends BaseAdapter {

	private List<T> list;
	private final Context context;
	/**
	 * -1 means no row is chosen, since no row index matches it.
	 */
	private int position = -1;

	public SortAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	protected abstract String getText(T item);

	public void setList(List<T> list) {
		this.list = list;
		// Clearing the choice stops an index from the old list from marking a row of the new one.
		position = -1;
		notifyDataSetChanged();
	}

	public void RelaPosition(int position) {
		this.position = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// simple_list_item_1 has a TextView as its root, so the cast holds.
		TextView text = (TextView) convertView;
		text.setText(getText(list.get(position)));
		// The colour is set both ways because a recycled view keeps the colour of its previous
		// row.
		text.setBackgroundColor(position == this.position ? Color.parseColor("#22c1e3") : Color.TRANSPARENT);
		return convertView;
	}
}
