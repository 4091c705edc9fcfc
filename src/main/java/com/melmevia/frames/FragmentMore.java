/*
 * Builds the teacher's personal-centre tab: a header showing name, signature, number of students
 * taught, a star badge and an avatar; a table of eight navigation rows; and a logout button. When
 * the view is created, the header is first filled from a JSON copy cached in SharedPreferences
 * under a key built from UserId and CurrRole. One second later a TaskItem run on a KstThread posts
 * a fresh request, refreshes that cache and hands the parsed result to the listener's update.
 * Logout asks for confirmation, starts a server logout with credentials captured beforehand,
 * clears the stored login keys, posts FinishActivityMainEvent and opens ChooseActivityN.
 */
package com.melmevia.frames;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.FinishActivityMainEvent;
import com.melmevia.bus.ModifyPersonInfoEvent;
import com.melmevia.bus.ReloginInEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.TeacherInfoVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.AboutmeActivity;
import com.melmevia.ui.ChooseActivityN;
import com.melmevia.ui.EditPersonInfoActivity;
import com.melmevia.ui.ListMyOrderActivity;
import com.melmevia.ui.ListMyWalletActivity;
import com.melmevia.ui.MainApplication;
import com.melmevia.ui.MyPublishListActivity;
import com.melmevia.ui.PersonalAuthActivity;
import com.melmevia.ui.PostSuggestActivity;
import com.melmevia.ui.SetTeachtimeActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.uitableview.UITableView;
import com.melmevia.view.uitableview.ViewItem;
import com.rengwuxian.materialdialog.MaterialDialog;
import com.ta.utdid2.android.utils.StringUtils;

import org.simple.eventbus.Subscriber;

public class FragmentMore extends Fragment {
	private final String TAG = FragmentMore.class.getSimpleName();
	private LayoutInflater mlayoutInflater;

