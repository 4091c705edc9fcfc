/*
 * Shows one image full screen from the path in the "Photo_path" extra and closes when it is
 * tapped, loading "http" paths as URLs and anything else as a local file.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.AppManager;
import com.melmevia.util.General;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 查看大图页面
 */
public class LookLargerImgActivity extends BaseActivity{
	private ImageView lli_img;
	private String Photo_path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_larger_img);
		AppManager.getAppManager().addActivity(this);
		init();
	}
	
	/**
	 * 初始化 findviewbyid
	 * 
	 */
	private void init() {
		Photo_path =getIntent().getStringExtra("Photo_path");
		lli_img =(ImageView) findViewById(R.id.lli_img);
		if(Photo_path.startsWith("http")){
			ImageLoader.getInstance().displayImage(Photo_path, lli_img,General.optionsetting());
		}else{
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(Photo_path), lli_img , General.optionsetting());
		}
		
		// Tapping the image is the only action on this screen, and it closes the viewer.
		lli_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


}
