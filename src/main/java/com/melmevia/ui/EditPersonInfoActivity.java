/*
 * Loads the profile of the user whose UserId and token sit in shared preferences, shows it in
 * spinners, checkboxes and text fields, and posts each later edit back to the server as one
 * key/value pair. onCreate inflates the layout, registers on EventBus and binds the annotated
 * fields, then initView finds the other views and initData fills the spinner lists from the local
 * dictionary tables before calling getTeacherInfo. Its background result is stored in
 * tmpTeacherInfoItemVo, refreshTeachInfo copies it into the views, and only after that are the
 * text watchers attached. Spinner picks, the anonymous checkbox and debounced text edits all reach
 * the server through updateFieldValue. A new avatar goes from camera or gallery to the crop
 * screen, then saveImg, then a multipart upload.
 */
package com.melmevia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.google.gson.Gson;
import com.melmevia.adapter.SpinnerArrayAdapter;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.ModifyPersonInfoEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.Dictionarie;
import com.melmevia.pojo.KeyValueVo;
import com.melmevia.pojo.TeacherInfoItemVo;
import com.melmevia.pojo.TeacherInfoVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageManager2;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final String TAG = EditPersonInfoActivity.class.getSimpleName();

    /**
     * 公用属性
     */

    private Button left_btn;
    private TextView tv_title;
    private CheckBox teachermodify_anonymous;
    private Spinner teachermodify_sex;// 性别
    private Spinner teachermodify_educational;// 学历
    private Spinner spinner_posttitle;
    /**
     * These three annotated fields are never assigned in initView. onCreate calls
     * AnnotationParser.initAllComponent on this activity before initData first reads
     * spinner_wallettype.
     */
    @ViewComponent(id = R.id.spinner_wallettype)
    private Spinner spinner_wallettype;
    @ViewComponent(id = R.id.edittext_bankaccout)
    private EditText edittext_bankaccout;
    @ViewComponent(id = R.id.edittext_bankremark)
    private EditText edittext_bankremark;
    private ImageView teachermodify_imghead;// 头像
    private EditText teachermodify_gradschool;//毕业院校
    private EditText teachermodify_signature;
    private EditText teachermodify_name;
    private EditText edittext_birthday;
    private EditText edittext_post;

    private EditText teachermodify_postyear;
    private EditText edittext_postclass;
    private EditText edittext_introduction;
    private EditText teachermodify_ClassAddress;
    private EditText teachermodify_QQ;
    private EditText teachermodify_Selfintroduction;
    private CheckBox checkbox_id_auth;
    private CheckBox checkbox_education;
    private CheckBox checkbox_zige_auth;
    private CheckBox checkbox_zhiche_auth;
    private CheckBox checkbox_VideoStatus;
    private TextView textview_powerevaluation;
    private TextView teachermodify_persontag;
    private Button btn_toauth;

    private LinearLayout personinfo_photo;

    /**
     * Shared async client, initialised in initView with this activity. Only the avatar upload in
     * setPicToView uses it.
     */
    private MyAsyncHttpClient myAsyncHttpClient;
    /**
     * Source of the education, rank and wallettype lists. It is obtained at the start of initData,
     * before any of those lists is read.
     */
    private CitiesDBHelper citiesDBHelper;
    /**
     * Fixed two-entry list whose key and value are the same string. Index 0 and index 1 must stay
     * in this order, because refreshTeachInfo selects them by position.
     */
    private List<KeyValueVo> sexValueList = new ArrayList<KeyValueVo>();
    /**
     * This list and the next one, like wallettypeValueList, are filled once in initData from
     * dictionary rows. refreshTeachInfo parses each non-empty key as an int to match the ids in
     * the loaded profile.
     */
    private List<KeyValueVo> educationValueList = new ArrayList<KeyValueVo>();
    private List<KeyValueVo> postValueList = new ArrayList<KeyValueVo>();

    /*** 客户端调用系统的相机拍照或者裁剪时所用的id */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    /**
     * onClick uses request code 0 for the tag screen. These codes and 0 must stay distinct so that
     * onActivityResult can route each result to the right step.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * The order matters: onDialogClick treats index 0 as the camera and index 1 as the album.
     */
    String[] arrayString = {"拍照", "相册"};
    String titleString = "修改头像";
    /**
     * The name is computed once, when the activity object is built. Every camera capture in this
     * instance therefore writes to the same file in the external storage root, and the crop step
     * reads it back from there.
     */
    File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    /**
     * Set only after saveImg returns a file. The upload success callback reads it to show the
     * local copy, so a later failed save leaves the earlier path in place.
     */
    private String filepath = null;
    private String LabelString = "";
    /**
     * Stays null until getTeacherInfo gets a result code of "1". The spinner listeners test it so
     * that nothing is posted before a profile is on screen, and the upload callback guards it
     * before reading the sex.
     */
    private TeacherInfoItemVo tmpTeacherInfoItemVo = null;
    private List<KeyValueVo> wallettypeValueList = new ArrayList<KeyValueVo>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can show toasts. It is also handed to each KstThread and used for
     * the delayed runnables in finish and onBackPressed.
     */
    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only -1 is acted on; updateFieldValue sends it when a post comes back with a status
            // other than 1. Any other code falls to default and is ignored.
            switch (msg.what) {
                case -1:// 网络异常
                    ToastUtil.getInstance().makeText(EditPersonInfoActivity.this, "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating first only builds the view tree. Nothing is attached to the window until
        // setContentView, so requesting the window feature next is still allowed.
        View teacherModifyView = getLayoutInflater().inflate(R.layout.x2_personinfo_activity, null);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(teacherModifyView);


        // Paired with the unregister in onDestroy, so a destroyed screen stays off the bus.
        EventBus.getDefault().register(this);
        AnnotationParser annotationParser = AnnotationParser.getInstance();
        // Must run before initData, which sets an adapter on spinner_wallettype, a field that only
        // this binding assigns.
        annotationParser.initAllComponent(this);

        // initView must come first, because initData sets adapters and listeners on the views it
        // finds and then starts the profile request.
        initView(teacherModifyView);
        initData();

    }


    /**
     * The format is a quoted IMG literal, an underscore, the date, another underscore and the time
     * to the second. Two calls in the same second return the same name. It runs once during field
     * setup for tempFile and again for each saved avatar.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
        return dateFormat.format(date);
    }

    /**
     * This method is called when the sending activity has finished, with the
     * result it supplied.
     *
     * @param requestCode The original request code as given to startActivity().
     * @param resultCode  From sendBroadcast in the destination, or RESULT_CANCELED
     *                    if the sender didn't specify a receiver.
     * @param data        An Intent holding the result data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo steps chain together: a capture or a gallery pick each start a 150-pixel crop,
        // and the crop result is saved and uploaded. The result code is not read for these three;
        // each step goes on only when its input, tempFile or data, is present.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                LogUtil.e("PHOTO_REQUEST_TAKEPHOTO");
                // The camera writes to tempFile through EXTRA_OUTPUT and may return no data, so
                // the existence of the file is the only test here.
                if (tempFile.exists()) {
                    startPhotoZoom(Uri.fromFile(tempFile), 150);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                LogUtil.e("PHOTO_REQUEST_GALLERY");
                // The gallery returns the picked image as the intent's data Uri, which is passed
                // straight to the crop step.
                if (data != null) {
                    startPhotoZoom(data.getData(), 150);
                }
                break;
            case PHOTO_REQUEST_CUT:
                LogUtil.e("PHOTO_REQUEST_CUT");
                if (data != null) {
                    // The crop was asked to return its bitmap in the extras, and setPicToView
                    // reads it from there.
                    setPicToView(data);
                }
                break;
        }


        // Code 0 comes from the tag screen opened in onClick. Only RESULT_OK reads the extras.
        if (requestCode == 0)//MyPersonTag返回
        {
            switch (resultCode) {
                case RESULT_OK:
                    // Replaces only the shown text. LabelString still holds the labels built on
                    // the last profile load.
                    String savetag = data.getStringExtra("savetag");
                    teachermodify_persontag.setText(savetag);
                    break;
            }
        }
    }


    public void initView(View view) {

        // Unlike the other lookups, this one searches the activity's content. That works because
        // onCreate has already set the inflated view as content before calling initView.
        teachermodify_persontag = (TextView) findViewById(R.id.teachermodify_persontag);
        teachermodify_persontag.setOnClickListener(this);
        // Initialised here with this activity so that setPicToView can upload with it later.
        myAsyncHttpClient = MyAsyncHttpClient.getInstance();
        myAsyncHttpClient.init(this);
        teachermodify_sex = (Spinner) view.findViewById(R.id.teachermodify_sex);
        teachermodify_educational = (Spinner) view.findViewById(R.id.teachermodify_educational);
        spinner_posttitle = (Spinner) view.findViewById(R.id.spinner_posttitle);
        teachermodify_imghead = (ImageView) view.findViewById(R.id.teachermodify_imghead);
        teachermodify_gradschool = (EditText) view.findViewById(R.id.teachermodify_gradschool);
        teachermodify_signature = (EditText) view.findViewById(R.id.teachermodify_signature);
        teachermodify_name = (EditText) view.findViewById(R.id.teachermodify_name);
        edittext_birthday = (EditText) view.findViewById(R.id.edittext_birthday);
        edittext_post = (EditText) view.findViewById(R.id.edittext_post);
        teachermodify_postyear = (EditText) view.findViewById(R.id.teachermodify_postyear);
        edittext_postclass = (EditText) view.findViewById(R.id.edittext_postclass);
        edittext_introduction = (EditText) view.findViewById(R.id.edittext_introduction);
        teachermodify_ClassAddress = (EditText) view.findViewById(R.id.teachermodify_ClassAddress);
        teachermodify_QQ = (EditText) view.findViewById(R.id.teachermodify_QQ);
        teachermodify_Selfintroduction = (EditText) view.findViewById(R.id.teachermodify_Selfintroduction);
        textview_powerevaluation = (TextView) view.findViewById(R.id.textview_powerevaluation);
        checkbox_id_auth = (CheckBox) view.findViewById(R.id.checkbox_id_auth);
        checkbox_education = (CheckBox) view.findViewById(R.id.checkbox_education);
        checkbox_zige_auth = (CheckBox) view.findViewById(R.id.checkbox_zige_auth);
        checkbox_zhiche_auth = (CheckBox) view.findViewById(R.id.checkbox_zhiche_auth);
        teachermodify_anonymous = (CheckBox) view.findViewById(R.id.teachermodify_anonymous);
        // The listener is attached before any data loads. refreshTeachInfo never sets this
        // checkbox, so it fires only when the user taps it.
        teachermodify_anonymous.setOnCheckedChangeListener(this);
        btn_toauth = (Button) view.findViewById(R.id.btn_toauth);

        left_btn = (Button) view.findViewById(R.id.left_btn);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Tapping this row opens the gallery screen in onClick.
        personinfo_photo = (LinearLayout) view.findViewById(R.id.personinfo_photo);
        personinfo_photo.setOnClickListener(this);


    }

    /**
     * Builds the four spinner lists, attaches their listeners, wires the buttons and title, and
     * calls getTeacherInfo last. Every listener therefore exists before the profile arrives and
     * refreshTeachInfo moves the selections.
     */
    public void initData() {
        citiesDBHelper = CitiesDBHelper.getInstance(this);
        // For sex the value string is what gets posted. The other three spinners post the
        // dictionary key instead.
        sexValueList.add(new KeyValueVo("男", "男"));
        sexValueList.add(new KeyValueVo("女", "女"));
        teachermodify_sex.setAdapter(new SpinnerArrayAdapter(EditPersonInfoActivity.this, R.layout.my_simple_spinner_dropdown_item, sexValueList));
        // onItemSelected also fires for selections made in code, such as the setSelection calls in
        // refreshTeachInfo. Each one sends the selected value to the server. Callbacks before the
        // profile has been shown, such as the first one after layout, send nothing.
        teachermodify_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof KeyValueVo && tmpTeacherInfoItemVo != null) {
                    KeyValueVo tmpKeyValueVo = (KeyValueVo) obj;
                    updateFieldValue("sex", tmpKeyValueVo.getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A null result leaves the list empty. The spinner then has no entries, and
        // refreshTeachInfo selects position 0.
        List<Dictionarie> listDictionarie = citiesDBHelper.getAllDictionarieByType("education");
        if (listDictionarie != null) {
            for (int i = 0; i < listDictionarie.size(); i++) {
                Dictionarie tmpDictionarie = listDictionarie.get(i);
                KeyValueVo tmpKeyValueVo = new KeyValueVo(tmpDictionarie.getKey(), tmpDictionarie.getValue());
                educationValueList.add(tmpKeyValueVo);
            }
        }

        // Posts the dictionary key under educationid, not the shown value.
        teachermodify_educational.setAdapter(new SpinnerArrayAdapter(EditPersonInfoActivity.this, R.layout.my_simple_spinner_dropdown_item, educationValueList));
        teachermodify_educational.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof KeyValueVo && tmpTeacherInfoItemVo != null) {
                    KeyValueVo tmpKeyValueVo = (KeyValueVo) obj;
                    updateFieldValue("educationid", tmpKeyValueVo.getKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Rank rows feed the post title spinner, whose listener posts the key under ranksid.
        List<Dictionarie> listDictionarierank = citiesDBHelper.getAllDictionarieByType("rank");
        if (listDictionarierank != null) {
            for (int i = 0; i < listDictionarierank.size(); i++) {
                Dictionarie tmpDictionarie = listDictionarierank.get(i);
                KeyValueVo tmpKeyValueVo = new KeyValueVo(tmpDictionarie.getKey(), tmpDictionarie.getValue());
                postValueList.add(tmpKeyValueVo);
            }
        }
        spinner_posttitle.setAdapter(new SpinnerArrayAdapter(EditPersonInfoActivity.this, R.layout.my_simple_spinner_dropdown_item, postValueList));
        spinner_posttitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof KeyValueVo && tmpTeacherInfoItemVo != null) {
                    KeyValueVo tmpKeyValueVo = (KeyValueVo) obj;
                    updateFieldValue("ranksid", tmpKeyValueVo.getKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Filled the same way as the education list. The chosen key is posted under wallettype.
        List<Dictionarie> listDictionariewallettype = citiesDBHelper.getAllDictionarieByType("wallettype");
        if (listDictionariewallettype != null) {
            for (int i = 0; i < listDictionariewallettype.size(); i++) {
                Dictionarie tmpDictionarie = listDictionariewallettype.get(i);
                KeyValueVo tmpKeyValueVo = new KeyValueVo(tmpDictionarie.getKey(), tmpDictionarie.getValue());
                wallettypeValueList.add(tmpKeyValueVo);
            }
        }
        spinner_wallettype.setAdapter(new SpinnerArrayAdapter(EditPersonInfoActivity.this, R.layout.my_simple_spinner_dropdown_item, wallettypeValueList));
        spinner_wallettype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof KeyValueVo && tmpTeacherInfoItemVo != null) {
                    KeyValueVo tmpKeyValueVo = (KeyValueVo) obj;
                    updateFieldValue("wallettype", tmpKeyValueVo.getKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Back here only calls finish, while the system back key in onBackPressed also posts a
        // ModifyPersonInfoEvent.
        left_btn.setOnClickListener(this);
        left_btn.setVisibility(View.VISIBLE);
        tv_title.setText("修改个人资料");
        teachermodify_imghead.setOnClickListener(this);
        btn_toauth.setOnClickListener(this);
        // Runs after all listeners are set. Its result is applied on a later callback, not during
        // onCreate.
        getTeacherInfo();

    }

    /**
     * Called when the state of the button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the anonymous checkbox registers this listener. Unlike the spinner listeners, it
        // posts without checking whether a profile has loaded, sending the strings "true" or
        // "false" under hidename.
        switch (buttonView.getId()) {
            case R.id.teachermodify_anonymous:
                if (isChecked) {
                    updateFieldValue("hidename", "true");
                } else {
                    updateFieldValue("hidename", "false");

                }
                break;
            default:
                break;


        }
    }

    /**
     * 在后台线程中向服务器提交单个字段的修改
     */
    private void updateFieldValue(final String key, final String value) {
        // Each call builds its own task and thread, so edits to different fields travel
        // separately. Nothing orders the threads, so two quick changes may reach the server in
        // either order.
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                // The result is ignored. The only feedback from a post is the -1 message sent from
                // getObject.
                @Override
                public <T> void update(T obj) {
                }

                @Override
                public <T> T getObject() {


                    // Sent to the generic key URL with the session fields. UserId and token
                    // default to the string "0" when not stored.
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getPostKeyUrl(EditPersonInfoActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(EditPersonInfoActivity.this));
                    // The role is stored as an int under CurrRole, defaults to 1, and is sent as a
                    // string.
                    hcu.addParam("currrole", String.valueOf(SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 1)));
                    hcu.addParam("key", key);
                    hcu.addParam("value", value);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // A status other than 1 counts as failure. Message -1 shows the network toast
                    // in taskHandler.
                    if (x2HttpResultVo.getStatus() != 1) {
                        taskHandler.sendEmptyMessage(-1);
                    }

                    return null;
                }
            });
            // getObject does the blocking HTTP call and is run by this KstThread together with
            // taskHandler.
            Thread paThread = new KstThread(item, taskHandler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @SuppressWarnings("deprecation")
    private void refreshTeachInfo() {
        // Runs from getTeacherInfo's update callback after a successful load. Each setSelection
        // below can fire its spinner listener, and tmpTeacherInfoItemVo is already set at that
        // point.
        if (tmpTeacherInfoItemVo != null) {
            //性别
            String sex = tmpTeacherInfoItemVo.getSex();
            // An empty sex selects index 0. A value other than the two known strings leaves the
            // current selection unchanged.
            if (StringUtils.isEmpty(sex)) {
                teachermodify_sex.setSelection(0);//默认男
            } else if (sex.equals("男")) {
                teachermodify_sex.setSelection(0);
            } else if (sex.equals("女")) {
                teachermodify_sex.setSelection(1);
            }


            // If no key matches, position 0 stays selected. For example, keys "", "1", "2", "3"
            // with an EducationId of 2: the empty key is skipped and "2" matches at index 2.
            int pos = 0;
            for (int i = 0; i < educationValueList.size(); i++) {
                String key = educationValueList.get(i).getKey();
                if (StringUtils.isEmpty(key)) {
                    continue;
                }
                // A non-numeric, non-empty key makes parseInt throw here. Nothing in this method
                // catches that.
                if (Integer.parseInt(key) == tmpTeacherInfoItemVo.getEducationId()) {
                    pos = i;
                    break;
                }
            }
            teachermodify_educational.setSelection(pos);
            int postitle = 0;
            for (int i = 0; i < postValueList.size(); i++) {
                String key = postValueList.get(i).getKey();
                if (StringUtils.isEmpty(key)) {
                    continue;
                }
                if (Integer.parseInt(key) == tmpTeacherInfoItemVo.getRanksId()) {
                    postitle = i;
                    break;
                }
            }
            spinner_posttitle.setSelection(postitle);
            int wallpos = 0;
            for (int i = 0; i < wallettypeValueList.size(); i++) {
                String key = wallettypeValueList.get(i).getKey();
                if (StringUtils.isEmpty(key)) {
                    continue;
                }
                if (Integer.parseInt(key) == tmpTeacherInfoItemVo.getWalletType()) {
                    wallpos = i;
                    break;
                }
            }
            spinner_wallettype.setSelection(wallpos);
            // These setText calls post nothing, because getTeacherInfo adds the text watchers only
            // after this method returns.
            edittext_bankaccout.setText(tmpTeacherInfoItemVo.getWalletAccount());
            edittext_bankremark.setText(tmpTeacherInfoItemVo.getBankname());
            // The year count is an int from the profile, shown as its decimal string. A zero shows
            // as "0".
            teachermodify_postyear.setText(String.valueOf(tmpTeacherInfoItemVo.getWorkYears()));
            teachermodify_name.setText(tmpTeacherInfoItemVo.getName());
            // Puts the cursor after the loaded name.
            teachermodify_name.setSelection(teachermodify_name.getText().length());
            teachermodify_gradschool.setText(tmpTeacherInfoItemVo.getGraduateSchool());
            // The same IntroduceSelf text also fills teachermodify_Selfintroduction below. Both
            // watchers post under introduceself, so an edit in either one overwrites the same
            // field.
            edittext_introduction.setText(tmpTeacherInfoItemVo.getIntroduceSelf());
            teachermodify_signature.setText(tmpTeacherInfoItemVo.getSignature());

            // Each label is followed by a space, so ["a", "b"] becomes "a b ". LabelString is a
            // field that keeps whatever it already held before this loop.
            for (int i = 0; i < tmpTeacherInfoItemVo.getLabelList().size(); i++) {

                LabelString = LabelString + tmpTeacherInfoItemVo.getLabelList().get(i) + " ";
                teachermodify_persontag.setText(LabelString);//设置标签
            }

            teachermodify_ClassAddress.setText(tmpTeacherInfoItemVo.getClassAddress());
            teachermodify_QQ.setText(tmpTeacherInfoItemVo.getQQ());
            // Second view showing IntroduceSelf. It pairs with edittext_introduction.
            teachermodify_Selfintroduction.setText(tmpTeacherInfoItemVo.getIntroduceSelf());

            //设置评分背景
            textview_powerevaluation.setBackgroundResource(TeacherUtils.getInstance().getBackgroundDrawableBy(tmpTeacherInfoItemVo.getLevelStar()));

            // 认证状态为2时勾选
            checkbox_id_auth.setChecked(tmpTeacherInfoItemVo.getConfirmIDCardStatus() == 2 ? true : false);
            // These checkboxes have no listener, so setting them only shows the status. Any status
            // other than 2 shows unchecked.
            checkbox_education.setChecked(tmpTeacherInfoItemVo.getConfirmDegreeStatus() == 2 ? true : false);
            checkbox_zige_auth.setChecked(tmpTeacherInfoItemVo.getConfirmQualificationStatus() == 2 ? true : false);
            checkbox_zhiche_auth.setChecked(tmpTeacherInfoItemVo.getConfirmRankStatus() == 2 ? true : false);


            //加载个人头像
            String headurl = tmpTeacherInfoItemVo.getMyPhoto();
            // Loads the server avatar URL into the head view, using the default icon and a value
            // derived from the sex string.
            ImageManager2.from(this).displayImage(teachermodify_imghead, headurl,
                    R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(tmpTeacherInfoItemVo.getSex()));

        }

    }


    /**
     * Runs the profile request once, from initData. update applies the result and then attaches a
     * watcher to each editable text field. A second call would add a second set of watchers.
     */
    private void getTeacherInfo() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {

                    // The dialog shown before the thread started is removed here as well as in
                    // getObject, so it closes whichever path ran.
                    KstDialogUtil.getInstance().removeDialog(EditPersonInfoActivity.this);
                    TeacherInfoVo tmpTeacherInfoVo = (TeacherInfoVo) obj;
                    // Success means a parsed object whose result code is the string "1". A null
                    // object, from a network failure or a non-1 status, shows the generic failure
                    // text; otherwise the message comes from the code and the server message.
                    if (tmpTeacherInfoVo != null && tmpTeacherInfoVo.getResult_code().equals("1")) {
                        // 更新界面
                        tmpTeacherInfoItemVo = tmpTeacherInfoVo.getData();
                        refreshTeachInfo();
                    } else {
                        ToastUtil.getInstance().showToast(EditPersonInfoActivity.this,
                                tmpTeacherInfoVo == null ? "请求失败" : ResultCodeConstants.getErrorMsgByCode(tmpTeacherInfoVo.getResultCodeInt(), tmpTeacherInfoVo.getMsg()));

                    }
                    // Attached after the refresh in both branches, so a failed load still leaves
                    // the fields editable and posting. Keys are sent exactly as written, with
                    // mixed case.
                    teachermodify_name.addTextChangedListener(new MyTextWatcher("Name"));


                    edittext_introduction.addTextChangedListener(new MyTextWatcher("introduceself"));

                    teachermodify_gradschool.addTextChangedListener(new MyTextWatcher("graduateschool"));

                    teachermodify_postyear.addTextChangedListener(new MyTextWatcher("workyears"));
                    teachermodify_signature.addTextChangedListener(new MyTextWatcher("signature"));

                    teachermodify_ClassAddress.addTextChangedListener(new MyTextWatcher("Classaddress"));
                    teachermodify_QQ.addTextChangedListener(new MyTextWatcher("qq"));
                    teachermodify_Selfintroduction.addTextChangedListener(new MyTextWatcher("introduceself"));
                }

                @Override
                public <T> T getObject() {
                    // Stays null unless the status is 1, so update falls into its failure branch.
                    TeacherInfoVo vo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postGetTeacherInfo(EditPersonInfoActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(EditPersonInfoActivity.this));
                    // The Data parameter repeats the stored UserId.
                    hcu.addParam("Data", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));


                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 is the only success. The raw response string is then parsed with
                    // Gson into TeacherInfoVo.
                    if (x2HttpResultVo.getStatus() == 1) {

                        KstDialogUtil.getInstance().removeDialog(EditPersonInfoActivity.this);
                        Gson gson = new Gson();
                        vo = gson.fromJson(x2HttpResultVo.getResponseString(), TeacherInfoVo.class);

                    } else {
                        KstDialogUtil.getInstance().removeDialog(EditPersonInfoActivity.this);
                        LogUtil.e("=====请求失败，请检查网络");

                    }
                    // Unchecked cast to the caller's type parameter. update casts it back to
                    // TeacherInfoVo.
                    return (T) vo;

                }
            });
            Thread paThread = new KstThread(item, taskHandler);
            // The dialog is shown before the thread starts, so the removals in getObject and
            // update always come after it.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在请求个人资料");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with TCAgent.onPause below, for each time the screen is visible.
        TCAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");

    }


    /**
     * The cleanup that clears every pending message and callback on taskHandler runs 600 ms after
     * finish. The 300 ms event posted in onBackPressed therefore still fires before it.
     */
    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard from the decor view as the screen closes.
        hideKeyBoard(getWindow().getDecorView());
        if (taskHandler != null) {
            taskHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    // A null token clears every message and runnable on taskHandler, including any
                    // pending -1 network message.
                    taskHandler.removeCallbacksAndMessages(null);

                }
            }, 600);
        }

    }


	/*
     * 拍照相关
	 */

    DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {

        // which is the index into arrayString: 0 starts the camera and 1 starts the album. Other
        // indices do nothing.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: {
                    startCameraPicCut(dialog);
                    break;
                }
                case 1: {
                    startAlbumPick(dialog);
                    break;
                }
            }
        }

        /*** 拍照上传 */
        private void startCameraPicCut(DialogInterface dialog) {
            dialog.dismiss();
            // The extras after this one are camera hints. The one that matters is EXTRA_OUTPUT,
            // which sends the full picture to tempFile for the crop step.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("camerasensortype", 2);
            intent.putExtra("autofocus", true);
            intent.putExtra("fullScreen", false);
            intent.putExtra("showActionIcons", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

        }

        /*** 相册上传 */
        private void startAlbumPick(DialogInterface dialog) {
            dialog.dismiss();
            // Picks an image from the external media store. The chosen Uri comes back in the
            // result intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        }

    };

    @Override
    public void onBackPressed() {
        // Activity.onBackPressed finishes the activity by default, so finish runs here and again
        // at the end, and each call posts its own 600 ms cleanup.
        super.onBackPressed();
        taskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted under this tag, so subscribers registered for it receive the event after
                // the screen has started closing.
                EventBus.getDefault().post(new ModifyPersonInfoEvent(), "Tag_ModifyPersonInfoEvent");
            }
        }, 300);

        finish();
    }


    private void startPhotoZoom(Uri uri, int size) {

        // Asks the crop activity for a square cut: 1:1 aspect and size-by-size output, 150 by 150
        // from onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // Makes the crop return the bitmap in the result extras under data, where setPicToView
        // reads it.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {

        // If there are no extras, nothing is saved or uploaded.
        Bundle bundle = picdata.getExtras();

        if (bundle != null) {
            // saveImg recycles this bitmap after writing it, so it must not be used after that
            // call.
            Bitmap photo = bundle.getParcelable("data");
            // 把流数据 转换成 本地指定的文件路径 .png
            File file = null;
            try {
                // A failed write reaches this catch and leaves file null, so the put below throws
                // and nothing is uploaded.
                file = saveImg(photo, getPhotoFileName());
                filepath = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestParams params = new RequestParams();


            try {
                // RequestParams.put with a File throws FileNotFoundException when the file is null
                // or does not exist. That case shows a toast and uploads nothing.
                params.put("profile_picture", file);
                // The UserId defaults to an empty string here, not the "0" used by the other
                // requests.
                params.put("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""));
                params.put("imgtype", "10");
            } catch (Exception e) {
                ToastUtil.getInstance().makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }


            // Offline shows the error_net text. The avatar file already written by saveImg stays
            // on disk.
            if (Tools.isConnectNet(this)) {
                myAsyncHttpClient.post(this, UrlUtil.getPostFileUrl(this), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        LogUtil.e("onSuccess statusCode=" + statusCode);
                        // Only status 200 shows the success toast. The dialog is removed and the
                        // local file shown for any success code.
                        if (statusCode == 200) {
                            ToastUtil.getInstance().makeText(EditPersonInfoActivity.this.getApplicationContext(), "上传成功",
                                    Toast.LENGTH_SHORT).show();
                        }

                        KstDialogUtil.getInstance().removeDialog(EditPersonInfoActivity.this);

                        LogUtil.e("filepath===" + filepath);
                        // Shows the freshly saved local file, not a copy fetched back from the
                        // server.
                        ImageManager2.from(EditPersonInfoActivity.this).displayImage(teachermodify_imghead, "file:///" + filepath,
                                R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(tmpTeacherInfoItemVo == null ? null : tmpTeacherInfoItemVo.getSex()));


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        LogUtil.e("onFailure 上传失败=" + statusCode);
                        ToastUtil.getInstance().makeText(EditPersonInfoActivity.this.getApplicationContext(), "上传失败",
                                Toast.LENGTH_SHORT).show();
                        KstDialogUtil.getInstance().removeDialog(EditPersonInfoActivity.this);
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        LogUtil.e("TTT", bytesWritten + " / " + totalSize);
                    }
                });

                // Shown after the post starts. onSuccess and onFailure each remove it.
                KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在上传头像,请稍等...");
            } else {
                ToastUtil.getInstance().showToast(this, getText(R.string.error_net).toString());
            }
        }

    }


    /**
     * 保存文件
     */
    public static File saveImg(Bitmap bitmap, String fileName) throws Exception {
        // Writes into an avatar folder under the external storage root, named fileName plus
        // ".jpg". An existing file with that name is deleted first and missing folders are
        // created.
        FileOutputStream fos;
        File file = null;
        try {
            String path = Environment.getExternalStorageDirectory() + "/" + "Exclusiveteacher" + "/avatar";
            file = new File(path + File.separator + fileName + ".jpg");
            if (file.exists())
                file.delete();
            File folder = new File(path);
            if (!folder.exists())
                folder.mkdirs();
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Compressed as PNG. PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The bitmap is recycled here, so the caller's reference is unusable after this method
            // returns.
            bitmap.recycle();

        } catch (Exception e) {
            // Logs and rethrows, so the caller sees the failure and gets no file.
            LogUtil.e(LOG.getStackString(e));
            throw e;
        }
        return file;
    }

    /**
     * One watcher per text field. Its key is the field name posted by updateFieldValue.
     */
    private class MyTextWatcher implements TextWatcher {
        private String key;
        /**
         * Each watcher has its own Handler, made in the constructor on the thread that builds it.
         * Debouncing one field never cancels another field's pending submit.
         */
        private Handler handler;

        private MyTextWatcher() {
        }

        public MyTextWatcher(String key) {
            super();
            this.key = key;
            handler = new Handler();

        }

        /**
         * <p/>
         * This method is called to notify you that, within <code>s</code>,
         * the <code>count</code> characters beginning at <code>start</code>
         * are about to be replaced by new text with length <code>after</code>.
         * It is an error to attempt to make changes to <code>s</code> from
         * this callback.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * <p/>
         * This method is called to notify you that, within <code>s</code>,
         * the <code>count</code> characters beginning at <code>start</code>
         * have just replaced old text that had length <code>before</code>.
         * It is an error to attempt to make changes to <code>s</code> from
         * this callback.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * 文本变化后延迟提交，连续输入时只提交最后一次
         */
        @Override
        public void afterTextChanged(final Editable s) {
            LogUtil.e("key=" + key + " value=" + s.toString());
            // Each watcher owns its own Handler, so this clears only this field's pending submit
            // and leaves other fields and the activity's taskHandler alone. For example, keystrokes at
            // 0, 500 and 900 ms give a single request at about 2000 ms.
            handler.removeCallbacksAndMessages(null);

            // Waits 1100 ms after the last change before posting.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // s is the live Editable, read when the runnable runs, so this sends the
                    // field's text at that moment.
                    updateFieldValue(key, s.toString());
                }
            }, 1100);


        }

        /**
         * run reads key when it fires, so a setKey before a pending submit changes the name that
         * submit is sent under.
         */
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps from every view that registered this activity as its click listener.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.teachermodify_imghead:
                // Builds a list dialog from arrayString and titleString, with onDialogClick
                // handling the chosen index.
                AlertDialog.Builder dialog = AndroidClass.getListDialogBuilder(EditPersonInfoActivity.this, arrayString, titleString,
                        onDialogClick);
                dialog.show();

                break;
            case R.id.teachermodify_persontag:
                Intent it = new Intent();
                it.setClass(EditPersonInfoActivity.this, MyPersonTagActivity.class);
                // Request code 0 is read back in onActivityResult to show the returned tags.
                startActivityForResult(it, 0);//MyPersontag返回
                break;
            case R.id.personinfo_photo:
                // Started without a result, so nothing on this screen is refreshed when it
                // returns.
                Intent intent_photo = new Intent(this, MyGalleryActivity.class);
                startActivity(intent_photo);

                break;

            case R.id.btn_toauth:
                // Also started without a result. The auth checkboxes here change only on the next
                // profile load.
                Intent intent_toauth = new Intent(EditPersonInfoActivity.this, PersonalAuthActivity.class);
                startActivity(intent_toauth);
                break;

            default:
                break;
        }

    }


}
