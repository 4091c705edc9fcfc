/*
 * Hosts the student order list fragment under a title bar. On return, it reloads the list if
 * another screen has raised the static flag isOrderDetailStu. The flag is cleared in onCreate and
 * before each reload, so each raise causes at most one reload.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentMyorderAll;
import com.melmevia.util.AppManager;
import com.tendcloud.tenddata.TCAgent;

/**
 * 学生 我的订单: 标题栏加 FragmentMyorderAll 的订单列表.
 */
public class MyCourseSTUListActivity extends BaseActivity {

	/** 订单状态变了(详情页、评价、支付之后)置 true, 回到本页时重新加载列表. */
	public static boolean isOrderDetailStu;

	/**
	 * Kept so that onResume can ask this same instance to reload.
	 */
	private FragmentMyorderAll fragmentMyorderAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_mycourse_stu, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		AppManager.getAppManager().addActivity(this);

		Button left_btn = (Button) findViewById(R.id.left_btn);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的订单");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 新建的页面由 Fragment 首次加载列表, 不必再按标志刷新
		isOrderDetailStu = false;
		fragmentMyorderAll = new FragmentMyorderAll();
		getSupportFragmentManager().beginTransaction().add(R.id.mycourse_container, fragmentMyorderAll).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause in onPause.
		TCAgent.onResume(this);
		if (isOrderDetailStu) {
			isOrderDetailStu = false;
			fragmentMyorderAll.getMyOrderStuList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
