/*
 * Shows six certification rows with their review state and lets the user upload a document for any
 * row not yet approved. onCreate builds the rows from the parallel name and key arrays.
 * getAuthInfo then loads the states on a KstThread and writes them into status and the row labels.
 * Tapping a row opens a gallery picker, using the row index as request code. onActivityResult
 * turns that index into an imgtype, and upload posts the file through MyAsyncHttpClient and
 * reloads the states on success.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.melmevia.util.MyAsyncHttpClient;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.uitableview.UITableView;
import com.melmevia.view.uitableview.ViewItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的认证: one row per document with its review state. A row opens the picker; the picked file
 * is uploaded with its imgtype (row index + 1) and the states are read again.
 */
public class PersonalAuthActivity extends BaseActivity {

	/**
	 * AUTH_NAMES, AUTH_KEYS, tv_status and status share one row order, and the row index is also
	 * the picker request code. Reordering one array changes which state key and upload type a row
	 * uses.
	 */
	private static final String[] AUTH_NAMES = {"实名认证", "学历认证", "学位认证", "教师资格认证", "职称认证", "视频认证"};
	private static final String[] AUTH_KEYS = {"ConfirmIDCardStatus", "ConfirmEducationStatus", "ConfirmDegreeStatus",
			"ConfirmQualificationStatus", "ConfirmRankStatus", "ConfirmVideoStatus"};
	/**
	 * Indexed by the server's status code: 0, 1 or 2.
	 */
	private static final String[] STATUS_NAMES = {"未认证", "审核中", "已认证"};

	private TextView[] tv_status = new TextView[AUTH_NAMES.length];
	/**
	 * Starts at 0 for every row, so every row can open the picker before the states load.
	 */
	private int[] status = new int[AUTH_NAMES.length];
	private MyAsyncHttpClient myAsyncHttpClient;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_auth);
		myAsyncHttpClient = MyAsyncHttpClient.getInstance();
		myAsyncHttpClient.init(this);

		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		UITableView utv_auth = (UITableView) findViewById(R.id.utv_auth);
		// Row height of 55dp, converted to pixels.
		utv_auth.setItemHeight(TeacherUtils.dip2px(this, 55));
		for (int i = 0; i < AUTH_NAMES.length; i++) {
			RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.x2_setting_item2, null);
			((TextView) row.findViewById(R.id.tv_title)).setText(AUTH_NAMES[i]);
			// Each row's subtitle view is kept so getAuthInfo can write that row's state into it.
			tv_status[i] = (TextView) row.findViewById(R.id.tv_subtitle);
			tv_status[i].setGravity(Gravity.RIGHT);
			utv_auth.addViewItem(new ViewItem(row));
		}
		utv_auth.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Status 2 (已认证) blocks a new upload; 0, 1 and any other value allow one.
				if (status[index] == 2) {
					ToastUtil.getInstance().showToast(PersonalAuthActivity.this, AUTH_NAMES[index] + "已通过");
					return;
				}
				// 视频认证 picks a video, the others a photo of the document.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				if (index == AUTH_NAMES.length - 1) {
					intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
				} else {
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				}
				// The row index is the request code; onActivityResult only accepts values below
				// AUTH_NAMES.length.
				startActivityForResult(intent, index);
			}
		});
		utv_auth.commit();
		getAuthInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks, missing data and unrelated request codes. For example, 学位认证 is
		// row 2 and uploads with imgtype 3.
		if (resultCode == RESULT_OK && data != null && data.getData() != null && requestCode < AUTH_NAMES.length) {
			upload(requestCode + 1, data.getData());
		}
	}

	private void getAuthInfo() {
		TaskItem item = new TaskItem();
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T obj) {
				KstDialogUtil.getInstance().removeDialog(PersonalAuthActivity.this);
				try {
					// A null response from a failed request, or a malformed body, ends in the
					// catch below.
					JSONObject json = new JSONObject((String) obj);
					if ("1".equals(json.getString("result_code"))) {
						JSONObject data = json.getJSONObject("Data");
						for (int i = 0; i < AUTH_KEYS.length; i++) {
							// optInt gives 0 for a missing key, so an absent state shows 未认证.
							// Values outside 0–2 are clamped: 5 shows 已认证 and -1 shows 未认证.
							status[i] = data.optInt(AUTH_KEYS[i]);
							tv_status[i].setText(STATUS_NAMES[Math.max(0, Math.min(2, status[i]))]);
						}
					} else {
						// Non-success codes go to ResultCodeConstants together with the server's
						// msg.
						ToastUtil.getInstance().showToast(PersonalAuthActivity.this,
								ResultCodeConstants.getErrorMsgByCode(json.optInt("result_code"), json.optString("msg")));
					}
				} catch (Exception e) {
					ToastUtil.getInstance().showToast(PersonalAuthActivity.this, "请求失败");
				}
			}

			@Override
			public <T> T getObject() {
				HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetTeacherInfo(PersonalAuthActivity.this), HttpClientUtil.METHOD_POST);
				hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
				hcu.addParam("versionNo", TeacherUtils.getVersionName(PersonalAuthActivity.this));
				// Data carries the same UserId, naming whose certification info to load.
				hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
				// Returns the raw body for update to parse, or null if the request failed.
				return (T) (x2HttpResultVo.getStatus() == 1 ? x2HttpResultVo.getResponseString() : null);
			}
		});
		Thread paThread = new KstThread(item, handler);
		// update removes this dialog on every path.
		KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在请求认证信息");
		paThread.start();
	}

	private void upload(int imgtype, Uri uri) {
		RequestParams params = new RequestParams();
		try {
			// Every type, video included, is sent under profile_picture and named by the URI's
			// last path segment.
			params.put("profile_picture", getContentResolver().openInputStream(uri), uri.getLastPathSegment());
		} catch (FileNotFoundException e) {
			// Returns before the dialog is shown, so there is nothing to remove.
			ToastUtil.getInstance().showToast(this, "文件不存在");
			return;
		}
		// Missing preferences send empty strings here, unlike the "0" that getAuthInfo sends.
		params.put("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
		params.put("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", ""));
		params.put("imgtype", String.valueOf(imgtype));
		myAsyncHttpClient.post(this, UrlUtil.getPostFileUrl(this), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				KstDialogUtil.getInstance().removeDialog(PersonalAuthActivity.this);
				ToastUtil.getInstance().showToast(PersonalAuthActivity.this, "上传成功，请等待审核");
				// Reloads the states so the row shows its new review state.
				getAuthInfo();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				KstDialogUtil.getInstance().removeDialog(PersonalAuthActivity.this);
				String msg = null;
				try {
					// responseBody may be null or not JSON; either way msg stays null and the
					// plain text shows.
					msg = JsonUtils.getGson().fromJson(new String(responseBody, "UTF-8"), BaseVo.class).getMsg();
				} catch (Exception e) {
					// no readable answer: the plain text below
				}
				ToastUtil.getInstance().showToast(PersonalAuthActivity.this, msg == null ? "上传失败" : "上传失败：" + msg);
			}
		});
		// Shown after the request is queued; both callbacks remove it.
		KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在上传,请稍等...");
	}
}
