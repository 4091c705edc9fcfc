package com.melmevia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melmevia.exclusiveteacher.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TeacherUtils {

	private static final TeacherUtils instance = new TeacherUtils();

	private static final int[] STAR_LEVELS = { R.drawable.star_level_0, R.drawable.star_level_1,
			R.drawable.star_level_2, R.drawable.star_level_3, R.drawable.star_level_4, R.drawable.star_level_5 };

	public static TeacherUtils getInstance() {
		return instance;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A distance in metres as kilometres, e.g. 1234 gives "1.2km".
	 */
	public static String convert2DistanceKm(double metres) {
		return String.format("%.1fkm", metres / 1000);
	}

	public static String getHeadTitleByrole(Context context) {
		return SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2) == 1 ? "老师端" : "学生端";
	}

	/**
	 * The avatar placeholder for a sex: 男 or 女, else the neutral one.
	 */
	public int getSexByStr(String sex) {
		if ("男".equals(sex)) {
			return R.drawable.boy2x;
		}
		if ("女".equals(sex)) {
			return R.drawable.girl2x;
		}
		return R.drawable.home_page_user_icon;
	}

	/**
	 * The background of a star level from 0 to 5; levels outside are clamped.
	 */
	public int getBackgroundDrawableBy(int level) {
		return STAR_LEVELS[Math.max(0, Math.min(level, STAR_LEVELS.length - 1))];
	}

	/**
	 * A filled rectangle with the given corner radii (top-left, top-right, bottom-right,
	 * bottom-left).
	 */
	public Drawable getShapeDrawable(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
				bottomLeft, bottomLeft });
		drawable.setColor(color);
		return drawable;
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" time shown as HH:mm when it is today, else as MM-dd.
	 */
	public String getTime(String timeStr) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStr);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			if (day.format(date).equals(day.format(new Date()))) {
				return new SimpleDateFormat("HH:mm").format(date);
			}
			return new SimpleDateFormat("MM-dd").format(date);
		} catch (Exception e) {
			return timeStr == null ? "" : timeStr;
		}
	}

	public Drawable newSelector(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}
}
