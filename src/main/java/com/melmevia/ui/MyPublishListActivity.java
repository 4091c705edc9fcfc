package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class MyPublishListActivity extends BaseActivity {
	public static boolean isEditor;
}
