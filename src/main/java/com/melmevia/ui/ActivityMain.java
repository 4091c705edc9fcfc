package com.melmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshUnreadMsgEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.frames.FragmentFind;
import com.melmevia.frames.FragmentHomeSTU;
import com.melmevia.frames.FragmentMessageSTU;
import com.melmevia.frames.FragmentMoreSTU;
import com.melmevia.service.PollingSystemMsgService;
import com.melmevia.util.AppManager;
import com.melmevia.util.LogUtil;
import com.melmevia.util.PollingMessageUtils;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UpdateManager;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.Subscriber;

public class ActivityMain extends BaseActivity implements View.OnClickListener { 
	/**
	 * These badge views are static, and each time initView runs they are replaced with views from
	 * the newest layout.
	 */
	public static TextView bottom_text_count_tip3; 
	public static TextView findnews_num;
	private final String TAG = ActivityMain.class.getSimpleName();
	private Context context;
	private InputMethodManager inputMgr = null;
	private Object clickObject = new Object();
	private String returnFlag = "";
	private long lastBackTime = 0;
	private long currentBackTime = 0;
	boolean isCheckUpdate = false;

	/**
	 * Bound to the main looper, so delayed runnables posted here run on the UI thread. No messages
	 * are handled.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made again by setTabSelection, so saved ones are not restored.
		super.onCreate(null);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View vi = getLayoutInflater().inflate(R.layout.iteacher_activity_main,
				null, false);
		setContentView(vi);		
		// The stored phone number, or "" if none is stored, becomes the analytics profile id.
		MobclickAgent.onProfileSignIn(SharedPreferencesUtils.getInstance().getStringValByKey("phone",""));
		context = this;
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(this);
		inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		PollingMessageUtils.startPollingService(ActivityMain.this, 20,
				PollingSystemMsgService.class,
				"com.melmevia.service.PollingSystemMsgService");
	    // Check for updates after a one-second delay
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkVersion();
			}
		}, 1000);
		
		// initView must run before initData, because initData attaches listeners to the views
		// found here and would otherwise hit null fields.
		initView(vi);
		initData(); 
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Home is opened last, after the views and listeners exist.
		setTabSelection(0);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Each analytics onResume call is paired with the matching onPause call below.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }
	 
	@Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void checkVersion(){
		// The flag limits the update check to one run per activity instance.
		if(!isCheckUpdate){
			UpdateManager.getUpdateManager().checkAppUpdate(context, true, false);
			isCheckUpdate = true;
		}
	}

	private LinearLayout layout_bottom_groups1, layout_bottom_groups2, layout_bottom_groups3,
			layout_bottom_groups4;
	private TextView textview_layout_bottom_groups1,
			textview_layout_bottom_groups2, textview_layout_bottom_groups3,
			textview_layout_bottom_groups4;
	private ImageView image_layout_bottom_groups1,
			image_layout_bottom_groups2, image_layout_bottom_groups3,
			image_layout_bottom_groups4;
	private ImageButton imagebtn_add;
	
	public void initView(View view){		
		layout_bottom_groups1 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_groups1);
		layout_bottom_groups2 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_groups2);
		layout_bottom_groups3 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_groups3);
		layout_bottom_groups4 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_groups4); 
		
		image_layout_bottom_groups1 = (ImageView) view
				.findViewById(R.id.image_layout_bottom_groups1);
		image_layout_bottom_groups2 = (ImageView) view
				.findViewById(R.id.image_layout_bottom_groups2);
		image_layout_bottom_groups3 = (ImageView) view
				.findViewById(R.id.image_layout_bottom_groups3);
		image_layout_bottom_groups4 = (ImageView) view
				.findViewById(R.id.image_layout_bottom_groups4);
		
		textview_layout_bottom_groups1 = (TextView) view
				.findViewById(R.id.textview_layout_bottom_groups1);
		textview_layout_bottom_groups2 = (TextView) view
				.findViewById(R.id.textview_layout_bottom_groups2);
		textview_layout_bottom_groups3 = (TextView) view
				.findViewById(R.id.textview_layout_bottom_groups3); 
		
		textview_layout_bottom_groups4 = (TextView) view
				.findViewById(R.id.textview_layout_bottom_groups4); 
		imagebtn_add = (ImageButton) view.findViewById(R.id.imagebtn_add);
		bottom_text_count_tip3=(TextView)view
				.findViewById(R.id.bottom_text_count_tip3);
		findnews_num=(TextView) view
				.findViewById(R.id.findnews_num);
	}

	public void initData() {
		layout_bottom_groups1.setOnClickListener(this);
		layout_bottom_groups2.setOnClickListener(this);
		layout_bottom_groups3.setOnClickListener(this);
		layout_bottom_groups4.setOnClickListener(this);
		imagebtn_add.setOnClickListener(this);
		// Both badges start hidden, and setTabHeaderVisibility then shows them only when a stored
		// count calls for it.
		bottom_text_count_tip3.setVisibility(View.INVISIBLE);
		findnews_num.setVisibility(View.INVISIBLE);
		setTabHeaderVisibility();
	}

	@Override
	public void onClick(View vi) {
		// All tab switches go through this one lock, so the restyling and the fragment transaction
		// for one click finish before another click starts.
		synchronized (clickObject) {
			switch (vi.getId()) {
			// Each tab case restyles all four tabs. The selected tab gets a white background, its
			// "_f" or "_blue" icon and the x2$__22c1e3 text colour, and the others get the
			// reverse. Change all cases together.
			case R.id.layout_bottom_groups1:
				layout_bottom_groups1.setBackgroundResource(R.color.white);
				layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

				image_layout_bottom_groups1
						.setBackgroundResource(R.drawable.btn_home_home_f);
				image_layout_bottom_groups2
						.setBackgroundResource(R.drawable.find);
				image_layout_bottom_groups3
						.setBackgroundResource(R.drawable.btn_home_msg);
				image_layout_bottom_groups4
						.setBackgroundResource(R.drawable.btn_home_me);

				textview_layout_bottom_groups1
						.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
				textview_layout_bottom_groups2
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups3
						.setTextColor(getResources().getColor(R.color.white));
				
				textview_layout_bottom_groups4
						.setTextColor(getResources().getColor(R.color.white));
				
				setTabSelection(0);
				break;
			case R.id.layout_bottom_groups2:
				layout_bottom_groups1
						.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups2.setBackgroundResource(R.color.white);
				layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

				image_layout_bottom_groups1
						.setBackgroundResource(R.drawable.btn_home_home);
				image_layout_bottom_groups2
						.setBackgroundResource(R.drawable.find_blue);
				image_layout_bottom_groups3
						.setBackgroundResource(R.drawable.btn_home_msg);
				image_layout_bottom_groups4
						.setBackgroundResource(R.drawable.btn_home_me);
				

				textview_layout_bottom_groups1
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups2
						.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
				textview_layout_bottom_groups3
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups4
						.setTextColor(getResources().getColor(R.color.white));
				
				// Opening Find hides its badge, but the stored NewsCount is left unchanged.
				findnews_num.setVisibility(View.INVISIBLE);
				
				setTabSelection(1);
				break;
			case R.id.layout_bottom_groups3:
				// The Messages and More tabs need a non-empty stored UserId. Without one, the user
				// is sent to login and the method returns early, so the current tab stays selected
				// and the keyboard is not hidden.
				if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
						.getStringValByKey("UserId", ""))) {
					ToastUtil.getInstance()
							.makeText(ActivityMain.this, "请先登录", Toast.LENGTH_SHORT)
							.show();
					startActivity(new Intent(this, LoginActivityN.class));
					return;
				}
				layout_bottom_groups1
						.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups3.setBackgroundResource(R.color.white);
				layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

				image_layout_bottom_groups1
						.setBackgroundResource(R.drawable.btn_home_home);
				image_layout_bottom_groups2
						.setBackgroundResource(R.drawable.find);
				image_layout_bottom_groups3
						.setBackgroundResource(R.drawable.btn_home_msg_f);
				image_layout_bottom_groups4
						.setBackgroundResource(R.drawable.btn_home_me);

				textview_layout_bottom_groups1
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups2
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups3
						.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
				
				textview_layout_bottom_groups4
						.setTextColor(getResources().getColor(R.color.white));
				
				setTabSelection(2);
				break;
			case R.id.layout_bottom_groups4:
				if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance()
						.getStringValByKey("UserId", ""))) {
					ToastUtil.getInstance()
							.makeText(ActivityMain.this, "请先登录", Toast.LENGTH_SHORT)
							.show();
					startActivity(new Intent(this, LoginActivityN.class));
					return;
				}
				layout_bottom_groups1
						.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups4.setBackgroundResource(R.color.white);

				image_layout_bottom_groups1
						.setBackgroundResource(R.drawable.btn_home_home);
				image_layout_bottom_groups2
						.setBackgroundResource(R.drawable.find);
				image_layout_bottom_groups3
						.setBackgroundResource(R.drawable.btn_home_msg);
				image_layout_bottom_groups4
						.setBackgroundResource(R.drawable.btn_home_me_f);

				textview_layout_bottom_groups1
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups2
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups3
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups4
						.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
				
				setTabSelection(3);
				break;
			case R.id.imagebtn_add:
				startActivity(new Intent(this, PostDemandSTUActivityN.class));
				break;

			default:
				break;
			}
			// Runs after every handled click except the login redirects, which return earlier.
			hideKeyBoard(getWindow().getDecorView());
		}
	}
	
	// 双击退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 重写返回键事件
			currentBackTime = System.currentTimeMillis();
			// lastBackTime starts at 0, so the first Back press always shows the hint. For
			// example, presses at 10000 ms and 11500 ms differ by 1500, which is at most 2000, so
			// the app exits. A second press at 12500 ms differs by 2500, so the hint shows again
			// and the window restarts from 12500.
			if (currentBackTime - lastBackTime > 2000) {// 如果 >
														// 2秒,重新设置初始时间值
				ToastUtil.getInstance()
						.makeText(ActivityMain.this, "再按一次返回键退出",
								Toast.LENGTH_SHORT).show();
				// 设置当前时间
				lastBackTime = currentBackTime;
			} else {
				// Every activity tracked by AppManager is finished before this one, so a second
				// Back press leaves the whole app and not just this screen.
				AppManager.getAppManager().finishAllActivity();
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void hideKeyBoard(View vi) {
		// Only asks the input method to hide when it reports itself active.
		if (inputMgr != null && inputMgr.isActive()) {
			inputMgr.hideSoftInputFromWindow(vi.getApplicationWindowToken(),
					0);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("onActivityResult");
    }
	
	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		returnFlag = intent.getStringExtra("returnFlag");
		// Only the values "2", "3" and "4" pick a tab here: "2" selects Find, "3" Messages and "4"
		// More. Null, empty, "1" or any other value falls back to Home. Each branch must apply the
		// same styling as the matching case in onClick, or a tab reached through a new intent will
		// look different from one reached by a tap.
		if (returnFlag != null && !"".equals(returnFlag) &&  !"1".equals(returnFlag)) {
			if (returnFlag != null && "2".equals(returnFlag)){
				layout_bottom_groups1
				.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups2.setBackgroundResource(R.color.white);
		layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

		image_layout_bottom_groups1
				.setBackgroundResource(R.drawable.btn_home_home);
		image_layout_bottom_groups2
				.setBackgroundResource(R.drawable.find_blue);
		image_layout_bottom_groups3
				.setBackgroundResource(R.drawable.btn_home_msg);
		image_layout_bottom_groups4
				.setBackgroundResource(R.drawable.btn_home_me);

		textview_layout_bottom_groups1
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups2
				.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
		textview_layout_bottom_groups3
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups4
				.setTextColor(getResources().getColor(R.color.white));
		findnews_num.setVisibility(View.INVISIBLE);
		setTabSelection(1);
			}else if (returnFlag != null && "3".equals(returnFlag)){
				layout_bottom_groups1
				.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups3.setBackgroundResource(R.color.white);
		layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

		image_layout_bottom_groups1
				.setBackgroundResource(R.drawable.btn_home_home);
		image_layout_bottom_groups2
				.setBackgroundResource(R.drawable.find);
		image_layout_bottom_groups3
				.setBackgroundResource(R.drawable.btn_home_msg_f);
		image_layout_bottom_groups4
				.setBackgroundResource(R.drawable.btn_home_me);

		textview_layout_bottom_groups1
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups2
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups3
				.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
		
		textview_layout_bottom_groups4
				.setTextColor(getResources().getColor(R.color.white));
		setTabSelection(2);
			}else if (returnFlag != null && "4".equals(returnFlag)){
				layout_bottom_groups1
				.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
		layout_bottom_groups4.setBackgroundResource(R.color.white);

		image_layout_bottom_groups1
				.setBackgroundResource(R.drawable.btn_home_home);
		image_layout_bottom_groups2
				.setBackgroundResource(R.drawable.find);
		image_layout_bottom_groups3
				.setBackgroundResource(R.drawable.btn_home_msg);
		image_layout_bottom_groups4
				.setBackgroundResource(R.drawable.btn_home_me_f);

		textview_layout_bottom_groups1
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups2
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups3
				.setTextColor(getResources().getColor(R.color.white));
		textview_layout_bottom_groups4
				.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
		setTabSelection(3);
			}else{
				layout_bottom_groups1.setBackgroundResource(R.color.white);
				layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
				layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

				image_layout_bottom_groups1
						.setBackgroundResource(R.drawable.btn_home_home_f);
				image_layout_bottom_groups2
						.setBackgroundResource(R.drawable.find);
				image_layout_bottom_groups3
						.setBackgroundResource(R.drawable.btn_home_msg);
				image_layout_bottom_groups4
						.setBackgroundResource(R.drawable.btn_home_me);

				textview_layout_bottom_groups1
						.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
				textview_layout_bottom_groups2
						.setTextColor(getResources().getColor(R.color.white));
				textview_layout_bottom_groups3
						.setTextColor(getResources().getColor(R.color.white));
				
				textview_layout_bottom_groups4
						.setTextColor(getResources().getColor(R.color.white));
				setTabSelection(0);
			}
		} else {
			layout_bottom_groups1.setBackgroundResource(R.color.white);
			layout_bottom_groups2.setBackgroundResource(R.color.x2$__22c1e3);
			layout_bottom_groups3.setBackgroundResource(R.color.x2$__22c1e3);
			layout_bottom_groups4.setBackgroundResource(R.color.x2$__22c1e3);

			image_layout_bottom_groups1
					.setBackgroundResource(R.drawable.btn_home_home_f);
			image_layout_bottom_groups2
					.setBackgroundResource(R.drawable.find);
			image_layout_bottom_groups3
					.setBackgroundResource(R.drawable.btn_home_msg);
			image_layout_bottom_groups4
					.setBackgroundResource(R.drawable.btn_home_me);

			textview_layout_bottom_groups1
					.setTextColor(getResources().getColor(R.color.x2$__22c1e3));
			textview_layout_bottom_groups2
					.setTextColor(getResources().getColor(R.color.white));
			textview_layout_bottom_groups3
					.setTextColor(getResources().getColor(R.color.white));
			
			textview_layout_bottom_groups4
					.setTextColor(getResources().getColor(R.color.white));
			setTabSelection(0);
		}
	}
	@Override
	public void finish() {
		// The keyboard is hidden while the window still exists, before super.finish().
		hideKeyBoard(getWindow().getDecorView());
		// Clear pending handler callbacks and messages shortly after finishing.
		if(mHandler != null){
			// This runnable runs on mHandler 500 ms after finish and clears anything still queued
			// on it. If finish comes within the first second, that includes the delayed
			// checkVersion posted in onCreate.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					mHandler.removeCallbacksAndMessages(null);					
				}
			}, 500);
		}
		super.finish();
	}
	
	// Switches between the four tabs: hides every Fragment and shows (or
	// creates and adds) the one for the given index.
	private void setTabSelection(int index) {
		FragmentManager fm = getSupportFragmentManager();
		// Open a transaction.
		FragmentTransaction ft = fm.beginTransaction();
		// The hide() hide the Fragments that don't need to be displayed.
		hideFragments(ft);
		// Fragments are created on first use and then kept, so switching tabs only shows or hides
		// them. Because every existing fragment was hidden above, exactly one is visible
		// afterwards. An index outside 0 to 3 leaves them all hidden.
		switch (index) {
		// Home tab.
		case 0:
			if (fragmentHome == null) {
				fragmentHome = new FragmentHomeSTU();
				ft.add(R.id.fragment_container, fragmentHome);
			} else {
				// ft.show() Shows given Fragment.
				ft.show(fragmentHome);
			}
			break;
		// Find tab.
		case 1:
			if (fragmentFind == null) {
				fragmentFind = new FragmentFind();
				ft.add(R.id.fragment_container, fragmentFind);
			} else {
				ft.show(fragmentFind);
			}
			break;
		// Message tab.
		case 2:
			if (fragmentMessageSTU == null) {
				fragmentMessageSTU = new FragmentMessageSTU();
				ft.add(R.id.fragment_container, fragmentMessageSTU);
			} else {
				ft.show(fragmentMessageSTU);
			}
			break;

		case 3:
			// More tab.
			if (fragmentMoreSTU == null) {
				fragmentMoreSTU = new FragmentMoreSTU();
				ft.add(R.id.fragment_container, fragmentMoreSTU);
			} else {
				ft.show(fragmentMoreSTU);
			}
			break;
		}
		// ft.commit(): Schedules a commit of this transaction. The
		// commit does
		// not happen immediately; it will be scheduled as work on the main
		// thread
		// to be done the next time that thread is ready.
		ft.commit();
	}

	// The message tab and the polling service post this after storing unreadsysmsgcount.
	@Subscriber(tag = "RefreshUnreadMsgEvent")
	public void onRefreshUnreadMsg(RefreshUnreadMsgEvent event) {
		setTabHeaderVisibility();
	}

	// Shows the unread counts on the message and find tab badges.
	private void setTabHeaderVisibility() {
		int  unreadcount = SharedPreferencesUtils.getInstance().getIntValByKey("unreadsysmsgcount", 0);
		int  NewsCount= SharedPreferencesUtils.getInstance().getIntValByKey("NewsCount", 0);  
		// Counts from 1 to 99 are shown as digits, and 100 or more is shown as "...". Zero or a
		// negative count hides the badge. For example, 7 shows "7" and 150 shows "...".
		if (unreadcount > 0 && unreadcount < 100) {
			bottom_text_count_tip3.setText(String.valueOf(unreadcount));
			bottom_text_count_tip3.setVisibility(View.VISIBLE);	 
		}else if (unreadcount > 99){				
				bottom_text_count_tip3.setText("...");
				bottom_text_count_tip3.setVisibility(View.VISIBLE);
		} 
		else{
			bottom_text_count_tip3.setVisibility(View.INVISIBLE);
		}
		 // The Find badge follows the same rule as the message badge: 1 to 99 as digits, 100 or
		 // more as "...", and otherwise hidden.
		 if (NewsCount > 0 && NewsCount < 100) {
				findnews_num.setText(String.valueOf(NewsCount));
				findnews_num.setVisibility(View.VISIBLE);	 
			}else if (NewsCount > 99){				
				findnews_num.setText("...");
				findnews_num.setVisibility(View.VISIBLE);
			} 
			else{
				findnews_num.setVisibility(View.INVISIBLE);
			}
	}
	// Home tab's Fragment
	private FragmentHomeSTU fragmentHome;
	// Find tab's Fragment
	private FragmentFind fragmentFind;
	// Message tab's Fragment
	private FragmentMessageSTU fragmentMessageSTU;
	// More tab's Fragment
	private FragmentMoreSTU fragmentMoreSTU;

	// Hide all Fragments.
	private void hideFragments(FragmentTransaction ft) {
		// A tab that has never been opened has a null fragment and is skipped.
		if (fragmentHome != null) {
			ft.hide(fragmentHome);
		}
		if (fragmentFind != null) {
			ft.hide(fragmentFind);
		}
		if (fragmentMessageSTU != null) {
			ft.hide(fragmentMessageSTU);
		}
		if (fragmentMoreSTU != null) {
			ft.hide(fragmentMoreSTU);
		}
	}
	
}
