/*
 * The header tip's texts for pulling down, releasing and refreshing; the pull view grows its
 * height as the finger drags.
 */
package com.melmevia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * KstPullToRefreshView 顶部的下拉刷新提示。
 */
public class KstListViewHeader extends KstPullTipView {

	public KstListViewHeader(Context context) {
		super(context, "下拉刷新", "松开刷新", "正在刷新...");
	}

	/**
	 * Replaces the spinner drawable shown while refreshing.
	 */
	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
