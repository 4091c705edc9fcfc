/*
 * Role-selection screen: tapping either image stores a role code under "CurrRole" (1 for teacher,
 * 2 for student), records that a choice was made, opens ActivityMain and closes itself. The
 * isclick flag is shared by the click listener and jump, so a second tap cannot store a role again
 * or launch a second screen.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.widget.MyImageView;
import com.tendcloud.tenddata.TCAgent;

public class ChooseActivityN extends BaseActivity {

	MyImageView student;
	MyImageView teacher;
	/**
	 * Starts true and is set to false for good on the first tap, since the activity then finishes.
	 */
	private boolean isclick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Written before the layout is set, so merely reaching this screen marks the start guide
		// as seen.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("firstComeStartGuide", false).commit();

		setContentView(R.layout.x2_chooicerole_view);
		student = (MyImageView) findViewById(R.id.student);
		teacher = (MyImageView) findViewById(R.id.teacher);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isclick) {
					return;
				}
				switch (v.getId()) {
				case R.id.teacher:
					PreferenceManager.getDefaultSharedPreferences(ChooseActivityN.this).edit().putInt("CurrRole", 1).commit();
					break;
				case R.id.student:
					PreferenceManager.getDefaultSharedPreferences(ChooseActivityN.this).edit().putInt("CurrRole", 2).commit();
					break;
				}

				// Called for either image, after its role code has been committed.
				jump();
			}
		};

		student.setOnClickListener(clickListener);
		teacher.setOnClickListener(clickListener);

		MainApplication.getInstance().addActivity(this);
	}

	private void jump() {

		// Only the first tap navigates; later taps on either image are ignored.
		if (isclick) {
			isclick = false;
			goMainActivity();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	public void goMainActivity() {
		Intent intent = new Intent();

		intent.setPackage(getPackageName());
		intent.setClass(this, ActivityMain.class);

		startActivity(intent);

		// Written after startActivity; commit blocks until the preference is saved, so the flag is
		// stored before this activity closes.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("hasChoose", true).commit();

		finish();
	}
}
