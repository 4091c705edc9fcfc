/*
 * Shows the teacher's one-to-one lesson settings in a list and lets the user add, edit or delete
 * them. getData fetches the list on a KstThread, and handler message 1 redraws the adapter. Adding
 * and editing go through Mode1v1ClassSetting with request codes 0 and 1, and onActivityResult
 * applies the returned bean to the list on screen. Deleting asks the server first and removes the
 * row only after the server agrees. The dialog actions index otokcdata by the tapped position, so
 * onItemClick first re-reads it from the adapter.
 */
package com.melmevia.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.Model1v1ClassSettingBean;
import com.melmevia.Bean.OneToOneLessonInfo;
import com.melmevia.adapter.Model1v1PostAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDemandMode2Activity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private final String TAG = PostDemandMode2Activity.class.getSimpleName();
	private ListView pd2_list ;
	private LinearLayout pd2_addclass;
	private TextView tv_title;
	private Button left_btn;
	private Button set_teachtime;
	/**
	 * Rows shown by the list. init hands this list to the adapter, and the dialog actions read it
	 * by position. onItemClick replaces it with the adapter's own list before any position is
	 * used.
	 */
	private List<Model1v1ClassSettingBean> otokcdata;

	private Model1v1PostAdapter model1v1PostAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_demand2);

		// init must run first, because getData's callbacks and the item click listener use the
		// list view, otokcdata and the adapter that init creates.
		init();

		getData();
		pd2_list.setOnItemClickListener(this);

	}


	private void init() {
		left_btn = (Button) findViewById(R.id.left_btn);
		set_teachtime = (Button) findViewById(R.id.set_teachtime);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pd2_addclass = (LinearLayout) findViewById(R.id.pd2_addclass);
		left_btn.setVisibility(View.VISIBLE);
		tv_title.setText("发布课程（1V1模式）");
		left_btn.setOnClickListener(this);
		pd2_addclass.setOnClickListener(this);
		set_teachtime.setOnClickListener(this);
		pd2_list = (ListView) findViewById(R.id.pd2_list);

		// The adapter starts on this empty list. getData later fills the same list, and message 1
		// passes it back to the adapter.
		otokcdata = new ArrayList<Model1v1ClassSettingBean>();
		model1v1PostAdapter = new Model1v1PostAdapter(otokcdata,this);
		pd2_list.setAdapter(model1v1PostAdapter);

	}


	private void getData() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					if (obj != null) {
						if(otokcdata != null) {
							otokcdata.clear();
						}
						otokcdata.addAll((List<Model1v1ClassSettingBean>) obj);
						handler.sendEmptyMessage(1);
					}
				}
				@Override
				public <T> T getObject() {
					// syncConnectNew blocks until the response arrives, so this body is handed to
					// KstThread instead of running in getData itself.
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryTeacher121LessonList(PostDemandMode2Activity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId",SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token",SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("VersionNo", TeacherUtils.getVersionName(PostDemandMode2Activity.this));
					// Data repeats the stored UserId, and falls back to "0" just like the UserId
					// parameter.
					hcu.addParam("Data",SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 means the HTTP exchange itself succeeded, and result_code "1" in
					// the body means the server accepted the query. Each of the three branches
					// removes the progress dialog shown in getData. The two failure branches post
					// -2 or -1 for a toast.
					if (x2HttpResultVo.getStatus() == 1) {
						Gson gson = new Gson();
						OneToOneLessonInfo oneToOneLessonInfo = gson.fromJson(x2HttpResultVo.getResponseString(), OneToOneLessonInfo.class);
						if(oneToOneLessonInfo.getResult_code().equals("1")){
							KstDialogUtil.getInstance().removeDialog(PostDemandMode2Activity.this);
							// An empty or null data list still counts as success. The dialog goes
							// away, but nothing is returned and the old rows stay on screen.
							if(oneToOneLessonInfo.getData() != null && oneToOneLessonInfo.getData().size() > 0) {
								return (T) oneToOneLessonInfo.getData();
							}
						}else{
							KstDialogUtil.getInstance().removeDialog(PostDemandMode2Activity.this);
							handler.sendEmptyMessage(-2);
						}
					} else {
						KstDialogUtil.getInstance().removeDialog(PostDemandMode2Activity.this);
						handler.sendEmptyMessage(-1);
					}
					return null;
				}
			});
			Thread paThread = new KstThread(item, handler);
			// The progress dialog is shown before the thread starts, so each branch of getObject
			// can remove it.
			KstDialogUtil.getInstance().showProgressDialog(PostDemandMode2Activity.this, 0,"查询中...");
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Message 1 redraws the list from otokcdata. -1 reports a failed request, -2 a refused lesson
	 * query and -3 a failed delete. Any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					Toast.makeText(PostDemandMode2Activity.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					model1v1PostAdapter.refreshdata(otokcdata);
					break;
				case -2:
					Toast.makeText(PostDemandMode2Activity.this, "获取课程信息失败，请重试！", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(PostDemandMode2Activity.this, "删除失败!", Toast.LENGTH_SHORT).show();
					break;
				default:
				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_btn:
				finish();
			break;
			case R.id.pd2_addclass:
				Intent it = new Intent();
				it.setClass(PostDemandMode2Activity.this,Mode1v1ClassSetting.class);
				// Request code 0 marks a newly added lesson, and onActivityResult appends the
				// returned bean.
				startActivityForResult(it,0);
			break;
			case R.id.set_teachtime:
				startActivity(new Intent(this, SetTeachtimeActivity.class));
				break;
			default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code other than 0 is treated as an edit. onItemClick starts the edit with
		// code 1 and sends the row position back. For example, editing row 2 returns position 2,
		// and the bean replaces index 2. Results other than RESULT_OK change nothing.
		if(requestCode==0){
			switch (resultCode) {
				case RESULT_OK:
					Model1v1ClassSettingBean model1v1ClassSettingBean = (Model1v1ClassSettingBean) data.getSerializableExtra("bean");
					model1v1PostAdapter.addList(model1v1ClassSettingBean);
				break;
			}
		}else {
			switch (resultCode) {
				case RESULT_OK:
					Model1v1ClassSettingBean model1v1ClassSettingBean = (Model1v1ClassSettingBean) data.getSerializableExtra("bean");
					int position = data.getIntExtra("position", -1);
					model1v1PostAdapter.getList().set(position,model1v1ClassSettingBean);
					model1v1PostAdapter.notifyDataSetChanged();
				break;
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Re-reads the adapter's list so that position indexes the rows actually shown, including
		// beans appended or replaced through onActivityResult.
		otokcdata = model1v1PostAdapter.getList();
		final Dialog dialog = new Dialog(PostDemandMode2Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout  = LayoutInflater.from(PostDemandMode2Activity.this).inflate(R.layout.model1v1_dialog, null);
		TextView model1v1_edit = (TextView)layout.findViewById(R.id.model1v1_edit);
		TextView model1v1_delete = (TextView)layout.findViewById(R.id.model1v1_delete);
		dialog.setContentView(layout);
		dialog.show();
		model1v1_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TaskItem item = new TaskItem();
					item.setListener(new TaskObjectListener() {
						@Override
						public <T> void update(T obj) {
							// Only Boolean.TRUE removes the row. A null from a failed request
							// leaves the list unchanged.
							if (Boolean.TRUE.equals(obj)) {
								otokcdata.remove(position);
								handler.sendEmptyMessage(1);
							}
						}
						@Override
						public <T> T getObject() {
							HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postDeleteTeacher121Lesson(PostDemandMode2Activity.this), HttpClientUtil.METHOD_POST);
							hcu.addParam("UserId",SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
							hcu.addParam("token",SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
							hcu.addParam("VersionNo", TeacherUtils.getVersionName(PostDemandMode2Activity.this));
							// Data carries the id of the tapped row's lesson, using the position
							// captured when the dialog opened.
							hcu.addParam("Data",String.valueOf(otokcdata.get(position).getId()));
							X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
							if (x2HttpResultVo.getStatus() == 1) {
								try {
									JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
									if(jsonObject.getString("result_code").equals("1")){
										// The local row is removed, in update, only after the server
										// confirms with result_code "1". Message 1 then redraws the list.
										return (T) Boolean.TRUE;
									}else{
										// A result_code other than "1" and a body that fails to
										// parse both post -3, so the user sees the same
										// delete-failure toast either way.
										handler.sendEmptyMessage(-3);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-3);
								}

							} else {
								handler.sendEmptyMessage(-1);
							}
							return null;
						}
					});
					Thread paThread = new KstThread(item, handler);
					paThread.start();
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
				}
				// The dialog closes as soon as the request thread starts, without waiting for the
				// server's answer. No progress dialog is shown for a delete.
				dialog.dismiss();
			}
		});

		model1v1_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PostDemandMode2Activity.this,Mode1v1ClassSetting.class);
				// Each field goes into its own extra so the settings screen can prefill its form.
				// The three prices pass through doubleTrans, and position lets onActivityResult
				// put the edited bean back into the same row.
				it.putExtra("id",otokcdata.get(position).getId());
				it.putExtra("LessonTitle",otokcdata.get(position).getLessonTitle());
				it.putExtra("GradeName",otokcdata.get(position).getGradeName());
				it.putExtra("SubjectName",otokcdata.get(position).getSubjectName());
				it.putExtra("Description",otokcdata.get(position).getDescription());
				it.putExtra("ClassAddress",otokcdata.get(position).getClassAddress());
				it.putExtra("PriceOfTeacherDropIn",doubleTrans(otokcdata.get(position).getPriceOfTeacherDropIn()));
				it.putExtra("PriceOfStudentDropIn",doubleTrans(otokcdata.get(position).getPriceOfStudentDropIn()));
				it.putExtra("PriceOfNegotiate",doubleTrans(otokcdata.get(position).getPriceOfNegotiate()));
				it.putExtra("position",position);
				startActivityForResult(it,1);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Formats a price without a trailing ".0" when it is a whole number. 120.0 rounds to 120, the
	 * difference is 0, and "120" is returned. 99.5 rounds to 100, the difference is not 0, and
	 * String.valueOf gives "99.5".
	 */
	public static String doubleTrans(double num){
		if(Math.round(num)-num == 0){
			return String.valueOf((long)num);
		}
		return String.valueOf(num);
	}
}
