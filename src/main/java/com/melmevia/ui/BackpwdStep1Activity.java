/*
 * Reuses the RegisterStep1Activity flow with its own layout, check-code URL and empty-password
 * message, and submits phone, check code and new password to the reset URL.
 */
package com.melmevia.ui;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.UrlUtil;

/**
 * 找回密码: 手机号获取验证码, 再凭验证码设置新密码. 成功后回到登录页面
 */
public class BackpwdStep1Activity extends RegisterStep1Activity {

	@Override
	protected int getLayoutId() {
		return R.layout.x2_backpwd;
	}

	@Override
	protected String getCheckCodeUrl() {
		return UrlUtil.getCheckCodeForBackPwdUrl(this);
	}

	@Override
	protected String getPasswordError() {
		return "请输入新密码";
	}

	@Override
	protected void submit(String phone, String checkcode, String password) {
		send(UrlUtil.postGetBackPwd(this), new String[] { "telno", phone, "checkcode", checkcode,
				"password", password }, "正在重置密码", true);
	}
}
