package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class MyCourseSTUListActivity extends BaseActivity {
	public static boolean isOrderDetailStu;
}
