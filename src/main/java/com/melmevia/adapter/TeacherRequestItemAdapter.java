/*
 * Fills teacher list rows from TeacherInfo_ListItemBean items: name, subjects, teaching years,
 * starting price, students taught, signature, confirmed tags, distance band, and a head image
 * loaded through ImageManager2. getView reuses rows through a ViewHolder tag and resets every text
 * field on each bind, clearing fields whose source value is missing or zero. refresh swaps the
 * list and redraws, and getCount treats a null list as empty.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.General;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.TeacherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TeacherRequestItemAdapter extends ArrayAdapter<TeacherInfo_ListItemBean> {

	private List<TeacherInfo_ListItemBean> items;
	private int textViewId;
	private Context context;

	public TeacherRequestItemAdapter(Context context, int textViewResourceId,
			List<TeacherInfo_ListItemBean> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.textViewId = textViewResourceId;

		this.context = new WeakReference<Context>(context).get();
	}

	public void refresh(List<TeacherInfo_ListItemBean> objects) {
		this.items = objects;
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前的LIST数据
	 * 
	 * @return
	 */
	public List<TeacherInfo_ListItemBean> getItems() {
		if (items == null) {
			return new ArrayList<TeacherInfo_ListItemBean>();
		}
		return items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items == null ? 0 : this.items.size();
	}

	@Override
	public TeacherInfo_ListItemBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherInfo_ListItemBean item = items.get(position);

		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(textViewId,
					null);
			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.ibtn_StdtRqst_Head);
			mHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_Name);
			mHolder.tv_StdtRqst_Subject = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_Subject);
			mHolder.seniority = (TextView) convertView
					.findViewById(R.id.seniority);
			mHolder.tv_StdtRqst_price = (TextView) convertView
					.findViewById(R.id.tv_StdtRqst_price);
			mHolder.have_teach = (TextView) convertView
					.findViewById(R.id.have_teach);
			mHolder.teacher_signature = (TextView) convertView
					.findViewById(R.id.teacher_signature);
			mHolder.textview_away = (TextView) convertView
					.findViewById(R.id.textview_away);
			mHolder.hasConfirmNum = (TextView) convertView
					.findViewById(R.id.hasConfirmNum);
			convertView.setTag(mHolder);
		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}
		if(items.size()>0) {

			String SubjuctNames="";
			String ConfirmedList="";
			
			mHolder.tvName.setText(item.getTeacherName());
			// A null or empty min price clears the field; otherwise a min price of 80 reads ¥ 80起.
			if(item.getMinPrice()!=null && !item.getMinPrice().equals("")){
				mHolder.tv_StdtRqst_price.setText("¥ "+item.getMinPrice()+"起");
			}else
			{
				mHolder.tv_StdtRqst_price.setText("");
			}
			// Fake bold is applied on every bind, even when the price text is blank.
			mHolder.tv_StdtRqst_price.getPaint().setFakeBoldText(true);
			// The work year is defaulted to "0" through General.fillNullString, and seniority is
			// hidden when the result is "0".
			if(!General.fillNullString(item.getWorkYear(), "0").equals("0")) {
				mHolder.seniority.setText(item.getWorkYear()+"年教龄");
			}else {
				mHolder.seniority.setText("");
			}
			// getHaveTeach must be non-null; a value of "0" clears the count.
			if(!item.getHaveTeach().equals("0")) {
				mHolder.have_teach.setText("已辅导学生数："+item.getHaveTeach());
			}else
			{
				mHolder.have_teach.setText("");
			}
			// Subjects are joined in list order, each followed by one space; for example, [Math,
			// English] gives "Math English ".
			if(item.getSubjuctList()!=null&&item.getSubjuctList().size()>0){
				for(int i=0;i<item.getSubjuctList().size();i++)
				{
					SubjuctNames= SubjuctNames+item.getSubjuctList().get(i)+" ";
				}
			}
			
			mHolder.tv_StdtRqst_Subject.setText(SubjuctNames);
			
			// Each confirmed entry is followed by three spaces, and lists longer than three get a
			// line break after the third entry; for example, five entries a to e give "a   b   c
			// \nd   e   ".
			if(item.getConfirmedList()!=null&&item.getConfirmedList().size()>0) {
				for(int i=0;i<item.getConfirmedList().size();i++)
				{
					ConfirmedList= ConfirmedList+item.getConfirmedList().get(i)+"   ";
					if(item.getConfirmedList().size()>3 && i==2)
					{
						ConfirmedList = ConfirmedList+"\n";
					}
				}
			}

			mHolder.hasConfirmNum.setText(ConfirmedList);
			mHolder.teacher_signature.setText(item.getSignature());
			
			// getDistance must be non-null, and an empty string clears the field. A countdistance
			// result of 0 shows 1公里内, a result up to 10 shows that number (for example 7公里内), and
			// anything above 10 shows 10公里外.
			if(!item.getDistance().equals("")) 
			{
				if(General.countdistance(item.getDistance()) ==0)
				{
					 mHolder.textview_away.setText("1公里内");
				}else if(General.countdistance(item.getDistance()) <=10)
				{
					mHolder.textview_away.setText(General.countdistance(item.getDistance())+"公里内");
				}else
				{
					mHolder.textview_away.setText("10公里外");
				}
			}else
			{
				mHolder.textview_away.setText("");
			}
			
			String headurl = item.getHeadImage();
			// The URL, a default drawable and the sex value from getSexByStr are passed to
			// ImageManager2.
			ImageManager2.from(context).displayImage(mHolder.imgHead,headurl,R.drawable.home_page_user_icon,TeacherUtils.getInstance().getSexByStr(item.getTeacherSex()));
		
		}
		return convertView;
	}

	
	static class ViewHolder {
		public TextView tvName;
		public TextView tv_StdtRqst_Subject;
		public TextView seniority;
		public TextView tv_StdtRqst_price;
		public TextView have_teach;
		public TextView teacher_signature;
		public TextView textview_away;
		public TextView hasConfirmNum;
		public ImageView imgHead;		
		
	}
}
