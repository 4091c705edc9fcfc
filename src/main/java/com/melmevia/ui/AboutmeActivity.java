/*
 * Shows the app name from resources and a "当前版本：V" line built from the version name, with a back
 * button that closes the screen.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.TeacherUtils;

/**
 * 关于我们: the app's name and version.
 */
public class AboutmeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme);

		Button left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_appname)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.tv_version)).setText("当前版本：V" + TeacherUtils.getVersionName(this));
	}
}
