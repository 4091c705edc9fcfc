/*
 * Shows a three-page introductory ViewPager. Only the image on the third page reacts to taps,
 * sending the user to login when no UserId is stored and to the main screen otherwise, then
 * closing the guide.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melmevia.adapter.GuidePagesViewPagerAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager vp;
	private GuidePagesViewPagerAdapter vpAdapter;
	private List<View> views;
	private ImageView guide_pages_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_pages);
		views = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View first_page = mInflater.inflate(R.layout.guide_pages_first, null);
		View second_page = mInflater.inflate(R.layout.guide_pages_second, null);
		View third_page = mInflater.inflate(R.layout.guide_pages_third, null);

		views.add(first_page);
		views.add(second_page);
		views.add(third_page);

		// Only the third page's image gets a click listener; the other pages have no action.
		guide_pages_img = (ImageView) third_page.findViewById(R.id.guide_pages_img);
		guide_pages_img.setOnClickListener(this);
		// 初始化Adapter
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new GuidePagesViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_pages_img:
			// A missing key falls back to "", so a first-time user is sent to LoginActivityN.
			if (SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "")
					.equals("")) {
				startActivity(new Intent(GuidePagesActivity.this, LoginActivityN.class));
			} else {
				startActivity(new Intent(GuidePagesActivity.this, ActivityMain.class));
			}
			// Finishing removes the guide from the back stack, so Back does not return to it.
			finish();
			break;
		default:
			break;
		}

	}

}
