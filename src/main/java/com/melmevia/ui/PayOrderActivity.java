package com.melmevia.ui;

// PLACEHOLDER: to be written.
public class PayOrderActivity extends BaseActivity {
	public static boolean isWxPayCallback;
	public static boolean isMyOrder;
	public static String BuyOrderNo;
	public static String id;
	public static double twototalprice;
	public static double twoinputbalance;
	public static Double FaceValue = 0.0;
	public static long CouponId;
}
