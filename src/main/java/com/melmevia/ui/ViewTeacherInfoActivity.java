/*
 * Shows one published lesson request, identified by the "requestid" intent extra, and lets a
 * logged-in user book it, or accept it when it is a virtual publish, and then go on to payment.
 * onCreate binds the annotated views, and initData starts initTeacherRequestDetail, which fetches
 * the detail as a KstThread task. Its update step stores teacherRequestItemVo, fills the screen
 * through refreshTeacherReqDetail and then chains initEvaluationRequestDetail to show the
 * evaluation count. The submit button opens a confirmation dialog (showDialog) whose yes button
 * calls postSaveOrder. postSaveOrder sends the quantity shown in textview_salenum with the request
 * id and, on success, opens PayOrderActivity and finishes. The click handlers read
 * teacherRequestItemVo, and the one handler field serves both the worker tasks and the delayed
 * RefreshSystemMsgEvent posts.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshSystemMsgEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.Dictionarie;
import com.melmevia.pojo.EvaluationInfoVo;
import com.melmevia.pojo.KeyValueVo;
import com.melmevia.pojo.TeacherRequestItemVo;
import com.melmevia.pojo.TeacherRequestViewVo;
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
import com.rengwuxian.materialdialog.MaterialDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick, switching on the view id, serves every view that registers this activity as
 * its listener.
 */
