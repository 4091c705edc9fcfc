/*
 * Shows a pager of album photos starting at a given index and lets the user delete the photo on
 * screen through a server call. imgList and photoidlist are kept index-aligned: pager position i
 * maps to image i and photo id i, and a successful delete removes index i from both.
 * setResultLists republishes both lists after every change, so however the screen closes, the
 * caller gets the current state. Deleting the last remaining photo closes the screen.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.General;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rengwuxian.materialdialog.MaterialDialog;

import java.util.ArrayList;

/**
 * Pages through the album from "currentItem" and deletes the shown photo. Its result, code 1003,
 * always holds the lists as they are now ("imgList" and "photoidlist", index-aligned).
 */
public class LookPhotoDetailsActivity extends BaseActivity {

	/**
	 * This is a result code, not a request code. It is package-visible so the activity that opened
	 * this screen can compare against it.
	 */
	static final int RESULT_PHOTOS = 1003;

	private TextView tv_title;
	private ViewPager vp_photos;
	private PagerAdapter adapter;
	private ArrayList<String> imgList;
	private ArrayList<Long> photoidlist;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_photo_details);
		// Copies, so that the caller's lists change only through the result.
		imgList = new ArrayList<String>(getIntent().getStringArrayListExtra("imgList"));
		photoidlist = new ArrayList<Long>((ArrayList<Long>) getIntent().getSerializableExtra("photoidlist"));

		tv_title = (TextView) findViewById(R.id.tv_title);
		vp_photos = (ViewPager) findViewById(R.id.vp_photos);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(LookPhotoDetailsActivity.this);
				String path = imgList.get(position);
				// Values starting with http are loaded as given. Anything else is treated as a
				// local file path and wrapped as a file URI.
				ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : ImageDownloader.Scheme.FILE.wrap(path),
						img, General.optionsetting());
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page.
				// After a removal, the pages that followed shift down instead of showing stale
				// images.
				return POSITION_NONE;
			}
		};
		vp_photos.setAdapter(adapter);
		vp_photos.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshTitle();
			}
		});
		// refreshTitle is also called directly below, so the title is right whether or not this
		// call triggers onPageSelected.
		vp_photos.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
		refreshTitle();
		// The result is set right away, so leaving without deleting anything still returns
		// RESULT_PHOTOS with the unchanged lists.
		setResultLists();
	}

	private void refreshTitle() {
		// The count is shown one-based, so the third of five photos reads 3/5.
		tv_title.setText((vp_photos.getCurrentItem() + 1) + "/" + imgList.size());
	}

	private void setResultLists() {
		Intent data = new Intent();
		data.putStringArrayListExtra("imgList", imgList);
		data.putExtra("photoidlist", photoidlist);
		setResult(RESULT_PHOTOS, data);
	}

	private void showDeleteDialog() {
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setMessage("确定删除这张照片？").setPositiveButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The index is read when the user confirms. deletePhoto keeps it for both the
				// request and the removal.
				deletePhoto(vp_photos.getCurrentItem());
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void deletePhoto(final int position) {
		TaskItem item = new TaskItem();
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T obj) {
				KstDialogUtil.getInstance().removeDialog(LookPhotoDetailsActivity.this);
				BaseVo vo = (BaseVo) obj;
				if (vo != null && "1".equals(vo.getResult_code())) {
					// Both lists drop the same index so they stay aligned. Because position is an
					// int, remove(int) is the index overload here, even on the Long list.
					imgList.remove(position);
					photoidlist.remove(position);
					// The result is updated before the possible finish, so an emptied album
					// reaches the caller as two empty lists.
					setResultLists();
					ToastUtil.getInstance().showToast(LookPhotoDetailsActivity.this, "删除成功");
					if (imgList.isEmpty()) {
						finish();
						return;
					}
					adapter.notifyDataSetChanged();
					refreshTitle();
				} else {
					// A null vo means the HTTP status was not 1. Otherwise the server's code and
					// message are mapped to the text shown to the user.
					ToastUtil.getInstance().showToast(LookPhotoDetailsActivity.this,
							vo == null ? "请求失败" : ResultCodeConstants.getErrorMsgByCode(vo.getResultCodeInt(), vo.getMsg()));
				}
			}

			@Override
			public <T> T getObject() {
				HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postDeletePhoto(LookPhotoDetailsActivity.this), HttpClientUtil.METHOD_POST);
				hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
				hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
				hcu.addParam("versionNo", TeacherUtils.getVersionName(LookPhotoDetailsActivity.this));
				// The photo id is sent as its decimal string in the Data field.
				hcu.addParam("Data", String.valueOf(photoidlist.get(position)));
				X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
				if (x2HttpResultVo.getStatus() != 1) {
					return null;
				}
				return (T) JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
			}
		});
		Thread paThread = new KstThread(item, handler);
		KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在删除...");
		paThread.start();
	}
}
