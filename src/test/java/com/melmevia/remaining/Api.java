package com.melmevia.remaining;

import com.melmevia.TestSupport;
import com.melmevia.util.UrlUtil;

import org.json.JSONObject;

/** Sets up orders and demands through the stand-in, as the logged-in user. */
final class Api {

	private Api() {
	}

	static JSONObject call(String url, String... params) throws Exception {
		return new JSONObject(TestSupport.post(url, params).toString());
	}

	/** The student books one place of class lesson 21 (800 元) and pays it by WeChat; leaves the student logged in. */
	static int paidOrder() throws Exception {
		TestSupport.login("13800000001", 2);
		int id = call(UrlUtil.getPostSaveOrderUrl(null), "id", "21", "lessionNum", "1").getJSONObject("Data").getInt("Id");
		String no = call(UrlUtil.postGetBuyOrderNo(null), "OrderId", String.valueOf(id)).getJSONObject("Data").getString("BuyOrderNo");
		call(UrlUtil.postSavePayInfo(null), "Data", "{\"BuyId\":" + id + ",\"BalanceAmount\":0,\"AccountAmount\":800,\"BuyOrderNo\":\"" + no + "\"}");
		return id;
	}

	/** Teacher 王芳 accepts the order and the student begins it: the teacher earns 720 元. Leaves the student logged in. */
	static void begun(int id) throws Exception {
		TestSupport.login("13900000001", 1);
		call(UrlUtil.getTeacherConfirmClassURL(null), "buyId", String.valueOf(id));
		TestSupport.login("13800000001", 2);
		call(UrlUtil.getStuOrderConfirmURL(null), "buyId", String.valueOf(id));
	}

	/** The order as the logged-in user reads it (PayOrder/SearchOrder). */
	static JSONObject order(int id) throws Exception {
		return call(UrlUtil.getClassPayOrderDetailUrl(null), "OrderId", String.valueOf(id)).getJSONObject("Data");
	}
}
