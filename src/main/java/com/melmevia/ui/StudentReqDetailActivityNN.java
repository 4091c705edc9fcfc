/*
 * Shows the details of one student's tutoring request and lets the user go on to order it.
 * onCreate inflates the layout, registers with EventBus and the application's activity list, and
 * reads the request id. It then injects the annotated views, wires the buttons in initData and
 * fills every field from the launching Intent's extras in filldata. getData can also POST the
 * request id on a KstThread behind a progress dialog; a good result is parsed into
 * studentRequestItemVo and handed to the main-thread handler, which calls filldata again. The
 * submit button sends a logged-out user to login and a logged-in user to
 * TeacherReqBuyOrderActivity.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.StudentRequestItemVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentReqDetailActivityNN extends BaseActivity
        implements View.OnClickListener {
    private final String TAG = StudentReqDetailActivityNN.class.getSimpleName();
    @ViewComponent(id = R.id.button_sumbit)
    private Button button_sumbit;
    @ViewComponent(id = R.id.student_name)
    private TextView student_name;
    @ViewComponent(id = R.id.student_Sex)
    private TextView student_Sex;
    @ViewComponent(id = R.id.student_Signature)
    private TextView student_Signature;
    @ViewComponent(id = R.id.student_SchoolName)
    private TextView student_SchoolName;
    @ViewComponent(id = R.id.left_btn)
    private Button left_btn;
    @ViewComponent(id = R.id.tv_title)
    private TextView tv_title;
    @ViewComponent(id = R.id.imagebtn_head)
    private ImageView imagebtn_head;
    @ViewComponent(id = R.id.textview_course)
    private TextView textview_course;
    @ViewComponent(id = R.id.textview_datetime)
    private TextView textview_datetime;
    @ViewComponent(id = R.id.textview_sex_stueq)
    private TextView textview_sex_stueq;
    @ViewComponent(id = R.id.textview_postmode)
    private TextView textview_postmode;
    @ViewComponent(id = R.id.textview_address_stueq)
    private TextView textview_address_stueq;
    @ViewComponent(id = R.id.textview_pricearea)
    private TextView textview_pricearea;
    @ViewComponent(id = R.id.textview_remark)
    private TextView textview_remark;

    /**
     * Written on the worker thread in getData before message 1 is sent, so the main thread reads
     * it only after the handler receives that message.
     */
    private StudentRequestItemVo studentRequestItemVo;
    private String userid;

    /**
     * Taken from the "id" extra; it is sent as the requestid parameter in getData and forwarded
     * under the same key to the order screen.
     */
    private String requestid;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so messages sent from the worker thread run their UI work on the main thread. What 1
     * refills the views; what -1 shows a network-failure toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    filldata();
                    break;
                case -1:
                    Toast.makeText(StudentReqDetailActivityNN.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.x2_studentrequest_detail_n, null);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Paired with the unregister in onDestroy, so the bus does not keep a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        MainApplication.getInstance().addActivity(this);
        requestid = getIntent().getStringExtra("id");
        AnnotationParser annotationParser = AnnotationParser.getInstance();
        // This must come before initData, which dereferences left_btn, tv_title and button_sumbit.
        annotationParser.initAllComponent(this);
        initView(view);
        initData();
        // filldata reads only Intent extras, so the screen is filled at once without waiting for a
        // network call.
        filldata();
    }

     public void initView(View view) {
    }

    public void initData() {
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        tv_title.setText("需求明细");
        button_sumbit.setOnClickListener(this);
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

    /**
     * Builds a TaskItem whose listener does the POST through syncConnectNew and reports through
     * handler, then hands it to a KstThread with the same handler.
     */
    private void getData() {
        try {
            TaskItem taskItem = new TaskItem();
            taskItem.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(
                            UrlUtil.getStudentMessagPostGetReuestClassUrl(StudentReqDetailActivityNN.this),
                            HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(StudentReqDetailActivityNN.this));
                    hcu.addParam("requestid", requestid);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 means a response arrived; the progress dialog is removed in both
                    // branches. If result_code is not "1", or the JSON fails to parse, no message
                    // is sent and the screen keeps what it shows.
                    if (x2HttpResultVo.getStatus() == 1) {
                        KstDialogUtil.getInstance().removeDialog(StudentReqDetailActivityNN.this);
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            // getString throws JSONException when result_code is missing; the
                            // catch below only prints it.
                            if (jsonObject.getString("result_code").equals("1")) {
                                studentRequestItemVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), StudentRequestItemVo.class);
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        KstDialogUtil.getInstance().removeDialog(StudentReqDetailActivityNN.this);
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }

                @Override
                public <T> void update(T t) {

                }
            });
            Thread paThread = new KstThread(taskItem, handler);
            // The dialog is shown before the thread starts, so the worker's removeDialog cannot
            // run before the dialog exists.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            KstDialogUtil.getInstance().removeDialog(this);
        }
    }

    private void filldata() {
        // Every value comes from the launching Intent. A missing string extra is null:
        // setText(null) shows an empty field, but in the concatenations below it becomes the text
        // "null".
        String headurl = getIntent().getStringExtra("HeadImgUrl");
        ImageManager2.from(this).displayImage(imagebtn_head, headurl,
                R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(getIntent().getStringExtra("Sex")));
        student_name.setText(getIntent().getStringExtra("Name"));
        student_Signature.setText(getIntent().getStringExtra("Signature"));
        student_Sex.setText(getIntent().getStringExtra("Sex"));
        student_SchoolName.setText(getIntent().getStringExtra("SchoolName"));
        textview_course.setText(getIntent().getStringExtra("GradeName")+"->"+getIntent().getStringExtra("SubjectName"));
        textview_datetime.setText(getIntent().getStringExtra("StartTime")+"至"+getIntent().getStringExtra("EndTime"));
        // A null and an empty TeacherSex both show the same no-preference label; any other value
        // is shown as it is.
        if (getIntent().getStringExtra("TeacherSex")!=null){
            if (getIntent().getStringExtra("TeacherSex").equals("")){
                textview_sex_stueq.setText("不限");
            } else {
                textview_sex_stueq.setText(getIntent().getStringExtra("TeacherSex"));
            }
        } else {
            textview_sex_stueq.setText("不限");
        }
        // The default -1 matches no case, so an absent or unknown PositionMode leaves the text the
        // layout gave it.
        switch (getIntent().getIntExtra("PositionMode",-1)){
            case 0:
                textview_postmode.setText("双方协商");
                break;
            case 1:
                textview_postmode.setText("老师上门");
                break;
            case 2:
                textview_postmode.setText("老师提供");
                break;
        }
        textview_address_stueq.setText(getIntent().getStringExtra("Location"));
        // A missing price defaults to 0. For example, MinPrice 50.0 and Price 80.5 give "50-80.5"
        // followed by the unit suffix.
        textview_pricearea.setText(doubleTrans(getIntent().getDoubleExtra("MinPrice", 0)) + "-" + doubleTrans(getIntent().getDoubleExtra("Price", 0))
                + "元/小时");
        textview_remark.setText(getIntent().getStringExtra("LessonDescript"));
    }

    /**
     * Removes the ".0" from whole numbers: 50.0 rounds to 50 and the difference is 0, so it
     * returns "50". 80.5 rounds to 81 and the difference is 0.5, so it returns "80.5".
     */
    public static String doubleTrans(double d) {
        if (Math.round(d) - d == 0) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");
    }

    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        // The queued messages are cleared 200 ms after finish; a message that a worker thread
        // sends after that point is still delivered.
        if (handler != null)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.button_sumbit:
                // A missing or empty UserId counts as logged out. The login screen is started and
                // this screen closes, so returning from login does not come back here.
                if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))) {
                    ToastUtil.getInstance().makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivityN.class));
                    finish();
                } else {
                    Intent startIntent = new Intent(this, TeacherReqBuyOrderActivity.class);
                    // TeacherSex is forwarded under the key "teacherSex", with a lowercase t,
                    // which the receiving activity has to use.
                    startIntent.putExtra("teacherSex",
                            getIntent().getStringExtra("TeacherSex"));
                    startIntent.putExtra("requestid", requestid);
                    startActivity(startIntent);
                }
                break;
        }
    }
}