	// 标题
	private TextView title;
	// 返回键
	private Button left_button;
	private TextView tv_Name;
	private TextView tv_Signature;
	private TextView taughtNum;
	private TextView tv_School;
	private TextView tv_gradex;
	private ImageView imagebtn_head;
	private LinearLayout linearLayout_logout;
	private ProgressDialog mProgressDialog;
	private UITableView utv_my_function1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onCreateView, so the subscription covers the whole
		// fragment lifetime, including periods with no view; it is balanced by the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		// initView must run before initData, because initData dereferences every view field that
		// initView assigns; swapping the two calls would throw a NullPointerException.
		initView(view);
		initData();
		LogUtil.e("oncreateview:==============" + this);
		return view;

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * handleMessage is empty, so this instance serves only as the queue for the delayed runnables
	 * below and as the handler given to each KstThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Pairs a blocking fetch (getObject) with a result callback (update) in one TaskItem and hands
	 * it to a KstThread together with handler. It runs once from initData after a one-second
	 * delay, and again whenever a tagged ModifyPersonInfoEvent arrives.
	 */
	private void getTeacherInfo() {
		try {
			TaskItem item = new TaskItem();

			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// Any KstDialogUtil dialog for the activity is removed first, so it is cleared
					// whichever of the three branches below runs.
					KstDialogUtil.getInstance().removeDialog(getActivity());
					TeacherInfoVo tmpTeacherInfoVo = (TeacherInfoVo) obj;
					// Result codes 115 and 116 are checked before the success test and mean the
					// token has expired. For example, code 116 shows the toast and posts
					// ReloginInEvent with the exact tag "TAG_ReloginInEvent", and the header is
					// left untouched.
					if (tmpTeacherInfoVo != null
							&& (tmpTeacherInfoVo.getResultCodeInt() == 115 || tmpTeacherInfoVo.getResultCodeInt() == 116)) {
						ToastUtil.getInstance().showToast(getActivity(), "Token超时错误，请重新登录");
						EventBus.getDefault().post(new ReloginInEvent(), "TAG_ReloginInEvent");// 提示token超时错误
					} else if (tmpTeacherInfoVo != null && tmpTeacherInfoVo.getResult_code().equals("1")) {

						// The success branch assumes getData() is non-null whenever result_code is
						// "1"; every field below is read from it without a check.
						tv_Name.setText(tmpTeacherInfoVo.getData().getName());

						tv_Signature.setText(tmpTeacherInfoVo.getData().getSignature());
						taughtNum.setText("已辅导学生：" + tmpTeacherInfoVo.getData().getTaughtNum());
						// The star level is mapped by TeacherUtils to a background drawable, so
						// the badge is an image rather than text.
						tv_gradex.setBackgroundResource(TeacherUtils.getInstance().getBackgroundDrawableBy(tmpTeacherInfoVo.getData().getLevelStar()));

						String headurl = tmpTeacherInfoVo.getData().getMyPhoto();
						// The avatar shows home_page_user_icon as its default image, and the sex
						// value converted by getSexByStr is also passed to the loader.
						ImageManager2.from(getActivity()).displayImage(imagebtn_head, headurl, R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(tmpTeacherInfoVo.getData().getSex()));
					} else {
						// A null result, which is what getObject returns on a network failure,
						// shows "请求失败". Any other code is turned into text by ResultCodeConstants
						// from the numeric code and the server's msg.
						ToastUtil.getInstance().showToast(getActivity(), (tmpTeacherInfoVo == null ? "请求失败" : ResultCodeConstants.getErrorMsgByCode(tmpTeacherInfoVo.getResultCodeInt(), tmpTeacherInfoVo.getMsg())));
					}
				}

				@Override
				public <T> T getObject() {
					TeacherInfoVo tmpTeacherInfoVo = null;

					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetTeacherInfo(getActivity()), HttpClientUtil.METHOD_POST);
					// A missing UserId or token is sent as "0". The Data parameter carries the
					// UserId a second time.
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
					hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));

					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					// Status 1 means the request succeeded. The raw body is stored under
					// "userData" before parsing, so it is saved even if the JSON does not map to
					// TeacherInfoVo.
					if (x2HttpResultVo.getStatus() == 1) {
						SharedPreferencesUtils.getInstance().setStringValByKey("userData", x2HttpResultVo.getResponseString());
						tmpTeacherInfoVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfoVo.class);
						if (tmpTeacherInfoVo != null) {
							// The cache key joins UserId (default "") and CurrRole (default 1);
							// for example, UserId "42" with role 2 gives "42_2persiondata".
							// initdataFromDb builds the identical key, so the two expressions must
							// be kept in step.
							String key = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "") + "_"
									+ SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 1) + "persiondata";
							SharedPreferencesUtils.getInstance().setStringValByKey(key, x2HttpResultVo.getResponseString());
						}
					} else {
						// On failure tmpTeacherInfoVo stays null, which update reports as "请求失败".
						LogUtil.e("=====请求失败，请检查网络");
					}

					return (T) tmpTeacherInfoVo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();
		} catch (Exception e) {
			// Only the building and starting of the task are covered here; exceptions inside
			// getObject or update are outside this try.
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Fire-and-forget server logout: update is empty, so whatever the request returns is never
	 * acted on.
	 */
	private void loginoutfromservice() {
		try {
			// Read here: the caller clears both right after starting the thread.
			final String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0");
			final String token = SharedPreferencesUtils.getInstance().getStringValByKey("token", "0");
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {

				}

				@Override
				public <T> T getObject() {
					BaseVo vo = null;
					// The request is skipped when userId is empty or "0", the default used when no
					// user is stored; getObject then returns null.
					if (!StringUtils.isEmpty(userId) && !"0".equals(userId)) {
						HttpClientUtil hcu = new HttpClientUtil(UrlUtil.GetPostLogoutURL(getActivity()), HttpClientUtil.METHOD_POST);
						hcu.addParam("UserId", userId);
						hcu.addParam("token", token);
						hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));

						X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
						if (x2HttpResultVo.getStatus() == 1) {
							// The parsed BaseVo becomes the task result, but the empty update
							// discards it.
							vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
						} else {
							LogUtil.e("=====请求失败，请检查网络");
						}
					} else {
						LogUtil.e("用户未登陆");
					}
					return (T) vo;
				}
			});
			Thread paThread = new KstThread(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	private void loginOut() {
		// Called last in the confirm handler, after the credentials are cleared and
		// FinishActivityMainEvent has been posted, and then starts ChooseActivityN from this
		// fragment's activity.
		MainApplication.getInstance().exit(false, true);
		Intent intentx = new Intent(getActivity(), ChooseActivityN.class);
		startActivity(intentx);
	}

	// 提示是否退出对话框
	private void showDialog(String content) {
		final MaterialDialog dialog = new MaterialDialog(getActivity());
		// Order matters in the confirm handler: loginoutfromservice reads UserId and token first,
		// then four keys are reset, including hasChoose set to false. Only after that is the
		// dialog dismissed, the finish event posted and loginOut called.
		dialog.setMessage(content).setPositiveButton(getText(android.R.string.yes).toString(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出
				loginoutfromservice();

				SharedPreferencesUtils.getInstance().setStringValByKey("UserId", "");
				SharedPreferencesUtils.getInstance().setStringValByKey("userData", "");
				SharedPreferencesUtils.getInstance().setStringValByKey("token", "");
				SharedPreferencesUtils.getInstance().setBooleanValByKey("hasChoose", false);

				dialog.dismiss();
				EventBus.getDefault().post(new FinishActivityMainEvent());
				loginOut();
			}
		}).setNegativeButton(getText(android.R.string.no).toString(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消，对话框消失
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void initView(View view) {
		// The inflater is created from the activity and kept in a field, so initData can inflate
		// each table row.
		mlayoutInflater = LayoutInflater.from(getActivity());
		title = (TextView) view.findViewById(R.id.tv_title);
		left_button = (Button) view.findViewById(R.id.left_btn);
		this.tv_Name = (TextView) view.findViewById(R.id.teacher_name);
		this.tv_Signature = (TextView) view.findViewById(R.id.teacher_signature);
		this.tv_gradex = (TextView) view.findViewById(R.id.tv_gradex);
		this.taughtNum = (TextView) view.findViewById(R.id.taughtNum);
		this.imagebtn_head = (ImageView) view.findViewById(R.id.imagebtn_head);
		this.utv_my_function1 = (UITableView) view.findViewById(R.id.utv_my_function1);
		linearLayout_logout = (LinearLayout) view.findViewById(R.id.linearLayout_logout);
	}

	public void initData() {
		title.setText("个人中心");

		// INVISIBLE, rather than GONE, hides the back button while keeping its layout space, so
		// the title stays where the layout puts it.
		left_button.setVisibility(View.INVISIBLE);

		linearLayout_logout.setBackgroundDrawable(TeacherUtils.getInstance().getShapeDrawable(5, 5, 5, 5, getResources().getColor(R.color.x3$__ee3b3f)));

		// Tapping the logout area only opens the confirmation dialog; the actual logout runs from
		// its positive button.
		linearLayout_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = "确定退出？";

				showDialog(msg);

			}
		});

		// The click listener switches on row index, and rows are indexed in the order addViewItem
		// is called below: personal info 0, certification 1, publish 2, teach time 3, orders 4,
		// wallet 5, about 6, feedback 7. Inserting or reordering a row shifts every later case.
		UITableViewClickListener1 listener1 = new UITableViewClickListener1();

		utv_my_function1.setClickListener(listener1);
		// A 55dp row height is converted to pixels for the current screen density.
		utv_my_function1.setItemHeight(TeacherUtils.dip2px(getActivity(), 55));

		// Every row is inflated from x2_setting_item2 with no parent. Its subtitle is
		// right-aligned but never given text, so only the title shows.
		RelativeLayout ryPersonInfo = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView ibuOrderTitleView = (TextView) ryPersonInfo.findViewById(R.id.tv_title);
		TextView tv_personINfotitle = (TextView) ryPersonInfo.findViewById(R.id.tv_subtitle);
		tv_personINfotitle.setGravity(Gravity.RIGHT);
		ibuOrderTitleView.setText("个人资料");
		ibuOrderTitleView.setTextColor(getResources().getColor(R.color.x2$__000000));

		ViewItem viewItemPerson = new ViewItem(ryPersonInfo);
		utv_my_function1.addViewItem(viewItemPerson);

		RelativeLayout ryMycert = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_certtitle = (TextView) ryMycert.findViewById(R.id.tv_title);
		TextView tv_subtitile = (TextView) ryMycert.findViewById(R.id.tv_subtitle);
		tv_subtitile.setGravity(Gravity.RIGHT);
		tv_certtitle.setText("我的认证");
		tv_certtitle.setTextColor(getResources().getColor(R.color.x2$__000000));

		ViewItem viewItemCert = new ViewItem(ryMycert);
		utv_my_function1.addViewItem(viewItemCert);

		RelativeLayout ryPublish = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_publishtitle = (TextView) ryPublish.findViewById(R.id.tv_title);
		TextView tv_subpublishtitile = (TextView) ryPublish.findViewById(R.id.tv_subtitle);
		tv_subpublishtitile.setGravity(Gravity.RIGHT);
		tv_publishtitle.setText(getString(R.string.public_manage));
		tv_publishtitle.setTextColor(getResources().getColor(R.color.x2$__000000));

		ViewItem viewItemPublish = new ViewItem(ryPublish);
		utv_my_function1.addViewItem(viewItemPublish);

		// 我的授课时间
		RelativeLayout rySetTeachtime = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_setteachtimetitle = (TextView) rySetTeachtime.findViewById(R.id.tv_title);
		TextView tv_subsetteachtimetitile = (TextView) rySetTeachtime.findViewById(R.id.tv_subtitle);
		tv_subsetteachtimetitile.setGravity(Gravity.RIGHT);
		tv_setteachtimetitle.setText("1对1可授课时间管理");
		tv_setteachtimetitle.setTextColor(getResources().getColor(R.color.x2$__000000));

		ViewItem viewItemSetTeachtime = new ViewItem(rySetTeachtime);
		utv_my_function1.addViewItem(viewItemSetTeachtime);

		RelativeLayout ryMyOrder = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_myordertitle = (TextView) ryMyOrder.findViewById(R.id.tv_title);
		TextView tv_submyordertitle = (TextView) ryMyOrder.findViewById(R.id.tv_subtitle);
		tv_submyordertitle.setGravity(Gravity.RIGHT);
		tv_myordertitle.setText("我的订单");
		tv_myordertitle.setTextColor(getResources().getColor(R.color.x2$__000000));

		ViewItem viewItemMyorder = new ViewItem(ryMyOrder);
		utv_my_function1.addViewItem(viewItemMyorder);

		RelativeLayout ryMyWallet = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_mywallettitle = (TextView) ryMyWallet.findViewById(R.id.tv_title);
		TextView tv_submywallettitle = (TextView) ryMyWallet.findViewById(R.id.tv_subtitle);
		tv_submywallettitle.setGravity(Gravity.RIGHT);
		tv_mywallettitle.setText("我的钱包");
		tv_mywallettitle.setTextColor(getResources().getColor(R.color.x2$__000000));

		ViewItem viewItemMyWallet = new ViewItem(ryMyWallet);
		utv_my_function1.addViewItem(viewItemMyWallet);

		RelativeLayout aboutmelayout = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_aboutme = (TextView) aboutmelayout.findViewById(R.id.tv_title);
		TextView tv_subaboutme = (TextView) aboutmelayout.findViewById(R.id.tv_subtitle);
		tv_subaboutme.setGravity(Gravity.RIGHT);
		tv_aboutme.setText("关于我们");
		tv_aboutme.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemAboutme = new ViewItem(aboutmelayout);
		utv_my_function1.addViewItem(viewItemAboutme);

		RelativeLayout suggestlayout = (RelativeLayout) mlayoutInflater.inflate(R.layout.x2_setting_item2, null);
		TextView tv_suggest = (TextView) suggestlayout.findViewById(R.id.tv_title);
		TextView tv_subsuggest = (TextView) suggestlayout.findViewById(R.id.tv_subtitle);
		tv_subsuggest.setGravity(Gravity.RIGHT);
		tv_suggest.setText("意见反馈");
		tv_suggest.setTextColor(getResources().getColor(R.color.x2$__000000));
		ViewItem viewItemSuggest = new ViewItem(suggestlayout);
		utv_my_function1.addViewItem(viewItemSuggest);

		// 将所有的子项通过commit()函数提交到UITableView中
		utv_my_function1.commit();

		// The cached header is drawn at once, and the network refresh below later overwrites it.
		initdataFromDb();

		// The delay is posted on handler, so onDestroy removes it if the fragment goes away before
		// it fires.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getTeacherInfo();
			}
		}, 1000);
	}

	/**
	 * Repeats the success branch of getTeacherInfo's update using the cached JSON. Nothing is
	 * drawn when the cache is empty or its result_code is not "1". Any parse or null failure is
	 * logged, and the header keeps its layout defaults.
	 */
	private void initdataFromDb() {
		try {
			String key = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "") + "_"
					+ SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 1) + "persiondata";
			String jsonData = SharedPreferencesUtils.getInstance().getStringValByKey(key, "");
			if (!StringUtils.isEmpty(jsonData)) {
				TeacherInfoVo tmpTeacherInfoVo = JsonUtils.getGson().fromJson(jsonData, TeacherInfoVo.class);
				if (tmpTeacherInfoVo != null && tmpTeacherInfoVo.getResult_code().equals("1")) {

					tv_Name.setText(tmpTeacherInfoVo.getData().getName());

					tv_Signature.setText(tmpTeacherInfoVo.getData().getSignature());
					taughtNum.setText("已辅导学生：" + tmpTeacherInfoVo.getData().getTaughtNum());
					tv_gradex.setBackgroundResource(TeacherUtils.getInstance().getBackgroundDrawableBy(tmpTeacherInfoVo.getData().getLevelStar()));

					String headurl = tmpTeacherInfoVo.getData().getMyPhoto();
					ImageManager2.from(getActivity()).displayImage(imagebtn_head, headurl, R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(tmpTeacherInfoVo.getData().getSex()));
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/**
	 * Maps a tapped row index to an activity. Rows 0 and 1 use startActivityForResult with request
	 * codes 123 and 456, but onActivityResult only logs, so those codes trigger nothing here.
	 */
	private class UITableViewClickListener1 implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			switch (index) {
			case 0: {
				Intent intent = new Intent(MainApplication.getInstance(), EditPersonInfoActivity.class);
				FragmentMore.this.startActivityForResult(intent, 123);
			}
				break;
			case 1: {
				Intent intenta = new Intent(MainApplication.getInstance(), PersonalAuthActivity.class);
				FragmentMore.this.startActivityForResult(intenta, 456);
			}
				break;
			case 2: {
				Intent intentb = new Intent(getActivity(), MyPublishListActivity.class);
				startActivity(intentb);
			}
				break;
			case 3: {
				Intent itsetteachtime = new Intent(getActivity(), SetTeachtimeActivity.class);
				startActivity(itsetteachtime);
			}
				break;
			case 4: {
				Intent intentc = new Intent(getActivity(), ListMyOrderActivity.class);
				startActivity(intentc);
			}
				break;

			case 5: {
				Intent intentd = new Intent(getActivity(), ListMyWalletActivity.class);
				startActivity(intentd);
			}
				break;

			case 6: {
				Intent intentabout = new Intent(getActivity(), AboutmeActivity.class);
				startActivity(intentabout);
			}
				break;
			case 7: {
				Intent intentsuggest = new Intent(getActivity(), PostSuggestActivity.class);
				startActivity(intentsuggest);
			}
				break;

			// Indexes outside 0 to 7 do nothing.
			default:
				break;
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult");
	}

	/**
	 * Only events posted with exactly the tag "Tag_ModifyPersonInfoEvent" are delivered. Each one
	 * starts a new getTeacherInfo request at once, without the one-second delay.
	 */
	@Subscriber(tag = "Tag_ModifyPersonInfoEvent")
	public void onAsyncTaskResult(ModifyPersonInfoEvent event) {
		LogUtil.e(getClass().getSimpleName() + " ModifyPersonInfoEvent()" + event);
		getTeacherInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(getClass().getSimpleName() + " onStart()");
		// Each time the fragment starts, it posts ChangeTabEvent carrying layout_bottom_groups4
		// under the tag "ChangeTabEvent", telling subscribers which bottom tab is showing.
		EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups4), "ChangeTabEvent");
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// One second after start, any KstDialogUtil dialog is removed. Because the
				// runnable sits on handler, onDestroy cancels it if it has not yet run.
				KstDialogUtil.getInstance().removeDialog(getActivity());
			}
		}, 1000);
	}

	/**
	 * Keeps a single ProgressDialog per fragment: the first call creates it, and later calls
	 * dismiss the existing one before resetting its message and showing it again.
	 */
	private void showProgressDialog(String string) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		} else {
			mProgressDialog.dismiss();
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(string);
		mProgressDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.ee("=============ondestory()");
		// Unregistering here ends ModifyPersonInfoEvent delivery, so no refetch is started for a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
		// A null token removes every pending callback and message on handler, including the
		// delayed getTeacherInfo and the delayed dialog removal.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping also removes any KstDialogUtil dialog, matching the delayed removal scheduled
		// in onStart.
		KstDialogUtil.getInstance().removeDialog(getActivity());
		LogUtil.e(getClass().getSimpleName() + " onStop()");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(getClass().getSimpleName() + " onResume 更新列表");
	}

}
