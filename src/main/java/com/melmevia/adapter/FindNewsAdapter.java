/*
 * Fills findnews_listitem rows with news items: the title, the source, a time text from
 * General.getStandardDate, the reply count and the first photo loaded through Universal Image
 * Loader. getStandardDate is given a reference time and the item's parsed news time. initTime,
 * called from the constructor, fixes the date format and the reference time once. Every row is
 * therefore measured against when the adapter was created, not when it is drawn.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.Bean.NewsListItemBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.General;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FindNewsAdapter extends BaseAdapter{
	private List<NewsListItemBean> data;
	private Context context;
	private LayoutInflater inflater;
	
	private Long nowtime;
	private SimpleDateFormat simpleDateFormat;
	
	public FindNewsAdapter(Context mycontext,List<NewsListItemBean> mydata){
		this.data=mydata;
		this.context=mycontext;
		inflater=LayoutInflater.from(context);
		initTime();
	}
	
	private void initTime(){
		simpleDateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		nowtime = System.currentTimeMillis();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created on every call, but a recycled view replaces it with the one stored
		// in its tag, so the new holder is used only for freshly inflated rows.
		ViewHolder holder=new ViewHolder();
		if(convertView==null){
			convertView=inflater.inflate(R.layout.findnews_listitem, null);
			holder.fnli_Title=(TextView) convertView.findViewById(R.id.fnli_Title);
			holder.fnli_Source=(TextView) convertView.findViewById(R.id.fnli_Source);
			holder.fnli_NewsTime=(TextView) convertView.findViewById(R.id.fnli_NewsTime);
			holder.fnli_ReplyCount=(TextView) convertView.findViewById(R.id.fnli_ReplyCount);
			holder.fnli_NewsPhoto=(ImageView) convertView.findViewById(R.id.fnli_NewsPhoto);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.fnli_Title.setText(data.get(position).getTitle());
		holder.fnli_Source.setText(data.get(position).getSource());
		
		// falls back to the current time if the news time cannot be parsed
		Date mydate = new Date();
		try {
			// The text must match year/month/day hour:minute:second with slashes. On a
			// ParseException the stack trace is printed and mydate keeps the moment of binding,
			// which is later than nowtime.
			mydate=simpleDateFormat.parse(data.get(position).getNewsTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		holder.fnli_NewsTime.setText(General.getStandardDate(nowtime, mydate.getTime()));
		holder.fnli_ReplyCount.setText("评论："+data.get(position).getReplyCount());
		
		List<String> imgs=data.get(position).getNewsPhotoList();
		
		// Only the first URL in the photo list is shown. With no photos the bitmap is cleared, so
		// a recycled row does not keep the previous item's image.
		if(imgs.size()>0){
			ImageLoader.getInstance().displayImage(imgs.get(0), holder.fnli_NewsPhoto, General.optionsetting());
		}else{
			holder.fnli_NewsPhoto.setImageBitmap(null);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		private TextView fnli_Title;
		private TextView fnli_Source;
		private TextView fnli_NewsTime;
		private TextView fnli_ReplyCount;
		private ImageView fnli_NewsPhoto;
	}

}
