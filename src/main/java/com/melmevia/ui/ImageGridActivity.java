/*
 * Shows the app's own stored pictures in a grid, lets the user pick up to maxCount of them, and
 * posts the picked files in one multipart request. Two lists hold the picking state: paths has
 * every listed file in sorted order, and selected has the picked paths in the order they were
 * tapped. Each tap edits selected, then refreshTitle and notifyDataSetChanged redraw the count and
 * the frames. upload reads selected, so the files are sent in tap order.
 */
package com.melmevia.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.util.General;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.MyAsyncHttpClient;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Picks up to "maxCount" images from the app's picture folder and uploads them to the album. After
 * an upload it sets MyGalleryActivity.isflag, so the gallery reloads when it comes back.
 */
public class ImageGridActivity extends BaseActivity {

	private TextView tv_title;
	/**
	 * Upper bound on selected.size(). It comes from the intent and is 6 when the extra is absent.
	 */
	private int maxCount;
	private List<String> paths = new ArrayList<String>();
	/**
	 * A subset of paths, in tap order. Both the adapter and upload read it.
	 */
	private List<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid);
		maxCount = getIntent().getIntExtra("maxCount", 6);
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});

		// Pictures the app keeps in its own external folder (camera shots, saved images).
		File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		if (files != null) {
			// Sorting by path gives the grid a stable order. Lower-casing the name lets IMG.JPG
			// match, and files with other extensions, such as .gif or .webp, are skipped.
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toLowerCase(Locale.ROOT);
				if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
					paths.add(f.getPath());
				}
			}
		}
		// The empty label is set only once, because paths does not change after onCreate.
		findViewById(R.id.tv_empty).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);

		GridView gv_images = (GridView) findViewById(R.id.gv_images);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_release_gridview, parent, false);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.item_release_gridview_img);
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(paths.get(position)), img, General.optionsetting());
				// A picked image gets a coloured frame.
				boolean picked = selected.contains(paths.get(position));
				// Padding and colour are set in both branches because convertView may be a
				// recycled cell that still shows another item's frame.
				int pad = picked ? TeacherUtils.dip2px(ImageGridActivity.this, 4) : 0;
				img.setPadding(pad, pad, pad, pad);
				img.setBackgroundColor(picked ? getResources().getColor(R.color.x2$__22c1e3) : Color.TRANSPARENT);
				return convertView;
			}
		};
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Deselecting is always allowed, even at the limit. With maxCount 6 and six
				// already picked, tapping a seventh only shows the toast, and the early return
				// skips the redraw because nothing changed.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					ToastUtil.getInstance().showToast(ImageGridActivity.this, "最多只能选择" + maxCount + "张");
					return;
				} else {
					selected.add(path);
				}
				refreshTitle();
				adapter.notifyDataSetChanged();
			}
		});
		refreshTitle();
	}

	private void refreshTitle() {
		tv_title.setText("选择图片(" + selected.size() + "/" + maxCount + ")");
	}

	private void upload() {
		if (selected.isEmpty()) {
			ToastUtil.getInstance().showToast(this, "请选择图片");
			return;
		}
		RequestParams params = new RequestParams();
		try {
			// Fields are numbered by position in selected, so three picks become photo0, photo1
			// and photo2. A file that has been deleted since it was listed throws here, and the
			// upload stops before any request is sent.
			for (int i = 0; i < selected.size(); i++) {
				params.put("photo" + i, new File(selected.get(i)));
			}
		} catch (FileNotFoundException e) {
			ToastUtil.getInstance().showToast(this, "文件不存在");
			return;
		}
		// Missing credentials are sent here as empty strings.
		params.put("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
		params.put("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", ""));
		MyAsyncHttpClient myAsyncHttpClient = MyAsyncHttpClient.getInstance();
		myAsyncHttpClient.init(this);
		myAsyncHttpClient.post(this, UrlUtil.postPhotoAlbum(this), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				KstDialogUtil.getInstance().removeDialog(ImageGridActivity.this);
				ToastUtil.getInstance().showToast(ImageGridActivity.this, "上传成功");
				MyGalleryActivity.isflag = true;
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				KstDialogUtil.getInstance().removeDialog(ImageGridActivity.this);
				String msg = null;
				try {
					// A null responseBody, or a body that does not parse as a BaseVo, throws into
					// the catch and leaves msg null. A parsed object whose msg is null gives the
					// same plain failure text.
					msg = JsonUtils.getGson().fromJson(new String(responseBody, "UTF-8"), BaseVo.class).getMsg();
				} catch (Exception e) {
					// no readable answer: the plain text below
				}
				ToastUtil.getInstance().showToast(ImageGridActivity.this, msg == null ? "上传失败" : "上传失败：" + msg);
			}
		});
		// The progress dialog is shown after post() is called, and each of the two callbacks
		// removes it.
		KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在上传图片,请稍等...");
	}
}
