package com.melmevia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * KstPullToRefreshView 顶部的下拉刷新提示：一个进度圈和一行文字。
 */
public class KstListViewHeader extends LinearLayout {

	private ProgressBar mProgressBar;
	private TextView mTextView;

	public KstListViewHeader(Context context) {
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
		mTextView.setText("下拉刷新");
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/** 拉动中：超过刷新距离时提示松开。 */
	void showPulling(boolean overThreshold) {
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText(overThreshold ? "松开刷新" : "下拉刷新");
	}

	void showRefreshing() {
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setText("正在刷新...");
	}
}
