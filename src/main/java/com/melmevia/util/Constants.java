/*
 * Plain string keys, each spelled exactly like its constant name, under which the current
 * province, city, area, street and full address are saved.
 */
package com.melmevia.util;

/**
 * SharedPreferences keys of the user's current location.
 */
public class Constants {

	public static final String Curr_PROVINCE = "Curr_PROVINCE";
	public static final String Curr_CITY = "Curr_CITY";
	public static final String Curr_Area = "Curr_Area";
	public static final String Curr_Street = "Curr_Street";
	public static final String LOCATION_ADDRESS = "LOCATION_ADDRESS";
}
