/*
 * Adds nothing to ImageView: each of its three constructors passes straight to the matching super
 * constructor, so the view can be built in code or inflated from XML.
 */
package com.melmevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 角色选择页上的图片按钮。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
