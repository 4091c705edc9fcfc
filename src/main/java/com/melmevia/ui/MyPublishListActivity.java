/*
 * Lists the teacher's 1V1 lesson settings and opens them for editing or for adding more. getData
 * sends the user id to postQueryTeacher121LessonList. On result code 1 with data, it refills the
 * lessons list in place and notifies the adapter. Tapping a row copies that lesson's fields into
 * extras for Mode1v1ClassSetting, with ispublishEditor set to "1". The right button sets isEditor
 * and opens PostDemandMode2Activity. onResume clears the static isEditor flag before reloading, so
 * each time it is set causes one reload.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.Bean.Model1v1ClassSettingBean;
import com.melmevia.Bean.OneToOneLessonInfo;
import com.melmevia.adapter.OneToOneLessonItemAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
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
 * 发布管理: the teacher's 1V1 lessons. A row opens it for editing, "发布" adds lessons. The list
 * reloads on resume when {@link #isEditor} was set.
 */
public class MyPublishListActivity extends BaseActivity {
	/** Set when a lesson of this list was saved, so the list reloads on resume. */
	public static boolean isEditor;

	/**
	 * The same list is given to the adapter constructor and read by onItemClick. getData refills
	 * it with clear and addAll rather than replacing it.
	 */
	private List<Model1v1ClassSettingBean> lessons = new ArrayList<Model1v1ClassSettingBean>();
	private OneToOneLessonItemAdapter adapter;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_publish_list);
		MainApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title)).setText("发布管理");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before leaving, so the list reloads when this screen resumes,
				// whether or not a lesson was added.
				isEditor = true;
				startActivity(new Intent(MyPublishListActivity.this, PostDemandMode2Activity.class));
			}
		});
		ListView listview = (ListView) findViewById(R.id.listview_publish);
		adapter = new OneToOneLessonItemAdapter(lessons, this);
		listview.setAdapter(adapter);
		listview.setEmptyView(findViewById(R.id.textview_nodata));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes lessons directly, since the list view has no header rows added.
				Model1v1ClassSettingBean bean = lessons.get(position);
				Intent it = new Intent(MyPublishListActivity.this, Mode1v1ClassSetting.class);
				it.putExtra("ispublishEditor", "1");
				it.putExtra("id", bean.getId());
				it.putExtra("LessonTitle", bean.getLessonTitle());
				it.putExtra("GradeName", bean.getGradeName());
				it.putExtra("SubjectName", bean.getSubjectName());
				it.putExtra("Description", bean.getDescription());
				it.putExtra("ClassAddress", bean.getClassAddress());
				// All three prices are formatted with PostDemandMode2Activity.doubleTrans before
				// being put into the extras.
				it.putExtra("PriceOfTeacherDropIn", PostDemandMode2Activity.doubleTrans(bean.getPriceOfTeacherDropIn()));
				it.putExtra("PriceOfStudentDropIn", PostDemandMode2Activity.doubleTrans(bean.getPriceOfStudentDropIn()));
				it.putExtra("PriceOfNegotiate", PostDemandMode2Activity.doubleTrans(bean.getPriceOfNegotiate()));
				startActivity(it);
			}
		});
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the flag is cleared first, there is one reload per set, however often the screen
		// resumes.
		if (isEditor) {
			isEditor = false;
			getData();
		}
	}

	private void getData() {
		try {
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					KstDialogUtil.getInstance().removeDialog(MyPublishListActivity.this);
					OneToOneLessonInfo info = (OneToOneLessonInfo) obj;
					// Any failure, whether a null info, another result code or no data, keeps the
					// old rows and shows a toast.
					if (info != null && info.getResultCodeInt() == 1 && info.getData() != null) {
						lessons.clear();
						lessons.addAll(info.getData());
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.getInstance().showToast(MyPublishListActivity.this, "获取课程信息失败，请重试！");
					}
				}

				@SuppressWarnings("unchecked")
				public <T> T getObject() {
					OneToOneLessonInfo info = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryTeacher121LessonList(MyPublishListActivity.this), HttpClientUtil.METHOD_POST);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("VersionNo", TeacherUtils.getVersionName(MyPublishListActivity.this));
					// Data carries the id of the teacher whose lessons are listed, the same stored
					// UserId.
					hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						info = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), OneToOneLessonInfo.class);
					}
					return (T) info;
				}
			});
			// The dialog is removed at the start of update, whatever the outcome.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "查询中...");
			new KstThread(item, handler).start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
