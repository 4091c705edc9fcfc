/*
 * Lets the teacher edit their tags in one text field. onCreate requests the teacher info. If the
 * reply has result_code "1" and a LabelList, the tags are put in the field, joined by spaces. The
 * save button splits the field into tags, rejects an empty result and sends the list as a JSON
 * array. Only result_code "1" closes the screen with the result. Any other reply shows a toast and
 * keeps the typed text for another try.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.TeacherInfoVo;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 个人标签: shows the teacher's tags, saves the edited ones (LabelList) and returns them to the
 * caller as "savetag", the tags separated by spaces.
 */
public class MyPersonTagActivity extends BaseActivity {

	private EditText et_tags;
	/**
	 * A plain handler given to KstThread; it has no handleMessage of its own.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_tag);

		et_tags = (EditText) findViewById(R.id.et_tags);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> tags = new ArrayList<String>();
				// Runs of whitespace, ASCII commas or full-width commas separate tags, so "数学, 英语，
				// 物理" gives three tags. The length check drops the empty first piece that a
				// leading separator produces.
				for (String tag : et_tags.getText().toString().split("[\\s,，]+")) {
					if (tag.length() > 0) {
						tags.add(tag);
					}
				}
				// If only separators or nothing was typed, no request is sent.
				if (tags.isEmpty()) {
					ToastUtil.getInstance().showToast(MyPersonTagActivity.this, "请输入标签");
					return;
				}
				saveTags(tags);
			}
		});
		getTags();
	}

	private void getTags() {
		TaskItem item = new TaskItem();
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T obj) {
				TeacherInfoVo vo = (TeacherInfoVo) obj;
				// A null vo means the transport failed. getData() is read without a null check
				// once result_code is "1".
				if (vo != null && "1".equals(vo.getResult_code()) && vo.getData().getLabelList() != null) {
					et_tags.setText(TextUtils.join(" ", vo.getData().getLabelList()));
				}
			}

			@Override
			public <T> T getObject() {
				HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetTeacherInfo(MyPersonTagActivity.this), HttpClientUtil.METHOD_POST);
				hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
				hcu.addParam("versionNo", TeacherUtils.getVersionName(MyPersonTagActivity.this));
				// Data carries the user's own id, so the info returned belongs to this teacher.
				hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
				if (x2HttpResultVo.getStatus() != 1) {
					return null;
				}
				return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfoVo.class);
			}
		});
		new KstThread(item, handler).start();
	}

	private void saveTags(final List<String> tags) {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					BaseVo vo = (BaseVo) obj;
					if (vo != null && "1".equals(vo.getResult_code())) {
						Intent data = new Intent();
						// The caller gets the cleaned tags, not the raw text, so "a,,b" comes back
						// as "a b".
						data.putExtra("savetag", TextUtils.join(" ", tags));
						setResult(RESULT_OK, data);
						finish();
					} else {
						ToastUtil.getInstance().showToast(MyPersonTagActivity.this,
								vo == null ? "请求失败" : ResultCodeConstants.getErrorMsgByCode(vo.getResultCodeInt(), vo.getMsg()));
					}
				}

				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStringListKey(MyPersonTagActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(MyPersonTagActivity.this));
					hcu.addParam("key", "LabelList");
					// Gson turns the list into a JSON array such as ["数学","英语"].
					hcu.addParam("value", JsonUtils.getGson().toJson(tags));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() != 1) {
						return null;
					}
					return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
				}
			});
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
