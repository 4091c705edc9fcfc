package com.melmevia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melmevia.Bean.StudentRequestSearchItemBean;

import java.util.List;

// PLACEHOLDER: to be written.
public class StudentRequestSearchListAdapter extends ArrayAdapter<StudentRequestSearchItemBean> {

	public StudentRequestSearchListAdapter(List<StudentRequestSearchItemBean> objects, Context context) {
		super(context, 0, objects);
	}
}
