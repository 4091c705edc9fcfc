/*
 * A centered row of a spinner and a text. The owner calls showPulling while a finger drags and
 * showBusy once work starts, switching between the three texts given at construction.
 */
package com.melmevia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * KstPullToRefreshView 的顶部和底部提示：一个进度圈和一行文字，文字随拉动和刷新状态变化。
 */
class KstPullTipView extends LinearLayout {

	/**
	 * Package-private so the header and footer subclasses can change its drawable.
	 */
	final ProgressBar mProgressBar;
	private final TextView mTextView;
	private final String mPullText, mReleaseText, mBusyText;

	KstPullTipView(Context context, String pullText, String releaseText, String busyText) {
		super(context);
		mPullText = pullText;
		mReleaseText = releaseText;
		mBusyText = busyText;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The spinner is 20 dp square with half that as the gap before the text. It stays hidden
		// until showBusy.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(size, size);
		lp.rightMargin = size / 2;
		addView(mProgressBar, lp);
		mTextView = new TextView(context);
		mTextView.setText(pullText);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** 拉动中：超过距离时提示松开。 */
	void showPulling(boolean overThreshold) {
		// Hiding the spinner here also clears it after a refresh or load ends, since the finish
		// methods call this.
		mProgressBar.setVisibility(View.GONE);
		mTextView.setText(overThreshold ? mReleaseText : mPullText);
	}

	void showBusy() {
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setText(mBusyText);
	}
}
