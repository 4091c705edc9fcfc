package com.melmevia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.model.CommenOrder;

import java.util.List;

@SuppressLint("NewApi")
public class TeacherOrderAdapter extends BaseAdapter {
	// 布局加载器
	LayoutInflater mLayoutInflater;
	// orders对象集合
	List<CommenOrder> orders;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            上下文
	 * @param orders
	 *            orders对象集合
	 */
	public TeacherOrderAdapter(Activity activity, List<CommenOrder> orders) {
		mLayoutInflater = LayoutInflater.from(activity);
		this.orders = orders;
	}

	boolean istarAnsy = true;

	public void starAnsy() {
		istarAnsy = true;
		notifyDataSetChanged();
	}

	public void pauseAnsy() {
		istarAnsy = false;

	}

	/**
	 * 
	 * itemView操作Holder类
	 * 
	 */
	static class ViewHolder {
		// 主体信息
		public TextView driver_way_history_trouble_item_zero;
		public TextView driver_way_history_trouble_item_first;
		public TextView driver_way_history_trouble_item_second;
		public TextView driver_way_history_trouble_item_third;
	}

	/**
	 * 
	 * 获取listView对应View
	 * 
	 * @param position
	 *            选中项
	 * @param convertView
	 *            convertView
	 * @param parent
	 *            parent
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		if (null == convertView) {
			// 根据自定义的Item布局加载布局
			convertView = mLayoutInflater.inflate(
					R.layout.teacher_order_list_item, null);
			mViewHolder = new ViewHolder();
			// 获取主体信息

			mViewHolder.driver_way_history_trouble_item_zero = (TextView) convertView
					.findViewById(R.id.driver_way_history_trouble_item_zero);
			mViewHolder.driver_way_history_trouble_item_first = (TextView) convertView
					.findViewById(R.id.driver_way_history_trouble_item_first);
			mViewHolder.driver_way_history_trouble_item_second = (TextView) convertView
					.findViewById(R.id.driver_way_history_trouble_item_second);
			mViewHolder.driver_way_history_trouble_item_third = (TextView) convertView
					.findViewById(R.id.driver_way_history_trouble_item_third);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.driver_way_history_trouble_item_zero
				.setText(orders.get(position).OrderNo);
		mViewHolder.driver_way_history_trouble_item_first
				.setText(orders.get(position).SubjectName);
		mViewHolder.driver_way_history_trouble_item_second
				.setText(orders.get(position).StatusName);
		mViewHolder.driver_way_history_trouble_item_third
				.setText(orders.get(position).CreatTimeStr);
		return convertView;
	}

	/**
	 * 
	 * 移除某个item
	 */
	public void remove(int position) {
		orders.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 获得数据长度
	 * 
	 */
	@Override
	public int getCount() {
		return null != orders ? orders.size() : 0;
	}

	/**
	 * 获得item值
	 */
	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	/**
	 * 获得itemID
	 */
	@Override
	public long getItemId(int position) {
		return orders.get(position).hashCode();
	}
}
