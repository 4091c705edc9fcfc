package com.melmevia.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows images through the image loader that MainApplication configures.
 */
public class ImageManager2 {

	private static final ImageManager2 instance = new ImageManager2();

	public static ImageManager2 from(Context context) {
		return instance;
	}

	/**
	 * An empty url shows the sex placeholder; a failed load shows the default image.
	 */
	public void displayImage(ImageView view, String url, int defaultResId, int sexResId) {
		if (url == null || url.length() == 0) {
			view.setImageResource(sexResId);
			return;
		}
		ImageLoader.getInstance().displayImage(url, view, new DisplayImageOptions.Builder()
				.showImageOnLoading(sexResId).showImageOnFail(defaultResId).cacheInMemory(true).build());
	}

	public void displayImage(ImageView view, String url, int defaultResId) {
		displayImage(view, url, defaultResId, defaultResId);
	}
}
