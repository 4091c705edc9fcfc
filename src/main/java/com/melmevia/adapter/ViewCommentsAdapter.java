/*
 * Shows course evaluations in a list, one row per ViewCommentsBean, with subject, course type,
 * teacher, label tags, evaluation text and creation time. The constructor keeps the given list and
 * builds a LayoutInflater. getView inflates viewcomments_list_item once per row view, caches its
 * TextViews in a ViewHolder tag, and rebinds every field from data on each call.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevia.Bean.ViewCommentsBean;
import com.melmevia.exclusiveteacher.R;

import java.util.List;

public class ViewCommentsAdapter extends BaseAdapter {
    private List<ViewCommentsBean> data;
    private LayoutInflater inflater;
    private Context context;


    public ViewCommentsAdapter(List<ViewCommentsBean> data, Context context) {
        this.data = data;
        // context is stored, but getView uses only the inflater created from it.
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // data must be non-null, because getCount, getItem and getView all read it directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder tag, so only new rows pay for inflation
        // and findViewById lookups.
        if (convertView == null) {

        	holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.viewcomments_list_item, null);
			
			holder.viewcomments_SubjectName = (TextView)convertView.findViewById(R.id.viewcomments_SubjectName);
			holder.viewcomments_PublishType = (TextView)convertView.findViewById(R.id.viewcomments_PublishType);
			holder.viewcomments_TeacherName = (TextView)convertView.findViewById(R.id.viewcomments_TeacherName);
			holder.viewcomments_LabelList = (TextView)convertView.findViewById(R.id.viewcomments_LabelList);
			holder.viewcomments_Evaluation = (TextView)convertView.findViewById(R.id.viewcomments_Evaluation);
			holder.viewcomments_CreateTime =  (TextView)convertView.findViewById(R.id.viewcomments_CreateTime);
			
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.viewcomments_SubjectName.setText(data.get(position).getSubjectName());
        // getPublishType must be non-null; "1" shows 小班课程, and any other value, such as "2" or "",
        // shows 1V1课程.
        if(data.get(position).getPublishType().equals("1")) {
        	holder.viewcomments_PublishType.setText("小班课程");
        }else {
        	holder.viewcomments_PublishType.setText("1V1课程");
        }
        holder.viewcomments_TeacherName.setText("by："+data.get(position).getTeacherName());
        // Labels follow the "标签：" prefix in list order, each followed by a space, and an empty
        // list leaves only the prefix. getLabelList must be non-null.
        String labe ="标签：";
        for(int i=0;i<data.get(position).getLabelList().size(); i++) {
        	labe=labe+data.get(position).getLabelList().get(i).getLabelText()+" ";
        }
        holder.viewcomments_LabelList.setText(labe);
    	holder.viewcomments_Evaluation.setText(data.get(position).getEvaluation());
    	holder.viewcomments_CreateTime.setText(data.get(position).getCreateTime());
        return convertView;

    }
    
    public class ViewHolder{
        public TextView viewcomments_SubjectName;
        public TextView viewcomments_PublishType;
        public TextView viewcomments_TeacherName;
        public TextView viewcomments_LabelList;
        public TextView viewcomments_Evaluation;
        public TextView viewcomments_CreateTime;

    }
}
