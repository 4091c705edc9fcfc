/*
 * Binds a list of Table records to classlesson_item rows for a ListView. getView inflates a row
 * only when no recycled view is passed in, caches its TextViews in a ViewHolder kept as the view's
 * tag, and then rewrites every field from the record at that position, so no text survives from a
 * previous item. The total price goes through doubleTrans, so whole amounts print without a
 * decimal part.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevia.Bean.Table;
import com.melmevia.exclusiveteacher.R;

import java.util.List;

public class ClassLessonItemAdapter extends BaseAdapter{

	private List<Table> data;
	private LayoutInflater inflater;
	private Context context;
	
	private int posi=-1;
	
	public ClassLessonItemAdapter(List<Table> listdata,Context mycontext){
		this.data=listdata;
		this.context=mycontext;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.classlesson_item, null);
			holder.classslesson_item_SubjectName=(TextView) convertView.findViewById(R.id.classslesson_item_SubjectName);
			holder.classslesson_item_TotalPrice=(TextView) convertView.findViewById(R.id.classslesson_item_TotalPrice);
			holder.classslesson_item_LessonTitle=(TextView) convertView.findViewById(R.id.classslesson_item_LessonTitle);
			holder.classslesson_item_LessonTitle=(TextView) convertView.findViewById(R.id.classslesson_item_LessonTitle);
			holder.classslesson_item_time=(TextView) convertView.findViewById(R.id.classslesson_item_time);
			holder.classslesson_item_TotalLessonHours=(TextView) convertView.findViewById(R.id.classslesson_item_TotalLessonHours);
			holder.classslesson_item_StudentNum=(TextView) convertView.findViewById(R.id.classslesson_item_StudentNum);
			holder.classslesson_item_LeftPlaces=(TextView) convertView.findViewById(R.id.classslesson_item_LeftPlaces);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// A null or empty grade shows only the subject; otherwise the text is the grade, then ->,
		// then the subject.
		if(data.get(position).getGradeName() == null || data.get(position).getGradeName().equals("")){
			holder.classslesson_item_SubjectName.setText(data.get(position).getSubjectName());
		}else{
			holder.classslesson_item_SubjectName.setText(data.get(position).getGradeName()+"->"+data.get(position).getSubjectName());
		}
		
		// The text reads total course price, then the amount, then yuan, so a total of 1200.0 ends
		// in 1200元.
		holder.classslesson_item_TotalPrice.setText("课程总价："+doubleTrans(data.get(position).getTotalPrice())+"元");
		holder.classslesson_item_LessonTitle.setText(data.get(position).getLessonTitle());
		// The start and end strings are joined by 至, meaning to.
		holder.classslesson_item_time.setText(data.get(position).getStartTimeStr()+"至"+data.get(position).getEndTimeStr());
		// Concatenating with an empty string turns each number into a String, so setText takes the
		// CharSequence overload.
		holder.classslesson_item_TotalLessonHours.setText(""+data.get(position).getTotalLessonHours());
		holder.classslesson_item_StudentNum.setText(""+data.get(position).getStudentNum());
		holder.classslesson_item_LeftPlaces.setText(""+data.get(position).getLeftPlaces());
		
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView classslesson_item_SubjectName;
		public TextView classslesson_item_TotalPrice;
		public TextView classslesson_item_LessonTitle;
		public TextView classslesson_item_time;
		public TextView classslesson_item_TotalLessonHours;
		public TextView classslesson_item_StudentNum;
		public TextView classslesson_item_LeftPlaces;
	}
	
	//把一个小数点后面的0全部省略
		public static String doubleTrans(double arg) {
			if (Math.round(arg) - arg == 0) {
				return String.valueOf((long) arg);
			}
			return String.valueOf(arg);
		}
	
}
