/*
 * Binds a list of KeyValueVo pairs to spinner rows by inflating the given layout and showing each
 * pair's value in its text1 CheckedTextView. The list passed to the constructor becomes items,
 * which getCount, getItem and getView read directly, so it must be non-null for those calls.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.KeyValueVo;
import com.melmevia.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SpinnerArrayAdapter extends ArrayAdapter<KeyValueVo> {

	private List<KeyValueVo> items;
	private int textViewId;
	private Context context;

	public SpinnerArrayAdapter(Context context, int textViewResourceId,
			List<KeyValueVo> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.textViewId = textViewResourceId;

		this.context = new WeakReference<Context>(context).get();
	}

	/**
	 * 获取当前的LIST数据
	 * 
	 * @return
	 */
	public List<KeyValueVo> getItems() {
		// A null list is reported as a new empty list that is not stored, so adding to it never
		// reaches the adapter.
		if (items == null) {
			return new ArrayList<KeyValueVo>();
		}
		return items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public KeyValueVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyValueVo item = items.get(position);

		// A new row is inflated on every call and convertView is not reused; the layout must
		// contain a CheckedTextView with id text1.
		convertView = LayoutInflater.from(context).inflate(textViewId, null);
		ViewHolder mHolder = new ViewHolder();
		mHolder.text1 = (CheckedTextView) convertView.findViewById(R.id.text1);
		LogUtil.e("mHolder==" + mHolder);
		LogUtil.e("mHolder.text1==" + mHolder.text1 + " item=" + item);
		mHolder.text1.setText(item.getValue());
		return convertView;
	}

	class ViewHolder {
		public CheckedTextView text1;
	}
}
