/*
 * Binds MyPublishStuItemVo entries to rows inflated from the layout id given to the constructor.
 * Each row shows grade and subject, the creation time, a price range and the lesson description.
 * getCount, getItem and getView read the items field, which refresh replaces before calling
 * notifyDataSetChanged.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.MyPublishStuItemVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyPublishStuListAdapter extends ArrayAdapter<MyPublishStuItemVo>{
	private Context context;
	private List<MyPublishStuItemVo> items;
	private int textViewId;
	
	
	public MyPublishStuListAdapter(Context context, int textViewResourceId,
			List<MyPublishStuItemVo> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		textViewId = textViewResourceId;
		this.context = new WeakReference<Context>(context).get();
	}
	
	
	public void refresh(List<MyPublishStuItemVo> listItemData) {
		this.items = listItemData;
		notifyDataSetChanged();
	}
	
	/**
	 * Hands back an empty list when items is null. Otherwise it returns the adapter's own list, so
	 * edits to it change the rows after the next notifyDataSetChanged.
	 */
	public List<MyPublishStuItemVo> getItems() {
		return items == null ? new ArrayList<MyPublishStuItemVo>() : items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MyPublishStuItemVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPublishStuItemVo temp = items.get(position);
		ViewHolder mHolder;
			if(convertView == null){
				convertView  = LayoutInflater.from(context).inflate(textViewId, null);
				mHolder = new ViewHolder();
				mHolder.tv_StdtRqst_Subject = (TextView) convertView.findViewById(R.id.tv_StdtRqst_Subject);
				mHolder.tv_StdtRqst_price = (TextView) convertView.findViewById(R.id.tv_StdtRqst_price);
				mHolder.tv_StdtRqst_Time = (TextView) convertView.findViewById(R.id.tv_StdtRqst_Time);
				mHolder.tv_StdtRqst_Address= (TextView) convertView.findViewById(R.id.tv_StdtRqst_Address);
				convertView.setTag(mHolder);
			}
			else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// Grade and subject are joined by a single space, with no special case for an empty
			// grade.
			mHolder.tv_StdtRqst_Subject.setText(temp.getGradeName()+" "+temp.getSubjectName());
			// The view held as tv_StdtRqst_price receives the creation time. tv_StdtRqst_Time
			// below receives the range: the minimum price, a dash, then the price, followed by
			// yuan per lesson hour, with no doubleTrans formatting.
			mHolder.tv_StdtRqst_price.setText(temp.getCreatTimeStr());
			mHolder.tv_StdtRqst_Time.setText(temp.getMinPrice()+" - "+temp.getPrice()+"元/课时");
			mHolder.tv_StdtRqst_Address.setText(temp.getLessonDescript());
			
		return convertView;
	}
	
	static class ViewHolder{
		public TextView tv_StdtRqst_Subject;
		public TextView tv_StdtRqst_price;
		public TextView tv_StdtRqst_Time;
		public TextView tv_StdtRqst_Address;
	}
	

}
