/*
 * Feedback form. The submit button refuses blank content, then postSuggest sends the content and
 * contact on a KstThread behind a progress dialog. getObject turns the response into a BaseVo, or
 * null when the request fails. update closes the dialog, then either shows the server's message
 * and finishes or shows an error.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 意见反馈: sends the text and an optional contact to the server, then closes.
 */
public class PostSuggestActivity extends BaseActivity {

	private EditText et_content;
	private EditText et_contact;
	/**
	 * Given to KstThread; this screen sends it no messages itself.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_suggest);

		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content made only of whitespace is empty after trim and is refused.
				String content = et_content.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					ToastUtil.getInstance().showToast(PostSuggestActivity.this, "请输入反馈内容");
					return;
				}
				// Contact is optional and may be sent as an empty string.
				postSuggest(content, et_contact.getText().toString().trim());
			}
		});
	}

	private void postSuggest(final String content, final String contact) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(PostSuggestActivity.this);
					BaseVo vo = (BaseVo) obj;
					// Success only when result_code is the string "1"; the server's msg is then
					// shown and the screen closes.
					if (vo != null && "1".equals(vo.getResult_code())) {
						ToastUtil.getInstance().showToast(PostSuggestActivity.this, vo.getMsg());
						finish();
					} else {
						ToastUtil.getInstance().showToast(PostSuggestActivity.this,
								vo == null ? "请求失败" : ResultCodeConstants.getErrorMsgByCode(vo.getResultCodeInt(), vo.getMsg()));
					}
				}

				@Override
				public <T> T getObject() {
					BaseVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.PostSuggestURl(PostSuggestActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(PostSuggestActivity.this));
					hcu.addParam("Content", content);
					hcu.addParam("Contact", contact);
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// A status other than 1 leaves vo null, which update reports as 请求失败.
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
					}
					return (T) vo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			// The dialog goes up before the thread starts, and update removes it in both outcomes.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在提交...");
			paThread.start();
		} catch (Exception e) {
			// Setup errors are only logged; the user sees no message.
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
