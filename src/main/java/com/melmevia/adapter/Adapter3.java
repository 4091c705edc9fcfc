package com.melmevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevia.Bean.SortThree;

import java.util.List;

/**
 * Rows of the third level (subject) of the grade and subject picker; the chosen row is highlighted.
 */
public class Adapter3 extends BaseAdapter {

	private List<SortThree> list;
	private final Context context;
	private int position = -1;

	public Adapter3(List<SortThree> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setList(List<SortThree> list) {
		this.list = list;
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
		TextView text = (TextView) convertView;
		text.setText(list.get(position).getThreeString());
		text.setBackgroundColor(position == this.position ? Color.parseColor("#22c1e3") : Color.TRANSPARENT);
		return convertView;
	}
}
