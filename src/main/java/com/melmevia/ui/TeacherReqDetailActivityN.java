/*
 * Shows one teacher's profile page for the id passed in the "TeacherId" intent extra. onCreate
 * binds the annotated views and then calls initData, which starts a blocking POST inside a
 * TaskItem listener handed to KstThread. On success the parsed TeacherDetailInfoBean is stored and
 * message 1 makes the main-thread handler run filldata, which fills the text fields, check boxes,
 * the single-row photo grid and the class and 1v1 lesson lists. The favorite icon sends an add or
 * delete request chosen by iscollect, and the replies (messages 2 and 3) flip that flag. The
 * static isCancelPayment flag makes onResume clear the appended data and load the page again.
 */
package com.melmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.Bean.Model1v1ClassSettingBean;
import com.melmevia.Bean.Table;
import com.melmevia.Bean.TeacherDetailInfo;
import com.melmevia.Bean.TeacherDetailInfoBean;
import com.melmevia.adapter.ClassLessonItemAdapter;
import com.melmevia.adapter.OneToOneLessonItemAdapter;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.General;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageManager2;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲师详情页
 */
public class TeacherReqDetailActivityN extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = TeacherReqDetailActivityN.class.getSimpleName();
    /**
     * 老师ID
     */
    private String TeacherId = "";
    /**
     * 老师的一些标签
     */
    private String LabelString = "";
    /**
     * 是否收藏
     */
    private boolean iscollect = false;
    /**
     * 通过TeacherId服务器返回的讲师信息
     */
    private TeacherDetailInfoBean teacherDetailInfoBean;
    /**
     * Photo URLs shown by GridAdapter, which reads this list directly. filldata fills it from the
     * bean's photo list, or nophotodisplay adds the single NO_Photo entry, so its size also sets
     * the grid's column count.
     */
    private ArrayList<String> photourldata;
    /**
     * Replaced with a new adapter on each fill, after photourldata has been filled.
     */
    private GridAdapter adapter;
    /**
     * 班级课程数据集合
     */
    private List<Table> tableList;
    private ClassLessonItemAdapter classLessonItemAdapter;
    /**
     * 1对1课程集合
     */
    private List<Model1v1ClassSettingBean> model1v1ClassSettingBeanList;
    private OneToOneLessonItemAdapter oneToOneLessonItemAdapter;
    /**
     * Root of the inflated layout, passed to setContentView in onCreate.
     */
    private View view;

    // 无照片时默认显示的图片
    private String NO_Photo = "R.drawable.no_photo";
    /**
     * Set to true only by the reload in onResume and never set back. After that, a -1 failure
     * message closes the page instead of leaving it half filled.
     */
    private boolean isNotwork = false;
    /**
     * 为true时在onResume中重新加载讲师信息
     */
    public static boolean isCancelPayment = false;
    @ViewComponent(id = R.id.checkbox_id_auth)
    private CheckBox checkbox_id_auth;
    @ViewComponent(id = R.id.checkbox_zhiche_auth)
    private CheckBox checkbox_zhiche_auth;
    @ViewComponent(id = R.id.checkbox_education)
    private CheckBox checkbox_education;
    @ViewComponent(id = R.id.checkbox_void_auth)
    private CheckBox checkbox_void_auth;
    @ViewComponent(id = R.id.checkbox_zige_auth)
    private CheckBox checkbox_zige_auth;
    /**
     * 自定义顶部
     */
    @ViewComponent(id = R.id.tv_title)
    private TextView tv_title;
    /**
     * 返回按钮
     */
    @ViewComponent(id = R.id.left_btn)
    private Button left_btn; // 返回按钮

    /**
     * gridviewsingleline sizes this grid so that all photos sit in one row.
     */
    @ViewComponent(id = R.id.teacherinfo_gridview)
    private GridView teacherinfo_gridview;// 照片列表
    @ViewComponent(id = R.id.teacherinfo_classlesson_layout)
    private LinearLayout teacherinfo_classlesson_layout;// 班级课程layout

    @ViewComponent(id = R.id.teacherinfo_headimg)
    private ImageView teacherinfo_headimg;// 教师头像
    @ViewComponent(id = R.id.teacherinfo_collectimg)
    private ImageView teacherinfo_collectimg;// 收藏
    @ViewComponent(id = R.id.teacherinfo_name)
    private TextView teacherinfo_name;// 老师姓名
    @ViewComponent(id = R.id.teacherinfo_sex)
    private ImageView teacherinfo_sex;// 老师性别
    @ViewComponent(id = R.id.teacherinfo_collectxt)
    private TextView teacherinfo_collectxt; // 收藏 文字

    @ViewComponent(id = R.id.teacherinfo_Signature)
    private TextView teacherinfo_Signature;// 签名
    @ViewComponent(id = R.id.teacherinfo_LevelStar)
    private TextView teacherinfo_LevelStar;// 星级
    @ViewComponent(id = R.id.teacherinfo_evaluationnum)
    private TextView teacherinfo_evaluationnum;// 评论
    @ViewComponent(id = R.id.teacherinfo_evaluationnumlayout)
    private LinearLayout teacherinfo_evaluationnumlayout;// 评论Layout
    @ViewComponent(id = R.id.teacherinfo_EducationId)
    private TextView teacherinfo_EducationId;// 学历
    @ViewComponent(id = R.id.teacherinfo_GraduateSchool)
    private TextView teacherinfo_GraduateSchool;// 毕业学校
    @ViewComponent(id = R.id.teacherinfo_RanksId)
    private TextView teacherinfo_RanksId;// 等级
    @ViewComponent(id = R.id.teacherinfo_WorkYears)
    private TextView teacherinfo_WorkYears; // 教龄
    @ViewComponent(id = R.id.teacherinfo_ClassAddress)
    private TextView teacherinfo_ClassAddress;// 授课地址
    @ViewComponent(id = R.id.teacherinfo_LabelList)
    private TextView teacherinfo_LabelList;// 标签
    @ViewComponent(id = R.id.teacherinfo_IntroduceSelf)
    private TextView teacherinfo_IntroduceSelf;// 自我介绍
    @ViewComponent(id = R.id.teacherinfo_ClassLesson)
    private ListView teacherinfo_ClassLesson;// 班级课程
    @ViewComponent(id = R.id.teacherinfo_1v1lesson_layout)
    private LinearLayout teacherinfo_1v1lesson_layout;
    @ViewComponent(id = R.id.teacherinfo_OneToOneLesson)
    private ListView teacherinfo_OneToOneLesson;// 1v1课程

    /**
     * Handler built with no Looper argument, so it uses the looper of the thread that creates the
     * activity, the main thread, which lets its cases touch views. Codes: 1 = detail loaded, 2 =
     * favorited, 3 = favorite removed, -1 = HTTP failure or an unparsable favorite reply, -2 =
     * detail result_code not "1" or unparsable detail JSON.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // teacherDetailInfoBean was assigned before this message was sent, so filldata
                    // reads the new data.
                    filldata();
                    break;
                case 2:// 收藏
                    iscollect = true;
                    teacherinfo_collectimg.setBackgroundResource(R.drawable.xin02);
                    teacherinfo_collectxt.setText("已收藏");
                    Toast.makeText(TeacherReqDetailActivityN.this, "收藏成功!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:// 取消收藏
                    iscollect = false;
                    teacherinfo_collectimg.setBackgroundResource(R.drawable.xin01);
                    teacherinfo_collectxt.setText("收藏");
                    Toast.makeText(TeacherReqDetailActivityN.this, "取消收藏成功!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // isNotwork is true only after an onResume reload. A failed reload finishes
                    // the page, and the toast below is still shown.
                    if (isNotwork) {
                        finish();
                    }
                    Toast.makeText(TeacherReqDetailActivityN.this, "请求失败，请检查网络!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(TeacherReqDetailActivityN.this, "获取信息失败，请重试！",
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
        view = getLayoutInflater().inflate(R.layout.x2_teacherrequest_detail_n, null);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        AppManager.getAppManager().addActivity(this);
        // getStringExtra returns null when the extra is missing, replacing the "" default. That
        // value is then sent as the "Data" parameter of every request.
        TeacherId = getIntent().getStringExtra("TeacherId");
        AnnotationParser parser = AnnotationParser.getInstance();
        // Must run before initData, because initData calls methods on the annotated view fields.
        parser.initAllComponent(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with TCAgent.onPause in onPause.
        TCAgent.onResume(this);
        // filldata appends to LabelString and photourldata. Both are emptied before reloading,
        // otherwise the labels and photos from the first load would show twice. photourldata
        // already exists here because onCreate runs initData before the first onResume.
        if (isCancelPayment) {
            // Any network failure during this reload now finishes the activity (see handler case
            // -1).
            isNotwork = true;
            LabelString = ""; // 清空标签list
            photourldata.clear();
            initTeacherRequestDetail();
            // Reset so that later resumes do not reload again until the flag is set once more.
            isCancelPayment = false;
        }
    }

    /**
     * Wires the click listeners and then starts the first load. The activity is both listeners, so
     * onClick and onItemClick dispatch by view id. photourldata is created here, before the
     * request, so filldata has a list to append to.
     */
    public void initData() {
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        teacherinfo_collectimg.setOnClickListener(this);
        teacherinfo_ClassLesson.setOnItemClickListener(this);
        teacherinfo_OneToOneLesson.setOnItemClickListener(this);
        teacherinfo_evaluationnumlayout.setOnClickListener(this);
        photourldata = new ArrayList<String>();
        initTeacherRequestDetail();
        teacherinfo_gridview.setOnItemClickListener(this);
    }

    /**
     * 请求讲师详情，成功后通知hander填充页面
     */
    private void initTeacherRequestDetail() {
        // The request reports only through handler. teacherDetailInfoBean is assigned before
        // message 1 is sent, so filldata reads the new data.
        try {
            // getObject holds the blocking HTTP work and the result parsing. update is left empty.
            // The item is handed to KstThread together with handler.
            TaskItem taskItem = new TaskItem();
            taskItem.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T t) {
                }

                @Override
                public <T> T getObject() {
                    // Stays null when the HTTP status is not 1, and is then returned as null.
                    TeacherDetailInfo teacherDetailInfo = null;
                    HttpClientUtil hcu = new HttpClientUtil(
                            UrlUtil.postGetTeacherDetail(TeacherReqDetailActivityN.this),
                            HttpClientUtil.METHOD_POST);
                    // UserId and token come from shared preferences and fall back to "0" when they
                    // are not stored.
                    hcu.addParam("UserId",
                            SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token",
                            SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(TeacherReqDetailActivityN.this));
                    hcu.addParam("Data", TeacherId);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // The progress dialog is removed in both branches before any message is sent.
                    if (x2HttpResultVo.getStatus() == 1) {
                        KstDialogUtil.getInstance().removeDialog(TeacherReqDetailActivityN.this);
                        teacherDetailInfo = new TeacherDetailInfo();
                        JSONObject json;
                        try {
                            json = new JSONObject(x2HttpResultVo.getResponseString());
                            String result_code = json.getString("result_code");
                            // The response is parsed twice: once as a JSONObject to check
                            // result_code, then as a whole by Gson into TeacherDetailInfo, whose
                            // data field is the bean.
                            if (result_code.equals("1")) {
                                teacherDetailInfo = JsonUtils.getGson().fromJson(
                                        x2HttpResultVo.getResponseString(),
                                        TeacherDetailInfo.class);
                                teacherDetailInfoBean = teacherDetailInfo.getData();
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-2);
                        }

                    } else {
                        KstDialogUtil.getInstance().removeDialog(TeacherReqDetailActivityN.this);
                        handler.sendEmptyMessage(-1);
                    }
                    // Unchecked cast of the parsed object (or null) to the caller's type
                    // parameter.
                    return (T) teacherDetailInfo;
                }
            });
            // The dialog is shown before the thread starts, so its removal inside getObject always
            // follows its creation.
            Thread paThread = new KstThread(taskItem, handler);
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "加载中...");
            paThread.start();
        } catch (Exception e) {
            // Removes the dialog if building or starting the task throws, so it does not stay on
            // screen.
            LogUtil.e(Log.getStackTraceString(e));
            KstDialogUtil.getInstance().removeDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with TCAgent.onResume in onResume.
        TCAgent.onPause(this);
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

    /**
     * Assumes teacherDetailInfoBean and its sex, label, photo and lesson lists are non-null. It
     * appends to LabelString and photourldata, so both must start empty. onResume clears them
     * before a reload.
     */
    public void filldata() {
        teacherinfo_collectimg.setVisibility(View.VISIBLE);
        tv_title.setText(teacherDetailInfoBean.getName() + "-个人信息");
        // Only the exact value "男" selects the boy icon. Any other value, including an empty
        // string, shows the girl icon.
        if (teacherDetailInfoBean.getSex().equals("男")) {
            teacherinfo_sex.setBackgroundResource(R.drawable.boy2x); // 男生
        } else {
            teacherinfo_sex.setBackgroundResource(R.drawable.girl2x); // 女生
        }
        // The server's favorite state sets iscollect, which decides whether the next tap on the
        // heart sends an add or a delete request.
        if (teacherDetailInfoBean.isHasFovirated()) {
            teacherinfo_collectimg.setBackgroundResource(R.drawable.xin02);
            teacherinfo_collectxt.setText("已收藏");
            iscollect = true;
        } else {
            teacherinfo_collectimg.setBackgroundResource(R.drawable.xin01);
            teacherinfo_collectxt.setText("收藏");
            iscollect = false;
        }
        String headurl = teacherDetailInfoBean.getMyPhoto();// 头像
        // Loads the head photo URL into the avatar, passing a fallback drawable and a value that
        // TeacherUtils derives from the sex string.
        ImageManager2.from(this).displayImage(teacherinfo_headimg, headurl,
                R.drawable.home_page_user_icon,
                TeacherUtils.getInstance().getSexByStr(teacherDetailInfoBean.getSex()));
        teacherinfo_name.setText(teacherDetailInfoBean.getName());// 老师姓名
        teacherinfo_Signature.setText(teacherDetailInfoBean.getSignature());// 签名
        // TeacherUtils turns the star level into a background drawable id.
        teacherinfo_LevelStar.setBackgroundResource(TeacherUtils.getInstance()
                .getBackgroundDrawableBy(teacherDetailInfoBean.getLevelStar()));
        teacherinfo_evaluationnum.setText(teacherDetailInfoBean.getEvaluationNum()
                + "条评价");// 评价
        // Ids 0 to 6 map to education levels. Any other id leaves the text view as it was.
        switch (teacherDetailInfoBean.getEducationId()) {
            case 0:
                teacherinfo_EducationId.setText("初中及以下");
                break;
            case 1:
                teacherinfo_EducationId.setText("高中");
                break;
            case 2:
                teacherinfo_EducationId.setText("中专");
                break;
            case 3:
                teacherinfo_EducationId.setText("大专");
                break;
            case 4:
                teacherinfo_EducationId.setText("本科");
                break;
            case 5:
                teacherinfo_EducationId.setText("硕士");
                break;
            case 6:
                teacherinfo_EducationId.setText("博士");
                break;
            default:
                break;
        }
        teacherinfo_GraduateSchool.setText(teacherDetailInfoBean
                .getGraduateSchool());// 毕业学校
        // Both -1 and 0 show the unverified label. Ids outside -1 to 4 leave the text as it was.
        switch (teacherDetailInfoBean.getRanksId()) {
            case -1:
                teacherinfo_RanksId.setText("未认证");
                break;
            case 0:
                teacherinfo_RanksId.setText("未认证");
                break;
            case 1:
                teacherinfo_RanksId.setText("初级教师");
                break;
            case 2:
                teacherinfo_RanksId.setText("中级教师");
                break;
            case 3:
                teacherinfo_RanksId.setText("高级教师");
                break;
            case 4:
                teacherinfo_RanksId.setText("特级教师");
                break;
            default:
                break;
        }
        // Work years get a year suffix, e.g. 5 shows "5年".
        teacherinfo_WorkYears.setText(teacherDetailInfoBean.getWorkYears() + "年");// 教龄
        teacherinfo_ClassAddress.setText(teacherDetailInfoBean.getClassAddress());// 授课地址
        // Each label is appended with a trailing space, e.g. ["数学","英语"] gives "数学 英语 ". The text
        // is set on every pass, so the last pass shows the full string. An empty list leaves the
        // view unchanged.
        for (int i = 0; i < teacherDetailInfoBean.getLabelList().size(); i++) {
            LabelString += teacherDetailInfoBean.getLabelList().get(i)
                    + " ";// 加空格
            teacherinfo_LabelList.setText(LabelString);// 标签
        }

        // Status 2 counts as verified. Every other status leaves the box unchecked.
        checkbox_id_auth.setChecked(teacherDetailInfoBean.getConfirmIDCardStatus() == 2);
        checkbox_education.setChecked(teacherDetailInfoBean.getConfirmEducationStatus() == 2);
        checkbox_zhiche_auth.setChecked(teacherDetailInfoBean.getConfirmRankStatus() == 2);
        checkbox_void_auth.setChecked(teacherDetailInfoBean.getConfirmVideoStatus() == 2);
        checkbox_zige_auth.setChecked(teacherDetailInfoBean.getConfirmQualificationStatus() == 2);
        // Null or empty introductions are skipped, so the layout's own text stays.
        if (teacherDetailInfoBean.getIntroduceSelf() != null && !teacherDetailInfoBean.getIntroduceSelf().equals("")) {
            teacherinfo_IntroduceSelf.setText(teacherDetailInfoBean
                    .getIntroduceSelf());// 个人介绍
        }
        // Detects an empty photo list by comparing the list's toString with "[]".
        if (!teacherDetailInfoBean.getPhotoUrlList().toString()
                .equals("[]")) { // 不为空数组
            for (int i = 0; i < teacherDetailInfoBean.getPhotoUrlList()
                    .size(); i++) {
                photourldata.add(teacherDetailInfoBean.getPhotoUrlList().get(i)
                        .getMediaUrl());
            }
            // gridviewsingleline reads photourldata.size(), so it must run after the loop has
            // added the URLs.
            gridviewsingleline();
            adapter = new GridAdapter(this);
            teacherinfo_gridview.setAdapter(adapter);
        } else {
            nophotodisplay();
        }

        // 班级课程
        tableList = teacherDetailInfoBean.getClassLessonList();
        // The class-lesson section is hidden when the list is empty. This list is also what
        // onItemClick indexes into.
        if (tableList.size() > 0) {
            teacherinfo_classlesson_layout.setVisibility(View.VISIBLE);
            classLessonItemAdapter = new ClassLessonItemAdapter(
                    tableList, TeacherReqDetailActivityN.this);
            teacherinfo_ClassLesson.setAdapter(classLessonItemAdapter);
        } else {
            teacherinfo_classlesson_layout.setVisibility(View.GONE);
        }

        // 1v1课程
        model1v1ClassSettingBeanList = teacherDetailInfoBean.getOneToOneLessonList();
        // Same show-or-hide rule for the 1v1 lessons, which onItemClick reads by position.
        if (model1v1ClassSettingBeanList.size() > 0) {
            teacherinfo_1v1lesson_layout.setVisibility(View.VISIBLE);
            oneToOneLessonItemAdapter = new OneToOneLessonItemAdapter(model1v1ClassSettingBeanList, this);
            teacherinfo_OneToOneLesson.setAdapter(oneToOneLessonItemAdapter);
        } else {
            teacherinfo_1v1lesson_layout.setVisibility(View.GONE);
        }
    }

    // 让照片在gridview中单行横向排列
    private void gridviewsingleline() {
        // Each photo column is a third of the screen width. The grid is made as wide as all the
        // columns together, so the photos stay in one row.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度
        ViewGroup.LayoutParams lm = teacherinfo_gridview.getLayoutParams();
        // Example: a 1080 px screen with 4 photos gives (360 + 1) * 4 = 1444 px total width with
        // 360 px columns. That is 1 spare pixel per column.
        lm.width = (screenWidth / 3 + 1) * (photourldata.size());
        lm.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        teacherinfo_gridview.setLayoutParams(lm);
        teacherinfo_gridview.setColumnWidth(screenWidth / 3);
        // NO_STRETCH keeps columns at the fixed width instead of spreading them over the wide
        // grid.
        teacherinfo_gridview.setStretchMode(GridView.NO_STRETCH);
        teacherinfo_gridview.setNumColumns(photourldata.size());
    }

    /**
     * 为gridview添加一张默认显示图片
     */
    private void nophotodisplay() {
        // The grid shows one tile for the placeholder entry. onItemClick ignores taps on it
        // because the bean's photo list is empty.
        photourldata.add(NO_Photo);
        gridviewsingleline();
        adapter = new GridAdapter(this);
        teacherinfo_gridview.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // After the activity finishes, the keyboard is hidden. 200 ms later all pending messages
        // and callbacks on handler are dropped, so results that arrive late are not handled by a
        // closed page.
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view: back, favorite toggle, or the evaluation row.
        switch (v.getId()) {
            case R.id.left_btn:// 返回
                finish();
                break;
            case R.id.teacherinfo_collectimg:// 收藏或取消
                // iscollect picks the request: false sends the add-favorite call and expects
                // message 2, true sends the delete call and expects message 3. The flag changes
                // only in the handler, so a second tap before the reply sends the same request
                // again.
                if (!iscollect) {
                    try {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setListener(new TaskObjectListener() {
                            @Override
                            public <T> void update(T t) {
                            }

                            @Override
                            public <T> T getObject() {
                                HttpClientUtil hcu = new HttpClientUtil(
                                        UrlUtil.postNewMyFavorited(TeacherReqDetailActivityN.this),
                                        HttpClientUtil.METHOD_POST);
                                hcu.addParam(
                                        "UserId",
                                        SharedPreferencesUtils.getInstance().getStringValByKey(
                                                "UserId", "0"));
                                hcu.addParam("token", SharedPreferencesUtils
                                        .getInstance().getStringValByKey("token",
                                                "0"));
                                hcu.addParam("versionNo",
                                        TeacherUtils.getVersionName(TeacherReqDetailActivityN.this));
                                hcu.addParam("Data", TeacherId);
                                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                                if (x2HttpResultVo.getStatus() == 1) {
                                    KstDialogUtil.getInstance().removeDialog(TeacherReqDetailActivityN.this);
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(
                                                x2HttpResultVo.getResponseString());
                                        String result_code = json.getString("result_code");
                                        // If result_code is not "1", no message is sent. The
                                        // dialog is already gone and the favorite state stays as
                                        // it was.
                                        if (result_code.equals("1")) {
                                            handler.sendEmptyMessage(2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(-1);
                                    }
                                } else {
                                    KstDialogUtil.getInstance().removeDialog(TeacherReqDetailActivityN.this);
                                    handler.sendEmptyMessage(-1);
                                }
                                return null;
                            }
                        });
                        Thread paThread = new KstThread(taskItem, handler);
                        // The progress dialog here has empty text, unlike the "加载中..." dialog of
                        // the detail load.
                        KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
                        paThread.start();
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                        KstDialogUtil.getInstance().removeDialog(this);
                    }
                } else {
                    try {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setListener(new TaskObjectListener() {
                            @Override
                            public <T> void update(T t) {
                            }

                            @Override
                            public <T> T getObject() {

                                HttpClientUtil hcu = new HttpClientUtil(
                                        UrlUtil.postDeleteMyFavorited(TeacherReqDetailActivityN.this),
                                        HttpClientUtil.METHOD_POST);
                                hcu.addParam(
                                        "UserId",
                                        SharedPreferencesUtils.getInstance().getStringValByKey(
                                                "UserId", "0"));
                                hcu.addParam("token", SharedPreferencesUtils
                                        .getInstance().getStringValByKey("token",
                                                "0"));
                                hcu.addParam("versionNo",
                                        TeacherUtils.getVersionName(TeacherReqDetailActivityN.this));
                                hcu.addParam("Data", TeacherId);
                                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                                // Same flow as the add branch, but against the delete URL. A
                                // successful reply sends message 3, which clears iscollect.
                                if (x2HttpResultVo.getStatus() == 1) {
                                    KstDialogUtil.getInstance().removeDialog(TeacherReqDetailActivityN.this);
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(
                                                x2HttpResultVo.getResponseString());
                                        String result_code = json.getString("result_code");
                                        if (result_code.equals("1")) {
                                            handler.sendEmptyMessage(3);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(-1);
                                    }
                                } else {
                                    KstDialogUtil.getInstance().removeDialog(TeacherReqDetailActivityN.this);
                                    handler.sendEmptyMessage(-1);
                                }
                                return null;
                            }
                        });
                        Thread paThread = new KstThread(taskItem, handler);
                        KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
                        paThread.start();
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                        KstDialogUtil.getInstance().removeDialog(this);
                    }
                }

                break;
            case R.id.teacherinfo_evaluationnumlayout:// 评论
                // Opens the evaluation list only once the bean has loaded and there is at least
                // one evaluation. It passes TeacherId and viewflag "1".
                if (teacherDetailInfoBean != null && teacherDetailInfoBean.getEvaluationNum() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this,
                            PagingQueryTeacherEvaluation.class);
                    intent.putExtra("TeacherId", TeacherId);
                    intent.putExtra("viewflag", "1");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the id of the list or grid that was tapped.
        switch (parent.getId()) {
            case R.id.teacherinfo_gridview:// 照片展开
                // Position indexes the bean's photo list. filldata copied that list into
                // photourldata in the same order, so the tapped tile and the opened image match.
                // The empty-list check stops a tap on the placeholder tile.
                if (teacherDetailInfoBean != null && !teacherDetailInfoBean.getPhotoUrlList().toString().equals("[]")) {
                    Intent gridviewit = new Intent(this, LookLargerImgActivity.class);
                    gridviewit.putExtra("Photo_path", teacherDetailInfoBean.getPhotoUrlList().get(position).getMediaUrl());
                    startActivity(gridviewit);
                }
                break;
            case R.id.teacherinfo_ClassLesson:// 班级课程
                // No null check on the bean: these rows exist only after filldata has set the
                // adapter, and that needs a loaded bean.
                Intent it = new Intent();
                it.setClass(this, ClassLessonDetails.class);
                it.putExtra("id", teacherDetailInfoBean.getClassLessonList().get(position).getId());
                it.putExtra("TeacherName", teacherDetailInfoBean.getName());
                startActivity(it);
                break;
            case R.id.teacherinfo_OneToOneLesson:// 1v1课程
                Intent oneToOneIntent = new Intent();
                oneToOneIntent.setClass(this, OneToOneLessonDetails.class);
                // Passes the lesson id at this position together with TeacherId and the teacher's
                // name.
                oneToOneIntent.putExtra("id", teacherDetailInfoBean.getOneToOneLessonList()
                        .get(position).getId());
                oneToOneIntent.putExtra("TeacherId", TeacherId);
                oneToOneIntent.putExtra("TeacherName", teacherDetailInfoBean.getName());
                startActivity(oneToOneIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 根据手机的分辨率从 dip的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Multiplies dp by the screen density and adds 0.5 before truncating, which rounds
        // positive values. Example: density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so the result
        // is 21 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads photourldata live, so the list must be filled before the adapter is set on the grid.
     */
    class GridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public GridAdapter(Context context) {
            this.context = context;
            // The inflater is created from the outer activity, not from the context argument.
            mInflater = LayoutInflater.from(TeacherReqDetailActivityN.this);
        }

        @Override
        public int getCount() {
            return photourldata.size();
        }

        @Override
        public Object getItem(int position) {
            return photourldata.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = photourldata.get(position);
            ViewHolder holder = null;
            // Inflates a tile only when there is no recycled view. The ViewHolder stored in the
            // tag lets recycled tiles skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.personal_display_imgitem, null);
                holder = new ViewHolder();
                holder.personal_display_img = (ImageView) convertView.findViewById(R.id.personal_display_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Paths starting with "http" (which also covers https) load through ImageLoader with
            // General's options. Anything else, such as NO_Photo, loads the no_photo drawable
            // through the drawable scheme wrapped around its resource id.
            if (path.startsWith("http")) {
                ImageLoader.getInstance().displayImage(path,
                        holder.personal_display_img, General.optionsetting());
            } else {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                ImageDownloader.Scheme.DRAWABLE
                                        .wrap(String.valueOf(R.drawable.no_photo)),
                                holder.personal_display_img);
            }
            return convertView;
        }

        /**
         * Holds the single ImageView of a tile so that recycled views can reuse it.
         */
        class ViewHolder {
            ImageView personal_display_img;
        }
    }


}
