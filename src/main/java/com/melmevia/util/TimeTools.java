package com.melmevia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeTools {

	/**
	 * The weekday of a yyyy-MM-dd date, 1 for Monday to 7 for Sunday.
	 */
	public static int dayForWeek(String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		return day == 0 ? 7 : day;
	}
}