public class ViewTeacherInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewComponent(id = R.id.textview_unitprice)
    private TextView textview_unitprice;

    @ViewComponent(id = R.id.textview_address)
    private TextView textview_address;

    @ViewComponent(id = R.id.textview_username)
    private TextView textview_username;

    /**
     * Shown only when ConfirmQualificationStatus is 2; imagebtn_zheng below follows
     * ConfirmIDCardStatus in the same way.
     */
    @ViewComponent(id = R.id.imagebtn_shi)
    private ImageButton imagebtn_shi;

    @ViewComponent(id = R.id.imagebtn_zheng)
    private ImageButton imagebtn_zheng;

    /**
     * Shows the underlined evaluation count once the evaluation request succeeds; clicking it
     * opens EvaluationActivity when the detail is loaded.
     */
    @ViewComponent(id = R.id.textview_evaluationnum)
    private TextView textview_evaluationnum;

    /**
     * Visible only when the request's publish type is 1.
     */
    @ViewComponent(id = R.id.linearlayout_other)
    private LinearLayout linearlayout_other;

    @ViewComponent(id = R.id.textview_remark_vir)
    private TextView textview_remark_vir;

    @ViewComponent(id = R.id.textview_teach_remark_vir)
    private TextView textview_teach_remark_vir;

    @ViewComponent(id = R.id.textview_publishdate)
    private TextView textview_publishdate;

    @ViewComponent(id = R.id.textview_course)
    private TextView textview_course;

    @ViewComponent(id = R.id.textview_content)
    private TextView textview_content;

    @ViewComponent(id = R.id.textview_publishtypename)
    private TextView textview_publishtypename;

    @ViewComponent(id = R.id.textview_studentnum)
    private TextView textview_studentnum;

    @ViewComponent(id = R.id.textview_ordernum)
    private TextView textview_ordernum;

    @ViewComponent(id = R.id.textview_leftnum)
    private TextView textview_leftnum;

    /**
     * Its label depends on whether the request is virtual, and refreshTeacherReqDetail hides it
     * when the order status is 50 or 60.
     */
    @ViewComponent(id = R.id.button_sumbit)
    private Button button_sumbit;

    /**
     * Decrement and increment buttons for the lesson count. Their listeners are attached only in
     * refreshTeacherReqDetail, so they do nothing until the detail has loaded.
     */
    @ViewComponent(id = R.id.button_leftnum)
    private Button button_leftnum;

    @ViewComponent(id = R.id.button_rightnum)
    private Button button_rightnum;

    /**
     * Holds the chosen lesson count as text. Each +/- click parses it again, and postSaveOrder
     * sends it as lessionNum.
     */
    @ViewComponent(id = R.id.textview_salenum)
    private TextView textview_salenum;

    /**
     * Shows "￥" plus the unit price times the lesson count, recomputed on each +/- click.
     */
    @ViewComponent(id = R.id.textview_totalprice)
    private TextView textview_totalprice;

    @ViewComponent(id = R.id.imagebtn_head)
    private ImageButton imagebtn_head;

    @ViewComponent(id = R.id.textview_edu)
    private TextView textview_edu;

    @ViewComponent(id = R.id.textview_subjectn)
    private TextView textview_subjectn;

    @ViewComponent(id = R.id.textview_away)
    private TextView textview_away;

    @ViewComponent(id = R.id.tv_honesty)
    private TextView tv_honesty;

    @ViewComponent(id = R.id.tv_gradex)
    private TextView tv_gradex;

    @ViewComponent(id = R.id.textview_age)
    private TextView textview_age;

    @ViewComponent(id = R.id.textview_experience)
    private TextView textview_experience;

    @ViewComponent(id = R.id.textview_education)
    private TextView textview_education;

    @ViewComponent(id = R.id.textview_schoolname)
    private TextView textview_schoolname;

    @ViewComponent(id = R.id.textview_post)
    private TextView textview_post;

    @ViewComponent(id = R.id.textview_introduction)
    private TextView textview_introduction;

    @ViewComponent(id = R.id.checkbox_xuewei_education)
    private CheckBox checkbox_xuewei_education;

    @ViewComponent(id = R.id.checkbox_education)
    private CheckBox checkbox_education;

    @ViewComponent(id = R.id.checkbox_id_auth)
    private CheckBox checkbox_id_auth;

    @ViewComponent(id = R.id.checkbox_zige_auth)
    private CheckBox checkbox_zige_auth;

    @ViewComponent(id = R.id.checkbox_zhiche_auth)
    private CheckBox checkbox_zhiche_auth;

    @ViewComponent(id = R.id.textview_classtime)
    private TextView textview_classtime;
    @ViewComponent(id = R.id.left_btn)
    private Button left_btn;

    @ViewComponent(id = R.id.tv_title)
    private TextView tv_title;

    /**
     * Twenty-one checkboxes named WeekDayN_M, seven N values times three M values. Each is set
     * from the matching isWeekDayN_M flag, only for publish type 1.
     */
    @ViewComponent(id = R.id.WeekDay1_1)
    private CheckBox WeekDay1_1;

    @ViewComponent(id = R.id.WeekDay1_2)
    private CheckBox WeekDay1_2;

    @ViewComponent(id = R.id.WeekDay1_3)
    private CheckBox WeekDay1_3;

    @ViewComponent(id = R.id.WeekDay2_1)
    private CheckBox WeekDay2_1;

    @ViewComponent(id = R.id.WeekDay2_2)
    private CheckBox WeekDay2_2;

    @ViewComponent(id = R.id.WeekDay2_3)
    private CheckBox WeekDay2_3;

    @ViewComponent(id = R.id.WeekDay3_1)
    private CheckBox WeekDay3_1;

    @ViewComponent(id = R.id.WeekDay3_2)
    private CheckBox WeekDay3_2;

    @ViewComponent(id = R.id.WeekDay3_3)
    private CheckBox WeekDay3_3;

    @ViewComponent(id = R.id.WeekDay4_1)
    private CheckBox WeekDay4_1;

    @ViewComponent(id = R.id.WeekDay4_2)
    private CheckBox WeekDay4_2;

    @ViewComponent(id = R.id.WeekDay4_3)
    private CheckBox WeekDay4_3;

    @ViewComponent(id = R.id.WeekDay5_1)
    private CheckBox WeekDay5_1;

    @ViewComponent(id = R.id.WeekDay5_2)
    private CheckBox WeekDay5_2;

    @ViewComponent(id = R.id.WeekDay5_3)
    private CheckBox WeekDay5_3;

    @ViewComponent(id = R.id.WeekDay6_1)
    private CheckBox WeekDay6_1;

    @ViewComponent(id = R.id.WeekDay6_2)
    private CheckBox WeekDay6_2;

    @ViewComponent(id = R.id.WeekDay6_3)
    private CheckBox WeekDay6_3;

    @ViewComponent(id = R.id.WeekDay7_1)
    private CheckBox WeekDay7_1;

    @ViewComponent(id = R.id.WeekDay7_2)
    private CheckBox WeekDay7_2;

    @ViewComponent(id = R.id.WeekDay7_3)
    private CheckBox WeekDay7_3;

    /**
     * The class-time and week rows are shown only for publish type 1 and hidden otherwise.
     */
    @ViewComponent(id = R.id.linearLayout_classtime)
    private LinearLayout linearLayout_classtime;

    @ViewComponent(id = R.id.linearLayout_week)
    private LinearLayout linearLayout_week;
    @ViewComponent(id = R.id.linearLayout_choicenum)
    private LinearLayout linearLayout_choicenum;

    @ViewComponent(id = R.id.linearLayout_totalprice)
    private LinearLayout linearLayout_totalprice;

    /**
     * Block of virtual-publish details, visible only when isVirsual() is true.
     */
    @ViewComponent(id = R.id.linearlayout_virual)
    private LinearLayout linearlayout_virual;

    @ViewComponent(id = R.id.textview_course_vir)
    private TextView textview_course_vir;

    @ViewComponent(id = R.id.textview_sex_stueq_vir)
    private TextView textview_sex_stueq_vir;

    @ViewComponent(id = R.id.textview_address_stueq_vir)
    private TextView textview_address_stueq_vir;

    @ViewComponent(id = R.id.textview_postmode_vir)
    private TextView textview_postmode_vir;

    @ViewComponent(id = R.id.textview_giveprice_vir)
    private TextView textview_giveprice_vir;

    @ViewComponent(id = R.id.textview_pricearea_vir)
    private TextView textview_pricearea_vir;

    @ViewComponent(id = R.id.textview_datetime_vir)
    private TextView textview_datetime_vir;

    /**
     * Stays null until the detail request returns data. Every click path that reads it checks for
     * null first.
     */
    private TeacherRequestItemVo teacherRequestItemVo = null;
    /**
     * Read from the "requestid" extra and null if the extra is absent. It is sent as lessionId
     * when loading the detail and as id when saving the order.
     */
    private String requestid;
    /**
     * Filled once in initData from the "positionMode" dictionary entries as key/value pairs.
     * initData appends without clearing, so a second call would duplicate entries.
     */
    private List<KeyValueVo> postmodeValueList = new ArrayList<>();

    // 任务线程回调用的 Handler，消息本身不做处理
    Handler handler = new Handler() {
        // Left empty: the handler is passed to each KstThread, and postDelayed runnables on it run
        // whether or not handleMessage does anything.
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, so the root layout params come from setContentView.
        View view = getLayoutInflater().inflate(R.layout.x2_viewteacherinfo, null);

        // Android requires requestWindowFeature to be called before setContentView; the order of
        // these two lines must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Registered here and unregistered in onDestroy, so the pair spans the activity's whole
        // life.
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            // If the extra is missing, requestid stays null and is sent that way in both requests.
            requestid = getIntent().getStringExtra("requestid");
        }
        LogUtil.e("requestid===" + requestid);

        // Must run before initView and initData, because both work on the annotated view fields.
        AnnotationParser.getInstance().initAllComponent(this);
        initView(view);
        initData();
    }

    /**
     * Kept empty; all view setup happens in initData after the views are bound.
     */
    @SuppressWarnings("deprecation")
    public void initView(View view) {

    }

    public void initData() {
        // The title bar's left button is shown and handled in onClick the same way as a back
        // press.
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        tv_title.setText("需求明细");

        button_sumbit.setOnClickListener(this);
        textview_evaluationnum.setOnClickListener(this);

        // Reads every dictionary row of type "positionMode" from the local database helper into
        // postmodeValueList.
        List<Dictionarie> listDictionarie = CitiesDBHelper.getInstance(this).getAllDictionarieByType("positionMode");
        for (Dictionarie dictionarie : listDictionarie) {
            postmodeValueList.add(new KeyValueVo(dictionarie.getKey(), dictionarie.getValue()));
        }

        //获取需求详情
        initTeacherRequestDetail();
    }


    /*请求评价列表信息*/
    private void initEvaluationRequestDetail(final String lessionId) {
        try {
            // getObject does the blocking HTTP call and returns the parsed value, or null. update
            // casts its argument back to the same type and writes to the views.
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                public <T> void update(T object) {
                    KstDialogUtil.getInstance().removeDialog(ViewTeacherInfoActivity.this);
                    EvaluationInfoVo infoVo = (EvaluationInfoVo) object;
                    // A response with an empty result code counts as success, as does result code
                    // 1. Any other code leaves the count text unchanged.
                    if (infoVo != null && (StringUtils.isEmpty(infoVo.getResult_code())
                            || infoVo.getResultCodeInt() == 1)) {
                        // Wrapping the text in <u> underlines it through Html.fromHtml. For
                        // example, three evaluations show as an underlined "3条评价".
                        textview_evaluationnum.setText(Html.fromHtml("<u>" + infoVo.getData().size() + "条评价" + "</u>"));
                    }
                }

                public <T> T getObject() {
                    EvaluationInfoVo vo = null;
                    // GET to the evaluation list URL. Unlike the other two requests here, token is
                    // sent as the literal "0".
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getEvaluationListsURL(ViewTeacherInfoActivity.this), HttpClientUtil.METHOD_GET);
                    // UserId falls back to "0" when none is stored.
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", "0");
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(ViewTeacherInfoActivity.this));

                    // lessonId is the loaded request's own id, passed in by
                    // initTeacherRequestDetail; buyId is fixed at "0".
                    hcu.addParam("lessonId", lessionId);
                    hcu.addParam("buyId", "0");

                    // syncConnectNew blocks until the call ends. Only status 1 leads to JSON
                    // parsing; any other status logs and leaves vo null.
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {

                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), EvaluationInfoVo.class);

                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }

                    return (T) vo;
                }
            });
            // No progress dialog is shown for this request, unlike the detail and order requests.
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            // Failures while building or starting the task are only logged; the count simply stays
            // unset.
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    //保存下单信息
    private void postSaveOrder(){
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                public <T> void update(T object) {
                    KstDialogUtil.getInstance().removeDialog(ViewTeacherInfoActivity.this);

                    TeacherRequestViewVo viewVo = (TeacherRequestViewVo) object;
                    // Only result code 1 counts as a placed order, which is stricter than the
                    // evaluation check that also accepts an empty code.
                    if (viewVo != null && viewVo.getResultCodeInt() == 1) {
                        ToastUtil.getInstance().showToast(ViewTeacherInfoActivity.this, "下单成功");
                        Intent intent = new Intent(ViewTeacherInfoActivity.this, PayOrderActivity.class);
                        // The payment page gets "订单号:<order no> 》<subject> <grade>" as its body
                        // text, the price and order id as strings, and isMyOrder so that once paid
                        // the app lands on My orders.
                        intent.putExtra("body", "订单号:" + viewVo.getData().getBuyOrderNo() +
                                " 》" + viewVo.getData().getSubjectName() + " " + viewVo.getData().getGradeName());
                        intent.putExtra("price", String.valueOf(viewVo.getData().getRealPrice()));
                        intent.putExtra("id", String.valueOf(viewVo.getData().getId()));
                        intent.putExtra("isMyOrder", true);
                        // The activity finishes right after starting payment, so going back from
                        // the payment screen does not return here.
                        startActivity(intent);
                        ViewTeacherInfoActivity.this.finish();
                    } else {
                        // A null response, from a failed connection or a failed parse, shows a
                        // fixed failure text. Otherwise ResultCodeConstants maps the code,
                        // together with the server message, to the text shown.
                        ToastUtil.getInstance().showToast(ViewTeacherInfoActivity.this, viewVo == null ? (
                                "下单失败") : (
                                ResultCodeConstants.getErrorMsgByCode(viewVo.getResultCodeInt(), viewVo.getMsg())
                        ));
                    }
                }

                public <T> T getObject() {
                    TeacherRequestViewVo vo = null;
                    // POST to the save-order URL, sending the stored token rather than "0".
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getPostSaveOrderUrl(ViewTeacherInfoActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(ViewTeacherInfoActivity.this));

                    // Sends the count currently shown. For example, starting from "1" and clicking
                    // + twice sends "3".
                    hcu.addParam("lessionNum", textview_salenum.getText().toString());
                    // The order refers to the intent's requestid, not to the id inside the loaded
                    // detail.
                    hcu.addParam("id", requestid);


                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {

                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherRequestViewVo.class);

                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }

                    return (T) vo;
                }
            });
            Thread paThread = new KstThread(item, handler);
            // The progress dialog is shown before the thread starts, and update removes it when
            // the result arrives.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void refreshTeacherReqDetail() {
        // Does nothing when the detail has not been loaded, leaving every field at its layout
        // default.
        if (teacherRequestItemVo != null) {

            //虚拟发布
            if(teacherRequestItemVo.isVirsual()){
                //初始化虚拟发布详情信息
                linearlayout_virual.setVisibility(View.VISIBLE);

                // When there is no student request, the virtual fields other than the quote and
                // the teacher remark keep their layout text.
                if(teacherRequestItemVo.getStudentRequest() != null){
                    textview_course_vir.setText(teacherRequestItemVo.getStudentRequest().getSubjectName() + "  " + teacherRequestItemVo.getStudentRequest().getGradeName());
                    textview_sex_stueq_vir.setText(teacherRequestItemVo.getStudentRequest().getTeacherSex());
                    // The position mode of a virtual publish is always shown as "无".
                    textview_postmode_vir.setText("无");
                    textview_address_stueq_vir.setText(teacherRequestItemVo.getStudentRequest().getLocation());
                    textview_datetime_vir.setText(teacherRequestItemVo.getStudentRequest().getStartTimeStr() + " - " + teacherRequestItemVo.getStudentRequest().getEndTimeStr());
                    // Shows the range from minimum to price. For example, minPrice 80 and price
                    // 120 give "80 - 120 元/课时".
                    textview_pricearea_vir.setText(teacherRequestItemVo.getStudentRequest().getMinPrice() + " - " + teacherRequestItemVo.getStudentRequest().getPrice() + " 元/课时");

                    textview_remark_vir.setText(teacherRequestItemVo.getStudentRequest().getLessonDescript());
                }

                //报价
                textview_giveprice_vir.setText("￥" + teacherRequestItemVo.getPrice());

                //备注
                textview_teach_remark_vir.setText(teacherRequestItemVo.getTeacherRemark());

                // The virtual and normal branches give the same button different labels, matching
                // the two confirmation messages in onClick.
                button_sumbit.setText("接受应教");

            }else {
                button_sumbit.setText("预定课程");
                linearlayout_virual.setVisibility(View.GONE);
            }

            // Order status 50 or 60 hides the submit button, so such a request cannot be booked
            // from here; every other status shows it.
            if(teacherRequestItemVo.getOrderStatus() == 50 || teacherRequestItemVo.getOrderStatus() == 60){
                button_sumbit.setVisibility(View.GONE);
            }else {
                button_sumbit.setVisibility(View.VISIBLE);
            }
            //价格
            textview_unitprice.setText(String.valueOf(teacherRequestItemVo.getPrice()));
            //地址：来自某地
            textview_address.setText(teacherRequestItemVo.getCurrAddress());

            textview_content.setText(teacherRequestItemVo.getLessonDescript());

            // Name and sex joined by three spaces.
            textview_username.setText(teacherRequestItemVo.getName() + "   " + teacherRequestItemVo.getTearcherSex());

            imagebtn_shi.setVisibility(teacherRequestItemVo.getConfirmQualificationStatus() == 2 ? View.VISIBLE : View.GONE);
            imagebtn_zheng.setVisibility(teacherRequestItemVo.getConfirmIDCardStatus() == 2 ? View.VISIBLE : View.GONE);
            // Both lookups can return null. The education and rank lines then show their prefix
            // followed by an empty value.
            Dictionarie educationDictionarie = CitiesDBHelper.getInstance(ViewTeacherInfoActivity.this).getDictionarieID(teacherRequestItemVo.getEducationId(), "education");
            Dictionarie rankDictionarie = CitiesDBHelper.getInstance(ViewTeacherInfoActivity.this).getDictionarieID(teacherRequestItemVo.getRanksId(), "rank");
            textview_edu.setText(teacherRequestItemVo.getTeacherTel());
            String headurl = teacherRequestItemVo.getImgUrl();
            // The head image is loaded only for a non-empty URL. The last argument is derived from
            // the teacher's sex string.
            if (!StringUtils.isEmpty(headurl)) {
                ImageManager2.from(this).displayImage(imagebtn_head, headurl, R.drawable.home_page_user_icon, TeacherUtils.getInstance().getSexByStr(teacherRequestItemVo.getTearcherSex()));
            }

            textview_subjectn.setText(teacherRequestItemVo.getSubjectName() + "   " + teacherRequestItemVo.getGradeName());
            // Distance text comes from TeacherUtils.convert2DistanceKm applied to getAwayBy().
            textview_away.setText(TeacherUtils.convert2DistanceKm(teacherRequestItemVo.getAwayBy()));
            tv_honesty.setText(String.valueOf(teacherRequestItemVo.getHonestyScore()));
            tv_gradex.setBackgroundResource(TeacherUtils.getInstance().getBackgroundDrawableBy(2));

            textview_age.setText("性别:" + teacherRequestItemVo.getTearcherSex());
            textview_experience.setText("教学经验:" + teacherRequestItemVo.getWorkYears() + "年");
            textview_education.setText("学历:" + (educationDictionarie == null ? "" : educationDictionarie.getValue()));
            textview_schoolname.setText("毕业院校:" + teacherRequestItemVo.getGraduateSchool());
            textview_post.setText("职称:" + (rankDictionarie == null ? "" : rankDictionarie.getValue()));
            textview_introduction.setText("工作经验:" + teacherRequestItemVo.getWorkExperience());

            //老师认证情况
            checkbox_id_auth.setChecked(teacherRequestItemVo.getConfirmIDCardStatus() == 2 ? true : false);
            checkbox_xuewei_education.setChecked(teacherRequestItemVo.getConfirmEducationStatus() == 2 ? true : false);
            checkbox_education.setChecked(teacherRequestItemVo.getConfirmDegreeStatus() == 2 ? true : false);
            checkbox_zige_auth.setChecked(teacherRequestItemVo.getConfirmQualificationStatus() == 2 ? true : false);
            checkbox_zhiche_auth.setChecked(teacherRequestItemVo.getConfirmRankStatus() == 2 ? true : false);

            //发布详情
            textview_publishdate.setText(teacherRequestItemVo.getPublicTimeStr());
            textview_course.setText(teacherRequestItemVo.getSubjectName());
            textview_content.setText(teacherRequestItemVo.getLessonDescript());
            textview_address.setText(teacherRequestItemVo.getLocation());


            // Publish type 1 uses public_type_1; every other value uses public_type_2.
            textview_publishtypename.setText(teacherRequestItemVo.getPublishType() == 1 ? getString(R.string.public_type_1) : getString(R.string.public_type_2));
            // This write, with the "元/课时" suffix, is the final unit-price text.
            textview_unitprice.setText(teacherRequestItemVo.getPrice() + "元/课时");
            textview_studentnum.setText(teacherRequestItemVo.getStudentNum());
            // Booked count is the total minus the remaining count. For example, studentNum "5" and
            // lefNum 2 show "3". A non-numeric studentNum makes parseInt throw here.
            textview_ordernum.setText(String.valueOf(Integer.parseInt(teacherRequestItemVo.getStudentNum()) - teacherRequestItemVo.getLefNum()));
            textview_leftnum.setText(String.valueOf(teacherRequestItemVo.getLefNum()));
            // Starts at the price of a single lesson until a +/- click recomputes it.
            textview_totalprice.setText("￥" + (teacherRequestItemVo == null ? 0.0 : teacherRequestItemVo.getPrice()));

            if (teacherRequestItemVo.getPublishType() == 1) {
                linearlayout_other.setVisibility(View.VISIBLE);
            } else {
                linearlayout_other.setVisibility(View.GONE);
            }
            
            // Attaching the listeners here rather than in initData keeps +/- inactive until a
            // price is known. Calling this method again only sets the same listener again.
            button_leftnum.setOnClickListener(this);
            button_rightnum.setOnClickListener(this);
            textview_classtime.setText(teacherRequestItemVo.getStartTimeStr() + "-" + teacherRequestItemVo.getEndTimeStr());

            // Only publish type 1 shows the class time and weekly schedule; the checkbox states
            // are copied only in that case.
            if (teacherRequestItemVo.getPublishType() != 1) {
                linearLayout_classtime.setVisibility(View.GONE);
                linearLayout_week.setVisibility(View.GONE);
            } else {
                linearLayout_classtime.setVisibility(View.VISIBLE);
                linearLayout_week.setVisibility(View.VISIBLE);
                WeekDay1_1.setChecked(teacherRequestItemVo.isWeekDay1_1());
                WeekDay1_2.setChecked(teacherRequestItemVo.isWeekDay1_2());
                WeekDay1_3.setChecked(teacherRequestItemVo.isWeekDay1_3());

                WeekDay2_1.setChecked(teacherRequestItemVo.isWeekDay2_1());
                WeekDay2_2.setChecked(teacherRequestItemVo.isWeekDay2_2());
                WeekDay2_3.setChecked(teacherRequestItemVo.isWeekDay2_3());

                WeekDay3_1.setChecked(teacherRequestItemVo.isWeekDay3_1());
                WeekDay3_2.setChecked(teacherRequestItemVo.isWeekDay3_2());
                WeekDay3_3.setChecked(teacherRequestItemVo.isWeekDay3_3());

                WeekDay4_1.setChecked(teacherRequestItemVo.isWeekDay4_1());
                WeekDay4_2.setChecked(teacherRequestItemVo.isWeekDay4_2());
                WeekDay4_3.setChecked(teacherRequestItemVo.isWeekDay4_3());

                WeekDay5_1.setChecked(teacherRequestItemVo.isWeekDay5_1());
                WeekDay5_2.setChecked(teacherRequestItemVo.isWeekDay5_2());
                WeekDay5_3.setChecked(teacherRequestItemVo.isWeekDay5_3());

                WeekDay6_1.setChecked(teacherRequestItemVo.isWeekDay6_1());
                WeekDay6_2.setChecked(teacherRequestItemVo.isWeekDay6_2());
                WeekDay6_3.setChecked(teacherRequestItemVo.isWeekDay6_3());

                WeekDay7_1.setChecked(teacherRequestItemVo.isWeekDay7_1());
                WeekDay7_2.setChecked(teacherRequestItemVo.isWeekDay7_2());
                WeekDay7_3.setChecked(teacherRequestItemVo.isWeekDay7_3());

            }
        }

    }

    private void initTeacherRequestDetail() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                public <T> void update(T object) {
                    KstDialogUtil.getInstance().removeDialog(ViewTeacherInfoActivity.this);
                    TeacherRequestViewVo viewVo = (TeacherRequestViewVo) object;
                    // Any non-null response is used whatever its result code. If getData() is
                    // null, refreshTeacherReqDetail returns at once and no evaluation request
                    // follows.
                    if (viewVo != null) {
                        teacherRequestItemVo = viewVo.getData();
                        refreshTeacherReqDetail();
                        //获取评价列表信息
                        if (teacherRequestItemVo != null) {
                            // The evaluation request is chained here because it needs the loaded
                            // request's id.
                            initEvaluationRequestDetail(String.valueOf(teacherRequestItemVo.getId()));
                        }
                    } else {
                        // A null response comes from a failed connection or a failed parse, and
                        // shows "获取失败".
                        ToastUtil.getInstance().showToast(ViewTeacherInfoActivity.this, "获取失败");
                    }
                }

                public <T> T getObject() {
                    TeacherRequestViewVo vo = null;
                    // GET for the request detail. The parameter named lessionId carries requestid.
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClassMessageGetMesageClassUrl(ViewTeacherInfoActivity.this), HttpClientUtil.METHOD_GET);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(ViewTeacherInfoActivity.this));

                    hcu.addParam("lessionId", requestid);

                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {

                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherRequestViewVo.class);

                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }

                    return (T) vo;
                }
            });
            Thread paThread = new KstThread(item, handler);
            // The dialog is shown before start and removed in update, or in the catch below if
            // starting fails.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            // Also removes the dialog here, because an exception can come after showProgressDialog
            // has already run.
            KstDialogUtil.getInstance().removeDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TCAgent page tracking: onResume and onPause report this activity as a pair.
        TCAgent.onResume(ViewTeacherInfoActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(ViewTeacherInfoActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");
    }

    @Override
    public void finish() {
        super.finish();
        // 结束任务 handler
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            // Clearing is delayed 200 ms instead of done at once. A 200 ms post made just before
            // finish, such as the RefreshSystemMsgEvent post in onClick, is therefore due no later
            // and is queued ahead of the clearing runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    // A null token removes every pending callback and message on this handler.
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);

        }
    }


    /**
     * 显示提示对话框。
     */
    private void showDialog(String content) {
        // Yes dismisses the dialog and calls postSaveOrder, the only path to placing an order; no
        // only dismisses.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setMessage(content)
                .setPositiveButton(getText(android.R.string.yes).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // 下单
                        postSaveOrder();
                    }
                }).setNegativeButton(getText(android.R.string.no).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Posts the same delayed RefreshSystemMsgEvent as the left button. It is posted before
        // super.onBackPressed, which finishes the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 关闭了派单页面
                EventBus.getDefault().post(new RefreshSystemMsgEvent(), "RefreshSystemMsgEvent");
            }
        }, 200);
        super.onBackPressed();


    }

    /**
     * 显示提示对话框。
     */
    private void showConfirmPhoneDialog(String content, final String phone) {
        // Yes places a call to the given number; no only dismisses.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setMessage(content)
                .setPositiveButton(getText(android.R.string.yes).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Uri uri = Uri.parse("tel:" + phone);
                        // ACTION_CALL dials at once rather than opening the dialer, and Android
                        // requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    }
                }).setNegativeButton(getText(android.R.string.no).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sumbit:
                //判断是否登录
                if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))) {
                    ToastUtil.getInstance().makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivityN.class));
                    this.finish();
                } else {

                    // Blocks submission when the detail never loaded. Otherwise the confirmation
                    // text depends on isVirsual().
                    if (teacherRequestItemVo == null) {
                        ToastUtil.getInstance().showToast(this, "加载需求信息失败");
                    } else {
                        showDialog(teacherRequestItemVo.isVirsual() ? "确定应教该课程吗?" : "确定预定该课程吗？");
                    }

                }
                break;

            // The left button and textview_teachern share this path: a delayed refresh event, then
            // finish.
            case R.id.left_btn:
            case R.id.textview_teachern:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭了派单页面
                        EventBus.getDefault().post(new RefreshSystemMsgEvent(), "RefreshSystemMsgEvent");
                    }
                }, 200);

                this.finish();
                break;

            case R.id.textview_studentn:
                // The call dialog appears only when an order phone number is present.
                if (teacherRequestItemVo != null && !StringUtils.isEmpty(
                        teacherRequestItemVo.getOrderTel()
                )) {
                    // 弹出对话框
                    showConfirmPhoneDialog("确认拨打" + teacherRequestItemVo.getOrderTel() + "吗?", teacherRequestItemVo.getOrderTel());
                }
                break;
            case R.id.button_leftnum:
                // Empty text counts as 1. The count then drops by one, with a floor of 1. For
                // example, "3" becomes 2, and "1" becomes 0, which is clamped back to 1.
                int salenum = StringUtils.isEmpty(textview_salenum.getText().toString()) ? 1 : Integer.parseInt(textview_salenum.getText().toString()
                );
                salenum--;
                salenum = salenum < 1 ? 1 : salenum;
                textview_salenum.setText(String.valueOf(salenum));
                // Total equals price times count. For example, a price of 120.0 and a count of 2
                // show "￥240.0". With no detail loaded, the price used is 0.0.
                textview_totalprice.setText("￥" + (teacherRequestItemVo != null ? teacherRequestItemVo.getPrice() : 0.0) * salenum);
                break;
            case R.id.button_rightnum:
                // Same parsing as the decrement case. The count rises by one with a ceiling of
                // 9999, so "9999" goes to 10000 and is clamped back to 9999. Non-numeric text
                // makes parseInt throw.
                salenum = StringUtils.isEmpty(textview_salenum.getText().toString()) ? 1 : Integer.parseInt(textview_salenum.getText().toString()
                );
                salenum++;
                salenum = salenum > 9999 ? 9999 : salenum;
                textview_salenum.setText(String.valueOf(salenum));
                textview_totalprice.setText("￥" + (teacherRequestItemVo != null ? teacherRequestItemVo.getPrice() : 0.0) * salenum);
                break;
            case R.id.textview_evaluationnum:
                if (teacherRequestItemVo != null) {
                    Intent intent = new Intent(this, EvaluationActivity.class);
                    // EvaluationActivity receives the request id as "lessionid" and a fixed
                    // "isstuview" value of "1".
                    intent.putExtra("lessionid", String.valueOf(teacherRequestItemVo.getId()));
                    intent.putExtra("isstuview","1");
                    startActivity(intent);
                }
                break;
        }
    }
}
