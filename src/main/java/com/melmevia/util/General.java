package com.melmevia.util;

import com.melmevia.exclusiveteacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class General {

	public static DisplayImageOptions optionsetting() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_stub)
				.showImageOnFail(R.drawable.icon_error).showImageForEmptyUri(R.drawable.no_photo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Whole kilometres of a distance given in kilometres, e.g. "3.7" gives 3; text that is no
	 * number gives 0.
	 */
	public static int countdistance(String distance) {
		try {
			return (int) Double.parseDouble(distance);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A number without a trailing ".0": 12.0 gives "12", 12.5 gives "12.5".
	 */
	public static String doubleTrans(double d) {
		if (Math.round(d) - d == 0) {
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	/**
	 * How long before now a time was, e.g. "刚刚", "5分钟前", "3小时前", "2天前".
	 */
	public static String getStandardDate(long now, long time) {
		long minutes = (now - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	public static String fillNullString(String s, String def) {
		return s == null || s.length() == 0 ? def : s;
	}
}
