package com.melmevia.constant;

/**
 * The user-facing text of a server result code; codes without one keep the server's message.
 */
public class ResultCodeConstants {

	public static String getErrorMsgByCode(int code, String serverMsg) {
		switch (code) {
		case 1001:
			return "系统错误";
		case 1002:
			return "请求错误";
		case 1003:
			return "缺少必要参数";
		case 1004:
			return "字段数据格式有误";
		case 1011:
			return "个人用户信息不存在";
		case 1012:
		case 9008:
			return "账号已被冻结";
		case 1013:
			return "根据条件查询不到数据";
		case 1014:
		case 115:
		case 116:
			return "Token超时错误，请重新登录";
		case 1016:
			return "授权已经过期";
		case 9005:
			return "账号信息不存在";
		case 9007:
			return "支付密码错误";
		default:
			return serverMsg == null ? "请求失败" : serverMsg;
		}
	}
}
