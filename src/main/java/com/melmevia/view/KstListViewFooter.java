package com.melmevia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * KstPullToRefreshView 底部的加载更多提示：一个进度圈和一行文字，点击也能加载更多。
 */
public class KstListViewFooter extends LinearLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;

	public KstListViewFooter(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(size, size);
		lp.rightMargin = size / 2;
		addView(mProgressBar, lp);
		mTextView = new TextView(context);
		mTextView.setText("上拉加载更多");
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/** 拉动中：超过加载距离时提示松开。 */
	void showPulling(boolean overThreshold) {
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText(overThreshold ? "松开加载更多" : "上拉加载更多");
	}

	void showLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setText("正在加载...");
	}
}
