/*
 * Fills search rows from StudentRequestSearchItemBean with the same view ids as
 * StudentRequestItemAdapter. It reads StartTimeStr, EndTimeStr, CurrAddress and LessionId instead,
 * and always uses the home_student_request_item_n layout.
 */
package com.melmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melmevia.Bean.StudentRequestSearchItemBean;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.StudentRequestEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.ui.StudentReqDetailActivityNN;

import java.util.List;

/**
 * Rows of the teacher's search for student requests. The row button posts a StudentRequestEvent
 * (tag "StudentRequestEvent") that the search fragment turns into the order screen.
 */
public class StudentRequestSearchListAdapter extends ArrayAdapter<StudentRequestSearchItemBean> {

	public StudentRequestSearchListAdapter(List<StudentRequestSearchItemBean> objects, Context context) {
		// The layout is fixed here, so callers pass only the rows and the context.
		super(context, R.layout.home_student_request_item_n, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudentRequestSearchItemBean item = getItem(position);
		if (convertView == null) {
			// Inflated only when no recycled view is given; each bind then finds the views again
			// by id.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_student_request_item_n, null);
		}
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_Subject)).setText(item.getGradeName() + "->" + item.getSubjectName());
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_price)).setText(StudentReqDetailActivityNN.doubleTrans(item.getMinPrice())
				+ "-" + StudentReqDetailActivityNN.doubleTrans(item.getPrice()) + "元/小时");
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_Time)).setText(item.getStartTimeStr() + "至" + item.getEndTimeStr());
		((TextView) convertView.findViewById(R.id.tv_StdtRqst_Address)).setText(item.getCurrAddress());
		((Button) convertView.findViewById(R.id.button_StdtRqst_take)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LessionId goes into the event as the request id. Because the listener is
				// replaced on each bind and captures the final item, the button always posts the
				// row now shown, and the receiver, not this adapter, opens the next screen.
				EventBus.getDefault().post(new StudentRequestEvent(item.getLessionId(), item.getTeacherSex()), "StudentRequestEvent");
			}
		});
		return convertView;
	}
}
