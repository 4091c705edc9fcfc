/*
 * Holds one caller-built row View for a UITableView, which the package reads back through getView.
 */
package com.melmevia.view.uitableview;

import android.view.View;

/**
 * UITableView 的一行：包住调用方准备好的行 View。
 */
public class ViewItem {

	private final View mView;

	public ViewItem(View view) {
		mView = view;
	}

	View getView() {
		return mView;
	}
}
