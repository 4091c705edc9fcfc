/*
 * Shows system messages in a list, one row per SystemMessageItemVo, filling four TextViews of the
 * given layout with the content, creation time and sender. refresh can swap in a new items list,
 * and from then on getCount, getItem and getView read that list.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.SystemMessageItemVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends ArrayAdapter<SystemMessageItemVo> {

	private List<SystemMessageItemVo> items;
	private int textViewId;
	private Context context;

	public SystemMessageAdapter(Context context, int textViewResourceId,
			List<SystemMessageItemVo> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.textViewId = textViewResourceId;

		this.context = new WeakReference<Context>(context).get();
	}

	/**
	 * Replaces the list reference and triggers a redraw; the new list must be non-null because
	 * getCount calls size on it.
	 */
	public void refresh(List<SystemMessageItemVo> objects) {
		this.items = objects;
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前的LIST数据
	 * 
	 * @return
	 */
	public List<SystemMessageItemVo> getItems() {
		if (items == null) {
			return new ArrayList<SystemMessageItemVo>();
		}
		return items;
	}

	@Override
	public int getCount() {
		// Unlike getItems, this does not handle a null list.
		return this.items.size();
	}

	@Override
	public SystemMessageItemVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMessageItemVo item = items.get(position);

		ViewHolder mHolder;
		// Views are cached in a ViewHolder tag on first inflation and reused for recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(textViewId,
					null);
			mHolder = new ViewHolder();
			mHolder.tv_StdtRqst_Subject = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_Subject);
			mHolder.tv_StdtRqst_price = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_price);
			mHolder.tv_StdtRqst_Time = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_Time);
			mHolder.tv_StdtRqst_Address = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_Address);
			convertView.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.tv_StdtRqst_Subject.setText("内容:"+ item.getMessage_content());
		// The price view is set to an empty string on every bind, so recycled rows carry no old
		// text there.
		mHolder.tv_StdtRqst_price.setText("");
		mHolder.tv_StdtRqst_Time.setText("创建时间:"
				+ item.getCreateTime());

		mHolder.tv_StdtRqst_Address
				.setText("发送者: "+ item.getSender() );
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_StdtRqst_Subject;
		public TextView tv_StdtRqst_price;
		public TextView tv_StdtRqst_Time;
		public TextView tv_StdtRqst_Address;
	}
}
