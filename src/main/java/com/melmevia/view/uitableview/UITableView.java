/*
 * Added items are kept in order, and rows are built only in commit, so items added after a commit
 * appear at the next one.
 */
package com.melmevia.view.uitableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的设置表格：addViewItem() 逐行加入，commit() 把各行放进表格。
 * 点击某行时回调 ClickListener.onClick(index)，index 是该行加入的次序（从 0 开始）。
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final List<ViewItem> mItems = new ArrayList<ViewItem>();
	private ClickListener mClickListener;
	private int mItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addViewItem(ViewItem item) {
		mItems.add(item);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/** 每行的高度，单位像素。 */
	public void setItemHeight(int px) {
		mItemHeight = px;
	}

	public void commit() {
		// Clearing first makes a repeated commit rebuild the rows instead of adding them a second
		// time.
		removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			// Each row keeps its own copy of the loop index, so a click reports the order in which
			// the row was added.
			final int index = i;
			View row = mItems.get(i).getView();
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(index);
					}
				}
			});
			// The height is read here, so setItemHeight takes effect only at a later commit; by
			// default each row wraps its content.
			addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		}
	}
}
