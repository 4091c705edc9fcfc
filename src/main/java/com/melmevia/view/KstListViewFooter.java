/*
 * The footer tip's texts for pulling up, releasing and loading; the pull view also lets a click on
 * it start a load.
 */
package com.melmevia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * KstPullToRefreshView 底部的加载更多提示，点击也能加载更多。
 */
public class KstListViewFooter extends KstPullTipView {

	public KstListViewFooter(Context context) {
		super(context, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	/**
	 * Replaces the spinner drawable shown while loading.
	 */
	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
