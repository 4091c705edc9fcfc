/*
 * Fills each row from a StudentRequestItemVo with grade->subject, the MinPrice-Price range per
 * hour, the start-to-end time and the location, and wires the take button to the bus. Views are
 * looked up on every bind, with no holder.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melmevia.bus.EventBus;
import com.melmevia.bus.StudentRequestEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.StudentRequestItemVo;
import com.melmevia.ui.StudentReqDetailActivityNN;

import java.util.List;

/**
 * Rows of student requests on the teacher home page. The row button posts a StudentRequestEvent
 * (tag "StudentRequestEvent") that the home fragment turns into the order screen.
 */
public class StudentRequestItemAdapter extends ArrayAdapter<StudentRequestItemVo> {

	private int textViewId;

	public StudentRequestItemAdapter(Context context, int textViewResourceId, List<StudentRequestItemVo> objects) {
		super(context, textViewResourceId, objects);
		// Kept because the same layout id is inflated for each row when no view is recycled.
		this.textViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudentRequestItemVo item = getItem(position);
		if (convertView == null) {
			// Inflated without a parent; a recycled view skips this step and is refilled below.
			convertView = LayoutInflater.from(getContext()).inflate(textViewId, null);
		}
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_Subject)).setText(item.getGradeName() + "->" + item.getSubjectName());
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_price)).setText(StudentReqDetailActivityNN.doubleTrans(item.getMinPrice())
				+ "-" + StudentReqDetailActivityNN.doubleTrans(item.getPrice()) + "元/小时");
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_Time)).setText(item.getStartTime() + "至" + item.getEndTime());
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_Address)).setText(item.getLocation());
		((Button) convertView.findViewById(R.id.button_StdtRqst_take)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final item fixes the row's id and sex in the listener, and each bind sets a
				// new listener, so a recycled view never posts an earlier row's request.
				EventBus.getDefault().post(new StudentRequestEvent(item.getId(), item.getTeacherSex()), "StudentRequestEvent");
			}
		});
		return convertView;
	}
}
