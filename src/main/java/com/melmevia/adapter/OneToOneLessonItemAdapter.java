/*
 * Binds one-to-one lesson settings to teacher_1v1class_item rows: the subject, the lesson title, a
 * starting price and up to three per-hour prices. The three prices are for the student coming to
 * the teacher, the teacher coming to the student, and a negotiated place. A price whose String
 * form is 0.0 counts as not offered: its line is hidden and it is left out of the starting price.
 * getView sets each price view's visibility on every call, so a recycled row never keeps another
 * item's visibility.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevia.Bean.Model1v1ClassSettingBean;
import com.melmevia.exclusiveteacher.R;

import java.util.List;

public class OneToOneLessonItemAdapter extends BaseAdapter{
	
	private List<Model1v1ClassSettingBean> data;
	private LayoutInflater inflater;
	private Context context;
	
	public OneToOneLessonItemAdapter(List<Model1v1ClassSettingBean> listdata,Context mycontext){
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
			convertView=inflater.inflate(R.layout.teacher_1v1class_item, null);
			holder.class1v1_item_SubjectName=(TextView) convertView.findViewById(R.id.class1v1_item_SubjectName);
			holder.class1v1_item_minprice=(TextView) convertView.findViewById(R.id.class1v1_item_minprice);
			holder.class1v1_item_LessonTitle=(TextView) convertView.findViewById(R.id.class1v1_item_LessonTitle);
			holder.class1v1_item_PriceOfStudentDropIn=(TextView) convertView.findViewById(R.id.class1v1_item_PriceOfStudentDropIn);
			holder.class1v1_item_PriceOfTeacherDropIn=(TextView) convertView.findViewById(R.id.class1v1_item_PriceOfTeacherDropIn);
			holder.class1v1_item_PriceOfNegotiate=(TextView) convertView.findViewById(R.id.class1v1_item_PriceOfNegotiate);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// As in the class lesson rows, a null or empty grade shows only the subject; otherwise the
		// text is grade->subject.
		if(data.get(position).getGradeName() == null || data.get(position).getGradeName().equals("")){
			holder.class1v1_item_SubjectName.setText(data.get(position).getSubjectName());
		}else{
			holder.class1v1_item_SubjectName.setText(data.get(position).getGradeName()+"->"+data.get(position).getSubjectName());
		}
		
		holder.class1v1_item_LessonTitle.setText(data.get(position).getLessonTitle());
		// a price of 0.0 means the option is not offered
		if(String.valueOf(data.get(position).getPriceOfStudentDropIn()).equals("0.0")){
			// String.valueOf gives 0.0 only for a positive zero; -0.0 prints as -0.0 and 0.001 as
			// 0.001, so both would be shown as prices.
			holder.class1v1_item_PriceOfStudentDropIn.setVisibility(View.GONE);
		}else{
			holder.class1v1_item_PriceOfStudentDropIn.setVisibility(View.VISIBLE);
			// For a price of 60.0 this reads 学生上门 60元/小时, meaning student comes to the teacher, 60
			// yuan per hour.
			holder.class1v1_item_PriceOfStudentDropIn.setText("学生上门 "+doubleTrans(data.get(position).getPriceOfStudentDropIn())+"元/小时");
		}
		
		if(String.valueOf(data.get(position).getPriceOfTeacherDropIn()).equals("0.0")){
			holder.class1v1_item_PriceOfTeacherDropIn.setVisibility(View.GONE);
		}else{
			holder.class1v1_item_PriceOfTeacherDropIn.setVisibility(View.VISIBLE);
			holder.class1v1_item_PriceOfTeacherDropIn.setText("教师上门 "+doubleTrans(data.get(position).getPriceOfTeacherDropIn())+"元/小时");
		}
		
		if(String.valueOf(data.get(position).getPriceOfNegotiate()).equals("0.0")){
			holder.class1v1_item_PriceOfNegotiate.setVisibility(View.GONE);
		}else{
			holder.class1v1_item_PriceOfNegotiate.setVisibility(View.VISIBLE);
			holder.class1v1_item_PriceOfNegotiate.setText("协商地点 "+doubleTrans(data.get(position).getPriceOfNegotiate())+"元/小时");
		}
		
		// show the lowest offered price
		if(String.valueOf(data.get(position).getPriceOfTeacherDropIn()).equals("0.0")&&String.valueOf(data.get(position).getPriceOfNegotiate()).equals("0.0")){
			// The first three branches handle two zero prices and show the one that remains. If
			// all three are zero, this first branch still matches and the text reads 0元/小时 起.
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfStudentDropIn())+"元/小时 起");	
		}else if(String.valueOf(data.get(position).getPriceOfStudentDropIn()).equals("0.0")&&String.valueOf(data.get(position).getPriceOfNegotiate()).equals("0.0")){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfTeacherDropIn())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfStudentDropIn()).equals("0.0")&&String.valueOf(data.get(position).getPriceOfTeacherDropIn()).equals("0.0")){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfNegotiate())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfNegotiate()).equals("0.0")&&data.get(position).getPriceOfStudentDropIn()<=data.get(position).getPriceOfTeacherDropIn()){
			// The next six branches cover exactly one zero price and compare the other two, with
			// ties going to the first of the pair. For a student price of 80, a teacher price of
			// 100 and no negotiated price, this shows 80元/小时 起.
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfStudentDropIn())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfNegotiate()).equals("0.0")&&data.get(position).getPriceOfStudentDropIn()>data.get(position).getPriceOfTeacherDropIn()){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfTeacherDropIn())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfTeacherDropIn()).equals("0.0")&&data.get(position).getPriceOfStudentDropIn()<=data.get(position).getPriceOfNegotiate()){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfStudentDropIn())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfTeacherDropIn()).equals("0.0")&&data.get(position).getPriceOfStudentDropIn()>data.get(position).getPriceOfNegotiate()){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfNegotiate())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfStudentDropIn()).equals("0.0")&&data.get(position).getPriceOfTeacherDropIn()<=data.get(position).getPriceOfNegotiate()){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfTeacherDropIn())+"元/小时 起");
		}else if(String.valueOf(data.get(position).getPriceOfStudentDropIn()).equals("0.0")&&data.get(position).getPriceOfTeacherDropIn()>data.get(position).getPriceOfNegotiate()){
			holder.class1v1_item_minprice.setText(doubleTrans(data.get(position).getPriceOfNegotiate())+"元/小时 起");
		}else{
			// Reached only when none of the three prices prints as 0.0, so all three are compared.
			double sprice,tprice,nprice;
			double tempprice=0;
			sprice=data.get(position).getPriceOfStudentDropIn();
			tprice=data.get(position).getPriceOfTeacherDropIn();
			nprice=data.get(position).getPriceOfNegotiate();
			// Takes the lower of the student and teacher prices, then keeps it unless the
			// negotiated price is lower. For 120, 100 and 90, the first step gives 100 and the
			// second gives 90; for 80, 100 and 90 the result stays 80.
			if(sprice<=tprice){
				tempprice=sprice;
			}else{
				tempprice=tprice;
			}
			
			if(tempprice<=nprice){
				tempprice=sprice<=tprice?sprice:tprice;
			}else{
				tempprice=nprice;
			}
			holder.class1v1_item_minprice.setText(doubleTrans(tempprice)+"元/小时 起");
		}
		
		return convertView;
	}
	
	
	/**
	 * Holds the six row views, looked up once per inflated row and reused through the view's tag.
	 */
	public class ViewHolder{
		public TextView class1v1_item_SubjectName;
		public TextView class1v1_item_minprice;
		public TextView class1v1_item_LessonTitle;
		public TextView class1v1_item_PriceOfStudentDropIn;
		public TextView class1v1_item_PriceOfTeacherDropIn;
		public TextView class1v1_item_PriceOfNegotiate;
	}
	
	//把一个小数点后面的0全部省略
			public static String doubleTrans(double arg) {
				if (Math.round(arg) - arg == 0) {
					return String.valueOf((long) arg);
				}
				return String.valueOf(arg);
			}
	
}
