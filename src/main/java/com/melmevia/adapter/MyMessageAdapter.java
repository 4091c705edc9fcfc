/*
 * Lists MyMessage entries in activity_message_item rows, each with an image from a resource id
 * plus a title and a body text. getView reuses recycled rows through the ViewHolder kept in the
 * view's tag and reads the message's public fields directly.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.model.MyMessage;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter {
	Context mContext=null;
	List<MyMessage> msgs=null;
	LayoutInflater mInflater;
	
	public MyMessageAdapter(Context context,List<MyMessage> datas){
		mContext=context;
		msgs=datas;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView == null){
			// Inflation goes through a fresh LayoutInflater.from(mContext) call; the mInflater
			// field set in the constructor is not read here.
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.activity_message_item, null);
			mHolder = new ViewHolder();
			mHolder.message_image= (ImageView) convertView.findViewById(R.id.message_item_image);
			mHolder.message_title = (TextView) convertView.findViewById(R.id.message_item_title);
			mHolder.message_content = (TextView) convertView.findViewById(R.id.message_item_subtext);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		MyMessage msg=msgs.get(position);
		// ImgResourse is applied as the background resource rather than the image source, so it is
		// stretched to the view's bounds.
		mHolder.message_image.setBackgroundResource(msg.ImgResourse);
		mHolder.message_title.setText(msg.msgTitle);
		mHolder.message_content.setText(msg.msgText);
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView message_image;
		public TextView message_title;
		public  TextView message_content;
	}

}
