package com.melmevia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melmevia.pojo.StudentRequestItemVo;

import java.util.List;

// PLACEHOLDER: to be written.
public class StudentRequestItemAdapter__ extends ArrayAdapter<StudentRequestItemVo> {

	public StudentRequestItemAdapter__(Context context, int resource, List<StudentRequestItemVo> objects) {
		super(context, resource, objects);
	}
}
