/*
 * Shows and edits a student's profile. On creation it fetches the profile on a KstThread and fills
 * each row from the returned StudentParentItemVo, then lets each row open its own editor. Sex and
 * the four text fields are each saved with a separate POST in updateFieldValue, and the result
 * comes back as a status code on taskHandler. The shared fields key and edit_input carry the
 * edited field and its value from the click handler to that message handler. The avatar goes
 * camera or gallery, then the system crop activity, then saveImg, then an upload in setPicToView;
 * the title buttons post a tagged ModifyPersonInfoEvent 300 ms after finishing.
 */
package com.melmevia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.ModifyPersonInfoEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.StudentInfoVo;
import com.melmevia.pojo.StudentParentItemVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.MyAsyncHttpClient;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.Tools;
import com.lxz.utils.android.resource.AndroidClass;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 个人资料选项界面
 * 
 */
public class EditPersonInfoSTUActivity extends BaseActivity implements
		OnClickListener {
	
	private final String TAG = EditPersonInfoSTUActivity.class.getSimpleName();
	private Button left_btn;
	private Button right_btn;
	private TextView tv_title;

	private RelativeLayout pi_head_rl;
	private ImageView imagebtn_head;

	private LinearLayout pi_name_ll;
	private TextView edittext_username;

	private LinearLayout pi_sex_ll;
	private TextView spinner_sex;

	private LinearLayout pi_nickname_ll;
	private TextView edittext_nickname;
	private LinearLayout pi_school_ll;
	private TextView edittext_schoolname;

	private LinearLayout pi_signature_ll;
	private TextView edittext_signature;
	

	// 头像
	String[] arrayString = { "拍照", "相册" };
	String titleString = "修改头像";
	/**
	 * 拍照
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * 相册
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * Request code for the system crop activity; both the camera and gallery branches of
	 * onActivityResult lead here, and the cropped bitmap is read back when this code returns.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * The builder, dialog and edit box of the most recent text-input dialog are kept in fields so
	 * the success branch of taskHandler can hide the keyboard and dismiss the dialog after the
	 * server confirms.
	 */
	private AlertDialog.Builder builder1;
	private AlertDialog dialog;
	private EditText iid_editext;

	/**
	 * edit_input and key hold the value and field name of the pending save; they are written just
	 * before updateFieldValue and read back when message 1 arrives.
	 */
	private String edit_input;
	private String key;

	private InputMethodManager inputMethodManager;
	private Handler handler;
	private MyAsyncHttpClient myAsyncHttpClient;
	/**
	 * The name is computed once, when the activity object is constructed, so every camera capture
	 * in this instance targets the same file, named IMG_ followed by an eight-digit date, an
	 * underscore and a six-digit time, with no extension.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/**
	 * Absolute path of the last avatar written by saveImg, set in setPicToView and read later by
	 * the upload success callback to show the local image.
	 */
	private String filepath = null;
	
	/**
	 * Stays null until the profile fetch returns result code "1"; refreshPersonInfo and the upload
	 * callback both check for null before use.
	 */
	private  StudentParentItemVo tmpStudentParentItemVo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.x2_personinfo_stu_activity, null);

		// requestWindowFeature must run before setContentView or Android throws; inflating the
		// view first does not count as setting content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(view);
		
		// Paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		AppManager.getAppManager().addActivity(this);
		
		AnnotationParser x2AnnotationParser = AnnotationParser.getInstance();
		x2AnnotationParser.initAllComponent(this);
		
		
		// initView must run first, because initData sets listeners on the views it finds and then
		// starts the profile fetch.
		initView(view);
		initData();
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// With Locale.CHINA the digits are ASCII, and the quoted IMG is copied as literal text; a
		// time of 9:05:07 gives the suffix _090507.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return dateFormat.format(date);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				LogUtil.e("onActivityResult data=" + data);
		// resultCode is not read here. The camera branch checks that tempFile exists, and the
		// other two branches check that data is non-null.
		switch (requestCode) {
		// 激活相机操作
		case PHOTO_REQUEST_TAKEPHOTO:
			LogUtil.e("PHOTO_REQUEST_TAKEPHOTO");
			// The camera writes to tempFile through EXTRA_OUTPUT, so the intent data can be null
			// here; the file on disk is what gets cropped, at a 150-pixel square.
			if(tempFile.exists())
				startPhotoZoom(Uri.fromFile(tempFile), 150);
			/**
			 * 如果点击系统图库，走此段
			 */
			break;
		case PHOTO_REQUEST_GALLERY:
			LogUtil.e("PHOTO_REQUEST_GALLERY");
			if (data != null) {
				startPhotoZoom(data.getData(), 150);
			}
			break;
		case PHOTO_REQUEST_CUT:// 结果
			LogUtil.e("PHOTO_REQUEST_CUT");
			if (data != null) {
				// The crop was started with return-data true, so the cropped bitmap travels in
				// this intent's extras.
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */	
	public void initView(View view) {
		// The shared async client is bound to this activity here, before setPicToView can use it
		// for the avatar upload.
		myAsyncHttpClient = MyAsyncHttpClient.getInstance();
		myAsyncHttpClient.init(this);
		pi_head_rl = (RelativeLayout)view.findViewById(R.id.pi_head_rl);
		imagebtn_head = (ImageView)view.findViewById(R.id.imagebtn_head);

		pi_name_ll = (LinearLayout)view.findViewById(R.id.pi_name_ll);
		edittext_username = (TextView)view.findViewById(R.id.edittext_username);

		pi_sex_ll = (LinearLayout)view.findViewById(R.id.pi_sex_ll);
		spinner_sex = (TextView)view.findViewById(R.id.spinner_sex);

		pi_nickname_ll = (LinearLayout)view.findViewById(R.id.pi_nickname_ll);
		edittext_nickname = (TextView)view.findViewById(R.id.edittext_nickname);
		
		pi_school_ll = (LinearLayout)view.findViewById(R.id.pi_school_ll);
		edittext_schoolname = (TextView)view.findViewById(R.id.edittext_schoolname);

		pi_signature_ll = (LinearLayout)view.findViewById(R.id.pi_signature_ll);
		edittext_signature = (TextView)view.findViewById(R.id.edittext_signature);

		left_btn = (Button)view.findViewById(R.id.left_btn);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		right_btn = (Button)view.findViewById(R.id.right_btn);

		
	}

	/**
	 * 视图添加监听,给变量赋值
	 */	
	public void initData() {
		left_btn.setOnClickListener(this);
		left_btn.setVisibility(View.VISIBLE);
		tv_title.setText("修改个人资料");
		right_btn.setText("完成");
		right_btn.setOnClickListener(this);
		pi_head_rl.setOnClickListener(this);
		pi_name_ll.setOnClickListener(this);
		pi_sex_ll.setOnClickListener(this);
		pi_nickname_ll.setOnClickListener(this);
		pi_school_ll.setOnClickListener(this);
		pi_signature_ll.setOnClickListener(this);		
		// The fetch starts only after every row has its listener.
		getPersonInfo();
	}

	
	/**
	 * 
	 * @param key 字段名
	 * @param value 字段值
	 */
	private void updateFieldValue(final String key,final String value){
		// Runs the POST on a KstThread and signals taskHandler with 1 when the server status is 1,
		// or -2 otherwise. The listener's getObject returns null and update is empty, so the UI
		// changes only through those messages.
		try{
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					
				}
				@Override
				public <T> T getObject() {
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getPostKeyUrl(EditPersonInfoSTUActivity.this),HttpClientUtil.METHOD_POST);
					// Stored session values fall back to "0", and the role falls back to 2, when
					// not yet saved.
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(EditPersonInfoSTUActivity.this));	
					hcu.addParam("currrole", String.valueOf(SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2)));
					hcu.addParam("key", key);
					hcu.addParam("value", value);
					// syncConnectNew blocks, which is why it runs inside getObject on the worker
					// thread and not on the UI thread.
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						taskHandler.sendEmptyMessage(1);
					}else{
						taskHandler.sendEmptyMessage(-2);
					}
					return null;
				}
			});	
			
			Thread paThread = new KstThread(item, taskHandler);
			paThread.start();
		}catch(Exception e){
			LogUtil.e(android.util.Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. Code
	 * -1 comes from a failed profile fetch, -2 from a failed field save, and 1 from a successful
	 * save.
	 */
	Handler taskHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(EditPersonInfoSTUActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case 1: 
				// Message 1 is handled by reading the key and edit_input fields, so both must be
				// assigned before updateFieldValue runs. The sex choice has no text dialog to
				// close, so only the text fields go through hideKeyBoard and dialog.dismiss.
				if (key.equals("sex")){
					spinner_sex.setText(edit_input);
				} else{
					hideKeyBoard(iid_editext);
					dialog.dismiss();
					// Keys match the fieldKey values passed to inputDialog from onClick; an
					// unlisted key only closes the dialog.
					switch (key) {
					case "name":
						edittext_username.setText(edit_input);
						break;
					case "alias":
						edittext_nickname.setText(edit_input);
						break;
					case "schoolname":
						edittext_schoolname.setText(edit_input);
						break;
					case "signature":
						edittext_signature.setText(edit_input);
						break;
					default:
						break;
					}
				}
				break;
			case -2:
				Toast.makeText(EditPersonInfoSTUActivity.this, "保存失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	/**
	 * 更新个人资料展示界面
	 */
	private void refreshPersonInfo() {
		// Does nothing before a successful fetch. Sex is written only when it is non-null, while
		// the other text fields are set whatever they contain.
		if (tmpStudentParentItemVo != null) {
			if (tmpStudentParentItemVo.getSex() != null) {
				String sex = tmpStudentParentItemVo.getSex();
				spinner_sex.setText(sex);
			}
			edittext_username.setText(tmpStudentParentItemVo.getName());
			edittext_nickname.setText(tmpStudentParentItemVo.getAlias());

			edittext_schoolname.setText(tmpStudentParentItemVo.getSchoolName());
			edittext_signature.setText(tmpStudentParentItemVo.getSignature());
			String headurl = tmpStudentParentItemVo.getMyPhoto();
			// The avatar URL is loaded with home_page_user_icon as the fallback drawable, together
			// with a value getSexByStr derives from the sex string.
			ImageManager2.from(EditPersonInfoSTUActivity.this).displayImage(imagebtn_head,
					headurl, R.drawable.home_page_user_icon,
					TeacherUtils.getInstance().getSexByStr(tmpStudentParentItemVo.getSex()));
		}
	}
	

	private void getPersonInfo() {
		try{			
			TaskItem item = new TaskItem();
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// update receives whatever getObject returned, so the progress dialog is
					// removed on success and on failure alike.
					KstDialogUtil.getInstance().removeDialog(EditPersonInfoSTUActivity.this);
					StudentInfoVo tmpStudentInfoVo = (StudentInfoVo) obj;
					if (tmpStudentInfoVo != null) {
						// Only result code "1" replaces tmpStudentParentItemVo; any other code
						// leaves the rows as they were.
						if (tmpStudentInfoVo.getResult_code().equals("1")) {
							tmpStudentParentItemVo = tmpStudentInfoVo.getData();
							refreshPersonInfo();
						} 
					}					
				}
				@Override
				public <T> T getObject() {
					StudentInfoVo vo = null;
					HttpClientUtil hcu = new HttpClientUtil(UrlUtil.GetStudentInfoURL(EditPersonInfoSTUActivity.this),HttpClientUtil.METHOD_GET);
					hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
					hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
					hcu.addParam("versionNo", TeacherUtils.getVersionName(EditPersonInfoSTUActivity.this));	
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
					if (x2HttpResultVo.getStatus() == 1) {
						vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), StudentInfoVo.class);
					}else{
						// On a failed request the toast comes from message -1 and getObject
						// returns null, so update then only removes the dialog.
						taskHandler.sendEmptyMessage(-1);
					}
					return (T) vo;
				}
			});	
			
			Thread paThread = new KstThread(item, taskHandler);
			// The dialog is shown before the thread starts, so the removeDialog call in update
			// always follows it.
			KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在请求个人资料");
			paThread.start();
		}catch(Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	
	
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	
	@Override
	public void finish() {
		super.finish();
		// The keyboard is hidden through the decor view because the field that had focus may
		// belong to a dialog that is already closed.
		hideKeyBoard(this.getWindow().getDecorView());
		if(taskHandler!=null) {
			// Anything still queued on taskHandler 600 ms after finishing is dropped. Any post that
			// must survive the close, such as the 300 ms event, has to use a shorter delay.
			taskHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() +" on finish() > remoteCallBackAndMessages ");
					taskHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
	}


	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// The 150 passed by callers becomes both outputX and outputY, which with aspect 1:1 gives
		// a 150 by 150 bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// Puts the cropped bitmap in the result extras under "data", which is the key setPicToView
		// reads.
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}


	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The bitmap handed to saveImg is recycled there after it is written, so it must not
			// be drawn or reused after this call.
			Bitmap photo = bundle.getParcelable("data");
			File file = null;// 图片
			try {
				// A failed write reaches this catch and leaves file null, so the put below
				// throws and nothing is uploaded.
				file = saveImg(photo, getPhotoFileName());
				filepath = file.getPath();
			} catch (Exception e) {					
				e.printStackTrace();
			}
			// 上传文件
			RequestParams params = new RequestParams();
			try {
				params.put("profile_picture", file);
				params.put("UserId", SharedPreferencesUtils.getInstance()
						.getStringValByKey("UserId", ""));
				// The UserId falls back to an empty string here, unlike the "0" default used by
				// the other requests.
				params.put("imgtype", "10");
			} catch (Exception e) {
				ToastUtil.getInstance().makeText(this, "文件不存在", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// When offline the image is already saved to disk, but nothing is posted and only the
			// error toast is shown.
			if (Tools.isConnectNet(this))			{
				myAsyncHttpClient.post(this, UrlUtil.getPostFileUrl(this), params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								LogUtil.e("onSuccess statusCode=" + statusCode);
								// Only status 200 shows the toast, but the dialog is removed and
								// the local file is displayed for any status that reaches
								// onSuccess.
								if (statusCode == 200) {
									ToastUtil
											.getInstance()
											.makeText(
													EditPersonInfoSTUActivity.this
															.getApplicationContext(),
													"上传成功",
													Toast.LENGTH_SHORT).show();
								}
								KstDialogUtil.getInstance().removeDialog(EditPersonInfoSTUActivity.this);
								LogUtil.e("filepath===" + filepath);
								ImageManager2.from(EditPersonInfoSTUActivity.this).displayImage(
										imagebtn_head, "file:///" + filepath,
										R.drawable.home_page_user_icon,
										TeacherUtils.getInstance().getSexByStr(tmpStudentParentItemVo == null ? null : tmpStudentParentItemVo.getSex()));
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								LogUtil.e("onFailure 上传失败=" + statusCode);
								ToastUtil
										.getInstance()
										.makeText(
												EditPersonInfoSTUActivity.this
														.getApplicationContext(),
												"上传失败", Toast.LENGTH_SHORT)
										.show();
								KstDialogUtil.getInstance().removeDialog(EditPersonInfoSTUActivity.this);
							}

							@Override
							public void onProgress(int bytesWritten,
									int totalSize) {
								super.onProgress(bytesWritten, totalSize);
							}

						});
				// post returns at once, so the progress dialog opens after the request is queued
				// and is removed by onSuccess or onFailure.
				KstDialogUtil.getInstance().showProgressDialog(this, 0,
						"正在上传头像,请稍等...");

			}else{
				ToastUtil.getInstance().showToast(this, this.getText(R.string.error_net).toString());
			}
		}
	}

	
	/**
	 * Writes the bitmap to external storage under dcim/avatar as name plus ".jpg". A file of the
	 * same name is deleted first and the folder is created when it is missing. The bitmap is
	 * recycled after the write, and any exception is logged and rethrown to the caller.
	 */
	public static File saveImg(Bitmap bitmap, String name) throws Exception {
		File mediaFile = null;
		FileOutputStream fos;
		try {
			String path = Environment.getExternalStorageDirectory()
					+ "/dcim/avatar";
			mediaFile = new File(path + File.separator + name + ".jpg");
			if (mediaFile.exists()) {
				mediaFile.delete();
			}
			if (!new File(path).exists()) {
				new File(path).mkdirs();
			}
			mediaFile.createNewFile();
			fos = new FileOutputStream(mediaFile);
			// Compresses to PNG at quality 100, a lossless format for which the quality value has
			// no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
		} catch (Exception e) {			
			LogUtil.e(LOG.getStackString(e));
			throw e;
		}
		return mediaFile;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause so each visible session of this screen is reported.
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Posts the same tagged event as the title buttons after 300 ms, which lands before finish
		// clears taskHandler at 600 ms.
		taskHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				EventBus.getDefault().post(new ModifyPersonInfoEvent(), "Tag_ModifyPersonInfoEvent");
			}
		}, 300);
		
		finish();
	}


	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {	
		// Both title buttons only close the screen, since every field is already saved when it is
		// edited.
		case R.id.right_btn:
		case R.id.left_btn:			
			taskHandler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					EventBus.getDefault().post(new ModifyPersonInfoEvent(), "Tag_ModifyPersonInfoEvent");
				}
			}, 300);					
			finish();
			break;
		case R.id.pi_head_rl:
			// 头像
			AlertDialog.Builder dialog = AndroidClass.getListDialogBuilder(this,
					arrayString, titleString, onDialogClick);
			dialog.show();
			break;
		case R.id.pi_name_ll:
			// Limits per field are 10 for name, 20 for alias, 30 for school and 50 for signature,
			// counted in characters.
			inputDialog("请输入真实姓名", edittext_username.getText()
					.toString(), "请填写姓名", "name", 10);
			break;
		case R.id.pi_sex_ll:
			final Dialog builder = new Dialog(this);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(this).inflate(R.layout.select_dialog, null);
        	final TextView select_dialog_item1 = (TextView) layout.findViewById(R.id.select_dialog_item1);
        	final TextView select_dialog_item2 = (TextView) layout.findViewById(R.id.select_dialog_item2);
        	// The label shown is the same string sent as the value and later written to
        	// spinner_sex.
        	select_dialog_item1.setText("男");
        	select_dialog_item2.setText("女");
        	builder.setContentView(layout);
        	builder.show();
        	
        	
			select_dialog_item1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					// key and edit_input are set before the save, because message 1 reads them to
					// update the sex row.
					key = "sex";
					edit_input = "男";
					updateFieldValue(key, edit_input);
				}
			});           
			select_dialog_item2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					key = "sex";
					edit_input = "女";
					updateFieldValue(key, "女");
				}
			});
			break;
		case R.id.pi_nickname_ll:
			inputDialog("请输入昵称", edittext_nickname.getText()
					.toString(), "请填写昵称", "alias", 20);
			break;
		case R.id.pi_school_ll:
			inputDialog("请输入在读学校", edittext_schoolname.getText()
					.toString(), "请填写在读学校", "schoolname", 30);
			break;
		case R.id.pi_signature_ll:
			inputDialog("请输入个性签名", edittext_signature.getText()
					.toString(), "请填写个性签名", "signature", 50);
			break;
			
		default:
			break;
		}
	}

	private void inputDialog(String title, String content, final String error,
			final String fieldKey, final int maxlen) {
		// The dialog stays open after a valid entry and is closed by taskHandler only when the
		// save succeeds, so a failed save leaves the text in place for a retry.
		builder1 = new AlertDialog.Builder(this);
		View layout1 = LayoutInflater.from(this).inflate(
				R.layout.input_info_dialog, null);
		iid_editext = (EditText) layout1.findViewById(R.id.iid_et);
		TextView iid_certain1 = (TextView) layout1
				.findViewById(R.id.iid_certain);

		builder1.setTitle(title);
		iid_editext.setText(content);
		// Puts the cursor after the existing text.
		iid_editext.setSelection(content.length());

		builder1.setView(layout1);
		dialog = builder1.show();
		/*
		 * 显示出键盘
		 */
		popupInputMethodWindow();
		iid_certain1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty entry shows the field's own error message; with maxlen 10, eleven
				// characters are rejected and ten are accepted.
				if (iid_editext.getText().toString().equals("")) {
					iid_editext.setError(error);
					iid_editext.requestFocus();
				} else if (iid_editext.getText().length() > maxlen) {
					iid_editext.setError("请控制在"+maxlen+"字以内！");
					iid_editext.requestFocus();
				} else {
					edit_input = iid_editext.getText().toString();
					key = fieldKey;
					updateFieldValue(key, edit_input);
				}
			}
		});
	}

	// 调用系统相机
	DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index of the tapped row in arrayString.
			switch (which) {
			case 0:
				startCameraPicCut(dialog);
				break;
			case 1:
				startAlbumPick(dialog);
				break;
			default:
				break;
			}
		}
		private void startCameraPicCut(DialogInterface dialog) {
			dialog.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("camerasensortype", 2); // 调用前置摄像头
			intent.putExtra("autofocus", true); // 自动对焦
			intent.putExtra("fullScreen", false); // 非全屏
			intent.putExtra("showActionIcons", false);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		}
		private void startAlbumPick(DialogInterface dialog) {
			dialog.dismiss();
			// Opens a picker over the images in external media; the chosen Uri comes back in the
			// result intent's data.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
	};

	/**
	 * 弹出软键盘
	 */
	private void popupInputMethodWindow() {
		// A fresh Handler replaces the field on each call. The zero-delay post lets the dialog
		// finish showing before the keyboard is toggled, and toggleSoftInput opens the keyboard
		// when it is hidden.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager = (InputMethodManager) iid_editext.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 0);// 延时
	}




}
