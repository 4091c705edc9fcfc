/*
 * Shows CourseItemVo entries in rows inflated from the layout id passed to the constructor. Each
 * row gets the subject, status, student, teacher, publish type, creation time and price text. The
 * class extends ArrayAdapter, but getCount, getItem and getView answer from its own items field.
 * That lets refresh swap in a whole new list and redraw without touching the list held by the
 * superclass.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.CourseItemVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCourseStuListAdapter extends ArrayAdapter<CourseItemVo>{
	private Context context;
	private List<CourseItemVo> items;
	/**
	 * Holds the row layout resource inflated in getView, not a TextView id.
	 */
	private int textViewId;

	public MyCourseStuListAdapter(Context context, int textViewResourceId,
			List<CourseItemVo> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		textViewId = textViewResourceId;
		this.context = new WeakReference<Context>(context).get();
	}
	
	/**
	 * Replaces the reference and calls notifyDataSetChanged, so the list view asks getCount and
	 * getView again against the new list.
	 */
	public void refresh(List<CourseItemVo> listItemData) {
		this.items = listItemData;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns an empty list instead of null so callers can iterate without a null check. That
	 * empty list is new on each call and is not kept.
	 */
	public List<CourseItemVo> getItems() {
		return items == null ? new ArrayList<CourseItemVo>() : items;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CourseItemVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseItemVo temp = items.get(position);
		ViewHolder mHolder;
		// A null item skips all inflating and binding, and convertView is returned as it came in.
		if(temp != null){
			if(convertView == null){
				convertView  = LayoutInflater.from(context).inflate(textViewId, null);
				mHolder = new ViewHolder();
				mHolder.textview_SubjectName = (TextView) convertView.findViewById(R.id.textview_SubjectName);
				mHolder.textview_StatusName = (TextView) convertView.findViewById(R.id.textview_StatusName);
				mHolder.textview_StudentName = (TextView) convertView.findViewById(R.id.textview_StudentName);
				mHolder.textview_Teachername = (TextView) convertView.findViewById(R.id.textview_Teachername);
				mHolder.textview_PublishType = (TextView) convertView.findViewById(R.id.textview_PublishType);
				mHolder.textview_CreatTimeStr = (TextView) convertView.findViewById(R.id.textview_CreatTimeStr);
				mHolder.textview_RealPrice = (TextView) convertView.findViewById(R.id.textview_RealPrice);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Only an empty grade string shows the subject alone; any other grade is shown as
			// grade->subject.
			if(temp.getGradeName().equals("")){
				mHolder.textview_SubjectName.setText(temp.getSubjectName());
			}
			else{
				mHolder.textview_SubjectName.setText(temp.getGradeName() +"->" + temp.getSubjectName());
			}
			mHolder.textview_StatusName.setText(temp.getStatusName());
			mHolder.textview_StudentName.setText(temp.getStudentName());
			mHolder.textview_Teachername.setText(temp.getTeachername());
			// A publish type of "1" is labelled 小班 (small class); any other value is labelled 1对1
			// (one-to-one).
			if(temp.getPublishType().equals("1")){
			    mHolder.textview_PublishType.setText("小班");
			 }else{
				mHolder.textview_PublishType.setText("1对1");
			}
			mHolder.textview_CreatTimeStr.setText(temp.getCreatTimeStr());
			// The price is appended as is, with yuan after it; it does not pass through
			// doubleTrans.
			mHolder.textview_RealPrice.setText(temp.getRealPrice()+"元");
		}
		return convertView;
	}
	
	
	public static String doubleTrans(double arg) {
		if (Math.round(arg) - arg == 0) {
			return String.valueOf((long) arg);
		}
		return String.valueOf(arg);
	}
	
	static class ViewHolder{
		public TextView textview_SubjectName;
		public TextView textview_StatusName;
		public TextView textview_StudentName;
		public TextView textview_Teachername;
		public TextView textview_PublishType;
		public TextView textview_CreatTimeStr;
		public TextView textview_RealPrice;
	}

}
