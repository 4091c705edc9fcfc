/*
 * A horizontal ViewPager whose page count is the larger of mNum and the image count. Each page
 * shows the image at position mod the image count, so a large mNum makes the strip seem endless in
 * both directions. Loading a list starts on a page near the middle that shows the first image. A
 * main-thread Handler then posts a task every four seconds that moves one page on. Touches,
 * attaching and detaching stop and restart that timer. setNum must come before setImageResources,
 * because the start page is taken from the page count at that call.
 */
package com.melmevia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页轮播图：ViewPager 循环翻看一组图片地址，每隔几秒自动翻到下一张，点击图片回调 ImageCycleViewListener。
 */
public class ImageCycleView extends LinearLayout {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	private static final long CYCLE_DELAY = 4000;

	private final ViewPager mViewPager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;
	/** 页数，调用方传图片数的 100 倍，让左右都能一直翻下去。 */
	private int mNum;

	/**
	 * Moves one page on with animation. Past the last page, it jumps without animation back to the
	 * middle start page. It then schedules itself again, and with one page or none it is not
	 * rescheduled.
	 */
	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
			if (count > 1) {
				int next = mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(next < count ? next : startPosition(count), next < count);
				startCycle();
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setNum(int num) {
		mNum = num;
	}

	public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener, int x) {
		stopCycle();
		mImageUrls.clear();
		if (imageUrls != null) {
			mImageUrls.addAll(imageUrls);
		}
		mListener = listener;
		mViewPager.setAdapter(new ImageCycleAdapter());
		int count = mViewPager.getAdapter().getCount();
		if (count > 0) {
			mViewPager.setCurrentItem(startPosition(count), false);
			startCycle();
		}
	}

	/** 中间附近、且正好对着第一张图的那一页。 */
	private int startPosition(int count) {
		int middle = count / 2;
		// Rounds the middle page down to a multiple of the image count, so that position mod count
		// is 0. For example, 250 pages and 3 images give middle 125, minus 2, which is page 123.
		return middle - middle % mImageUrls.size();
	}

	private void startCycle() {
		// Removing first keeps at most one pending task, so repeated starts never stack timers.
		mHandler.removeCallbacks(mCycleTask);
		if (mImageUrls.size() > 1) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	private void stopCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时不自动翻页，松开后重新计时
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			stopCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping here keeps the main-thread Handler from scrolling this view after it has left
		// the window.
		stopCycle();
		super.onDetachedFromWindow();
	}

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With images present there is at least one page per image, even when mNum is 0 or
			// smaller than the list.
			return mImageUrls.isEmpty() ? 0 : Math.max(mNum, mImageUrls.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The click index is the image's place in the list, not the page position.
			final int index = position % mImageUrls.size();
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(index, v);
					}
				}
			});
			ImageLoader.getInstance().displayImage(mImageUrls.get(index), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
