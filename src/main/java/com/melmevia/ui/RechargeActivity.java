package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class RechargeActivity extends BaseActivity {
	public static String OrderNo;
	public static String price;
}
