/*
 * Shows the detail of one teacher request and lets the user book it. onCreate binds the annotated
 * views, then initData wires the buttons and starts initTeacherRequestDetail. That fetch's update
 * callback stores the result in teacherRequestItemVo, fills the screen through
 * refreshTeacherReqDetail and then starts initEvaluationRequestDetail for the evaluation count.
 * Click handlers read teacherRequestItemVo, so clicks before the fetch returns take their null
 * branches. A booking runs submit click, login check, showDialog, then postSaveOrder, whose
 * success opens PayOrderActivity and finishes this screen.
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

/**  教师需求明细，预定下单界面
 */
public class TeacherReqBuyOrderActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Passed to every KstThread and used for the delayed runnables below; its own handleMessage
	 * does nothing. It is built with the no-argument constructor while the activity is created, so
	 * it uses the main looper and its runnables run on the UI thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
		}
	};

	@ViewComponent(id = R.id.button_leftnum)
	private Button button_leftnum;
    @ViewComponent(id = R.id.imagebtn_head)
    private ImageButton imagebtn_head;
	@ViewComponent(id = R.id.tv_title)
	private TextView tv_title;
	/**
	 * Holds the chosen lesson count that button_leftnum and button_rightnum change; postSaveOrder
	 * sends its text as lessionNum, so it must hold a plain integer string.
	 */
	@ViewComponent(id = R.id.textview_salenum)
	private TextView textview_salenum;
	@ViewComponent(id = R.id.textview_studentnum)
	private TextView textview_studentnum;
	@ViewComponent(id = R.id.button_rightnum)
	private Button button_rightnum;
	@ViewComponent(id = R.id.textview_edu)
	private TextView textview_edu;
	@ViewComponent(id = R.id.left_btn)
	private Button left_btn;
	@ViewComponent(id = R.id.imagebtn_shi)
	private ImageButton imagebtn_shi;
	@ViewComponent(id = R.id.imagebtn_zheng)
	private ImageButton imagebtn_zheng;
	@ViewComponent(id = R.id.button_sumbit)
	private Button button_sumbit;
	@ViewComponent(id = R.id.textview_experience)
	private TextView textview_experience;
	@ViewComponent(id = R.id.textview_evaluationnum)
	private TextView textview_evaluationnum;
	@ViewComponent(id = R.id.textview_username)
	private TextView textview_username;
	@ViewComponent(id = R.id.textview_away)
	private TextView textview_away;
	@ViewComponent(id = R.id.linearlayout_other)
	private LinearLayout linearlayout_other;
	@ViewComponent(id = R.id.textview_unitprice)
	private TextView textview_unitprice;
	@ViewComponent(id = R.id.textview_classtime)
	private TextView textview_classtime;
	@ViewComponent(id = R.id.linearLayout_choicenum)
	private LinearLayout linearLayout_choicenum;
	@ViewComponent(id = R.id.linearLayout_classtime)
	private LinearLayout linearLayout_classtime;
    @ViewComponent(id = R.id.linearLayout_week)
    private LinearLayout  linearLayout_week;

	@ViewComponent(id = R.id.checkbox_id_auth)
	private CheckBox checkbox_id_auth;
	@ViewComponent(id = R.id.checkbox_zhiche_auth)
	private CheckBox checkbox_zhiche_auth;
	@ViewComponent(id = R.id.button_contact)
	private Button button_contact;

	@ViewComponent(id = R.id.textview_course)
	private TextView textview_course;
   
	@ViewComponent(id = R.id.textview_content)
	private TextView textview_content;
	@ViewComponent(id = R.id.textview_address)
	private TextView textview_address;
	@ViewComponent(id = R.id.textview_ordernum)
	private TextView textview_ordernum;
	@ViewComponent(id = R.id.textview_leftnum)
	private TextView textview_leftnum;


    @ViewComponent(id = R.id.textview_education)
    private TextView textview_education;

    @ViewComponent(id = R.id.textview_age)
    private TextView textview_age;
    @ViewComponent(id = R.id.textview_post)
    private TextView textview_post;
    @ViewComponent(id = R.id.textview_schoolname)
    private TextView textview_schoolname;

    @ViewComponent(id = R.id.textview_introduction)
    private TextView textview_introduction;


    @ViewComponent(id = R.id.checkbox_education)
    private CheckBox checkbox_education;
    @ViewComponent(id = R.id.checkbox_xuewei_education)
    private CheckBox checkbox_xuewei_education;
    @ViewComponent(id = R.id.textview_publishdate)
    private TextView textview_publishdate;

    @ViewComponent(id = R.id.linearLayout_totalprice)
    private LinearLayout linearLayout_totalprice;

    
    @ViewComponent(id = R.id.textview_subjectn)
    private TextView textview_subjectn;


    @ViewComponent(id = R.id.tv_gradex)
    private TextView tv_gradex;
    @ViewComponent(id = R.id.tv_honesty)
    private TextView tv_honesty;
    @ViewComponent(id =  R.id.checkbox_zige_auth)
    private CheckBox checkbox_zige_auth;



    /**
     * Shows the price of the chosen lesson count, rewritten by each count button click as "￥" plus
     * the product.
     */
    @ViewComponent(id = R.id.textview_totalprice)
    private TextView textview_totalprice;
    @ViewComponent(id = R.id.textview_giveprice)
    private TextView textview_giveprice;

    @ViewComponent(id = R.id.textview_publishtypename)
    private TextView textview_publishtypename;

    @ViewComponent(id = R.id.textview_remark)
    private TextView textview_remark;

    /**
     * Taken from the launching Intent's "requestid" extra; sent as lessionId when loading the
     * detail and as id when saving the order. It stays null when the extra is absent.
     */
    private String requestid;

    /**
     * Weekly schedule grid of three checkboxes per day for seven days, mirrored from the matching
     * isWeekDay flags of teacherRequestItemVo only when the publish type is 1.
     */
    @ViewComponent(id = R.id.WeekDay1_1)
    private      CheckBox WeekDay1_1 ;
    @ViewComponent(id = R.id.WeekDay1_2)
    private    CheckBox WeekDay1_2 ;
    @ViewComponent(id = R.id.WeekDay1_3)
    private      CheckBox WeekDay1_3 ;
    @ViewComponent(id = R.id.WeekDay2_1)
    private     CheckBox WeekDay2_1 ;
    @ViewComponent(id = R.id.WeekDay2_2)
    private    CheckBox WeekDay2_2 ;
    @ViewComponent(id = R.id.WeekDay2_3)
    private     CheckBox WeekDay2_3 ;
    @ViewComponent(id = R.id.WeekDay3_1)
    private     CheckBox WeekDay3_1 ;
    @ViewComponent(id = R.id.WeekDay3_2)
    private     CheckBox WeekDay3_2 ;
    @ViewComponent(id = R.id.WeekDay3_3)
    private     CheckBox WeekDay3_3 ;
    @ViewComponent(id = R.id.WeekDay4_1)
    private     CheckBox WeekDay4_1 ;
    @ViewComponent(id = R.id.WeekDay4_2)
    private     CheckBox WeekDay4_2 ;
    @ViewComponent(id = R.id.WeekDay4_3)
    private     CheckBox WeekDay4_3 ;
    @ViewComponent(id = R.id.WeekDay5_1)
    private     CheckBox WeekDay5_1 ;
    @ViewComponent(id = R.id.WeekDay5_2)
    private     CheckBox WeekDay5_2 ;
    @ViewComponent(id = R.id.WeekDay5_3)
    private     CheckBox WeekDay5_3 ;
    @ViewComponent(id = R.id.WeekDay6_1)
    private     CheckBox WeekDay6_1 ;
    @ViewComponent(id = R.id.WeekDay6_2)
    private     CheckBox WeekDay6_2 ;
    @ViewComponent(id = R.id.WeekDay6_3)
    private      CheckBox WeekDay6_3 ;
    @ViewComponent(id = R.id.WeekDay7_1)
    private     CheckBox WeekDay7_1 ;
    @ViewComponent(id = R.id.WeekDay7_2)
    private     CheckBox WeekDay7_2 ;
    @ViewComponent(id = R.id.WeekDay7_3)
    private     CheckBox WeekDay7_3 ;
    /**
     * Set by initTeacherRequestDetail's callback; null until that fetch returns data, and
     * refreshTeacherReqDetail and the click handlers check it before use.
     */
    private TeacherRequestItemVo teacherRequestItemVo=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into a View first so the same instance can be handed to
		// setContentView and to initView.
		View view = this.getLayoutInflater().inflate(
				R.layout.x2_teacherreq_buyorder_detail, null);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Registration here is balanced by unregister in onDestroy.
		EventBus.getDefault().register(this);
		if (getIntent() != null) {
			requestid = getIntent().getStringExtra("requestid");
		}
        LogUtil.e("requestid==="+requestid);
		// Runs after setContentView so the annotated ids resolve against the inflated layout, and
		// before initData, which dereferences those fields.
		AnnotationParser parser = AnnotationParser.getInstance();
		parser.initAllComponent(this);
		initView(view);
		initData();
	}

	public void initView(View view) {

	}

	/**
	 * Shows and wires the title-bar back button, sets the title, wires the submit button while
	 * hiding it, wires the evaluation count, then starts the detail fetch.
	 */
	public void initData() {
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
        tv_title.setText("需求明细");

		button_sumbit.setOnClickListener(this);
		button_sumbit.setVisibility(View.GONE);
		textview_evaluationnum.setOnClickListener(this);

        initTeacherRequestDetail();
	}

    /**
     * Loads the evaluations of the given lesson and shows their count. Unlike the other fetches,
     * it shows no progress dialog of its own.
     */
    private void initEvaluationRequestDetail(final String lessionId){
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T object) {

                    // Removes any progress dialog still attached to this activity before the
                    // result is read.
                    KstDialogUtil.getInstance().removeDialog(
                            TeacherReqBuyOrderActivity.this);
                    EvaluationInfoVo infoVo = (EvaluationInfoVo) object;

                    // A reply counts as usable when its result code is empty or equals 1; a null
                    // reply leaves the text unchanged.
                    if(infoVo!=null&&
                            (StringUtils.isEmpty(infoVo.getResult_code())  ||
                                    infoVo.getResultCodeInt() == 1) ){

                        // The count is the size of the data list, underlined through
                        // Html.fromHtml; three entries give "<u>3条评价</u>".
                        textview_evaluationnum.setText(Html.fromHtml("<u>" + infoVo.getData().size()
                                + "条评价" + "</u>"));
                    }

                }

                @Override
                public <T> T getObject() {
                    EvaluationInfoVo vo = null;

                    HttpClientUtil hcu = new HttpClientUtil(
                            UrlUtil.getEvaluationListsURL(TeacherReqBuyOrderActivity.this),
                            HttpClientUtil.METHOD_GET);
                    // Falls back to "0" when no UserId is stored; unlike the other two requests
                    // this one sends a fixed token "0" and buyId "0".
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId","0"));
                    hcu.addParam("token", "0");
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(TeacherReqBuyOrderActivity.this));
                    hcu.addParam("lessonId", lessionId);
                    hcu.addParam("buyId", "0");



                    // syncConnectNew is the blocking call; status 1 means a reply arrived and its
                    // body is parsed into EvaluationInfoVo with Gson.
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(
                                x2HttpResultVo.getResponseString(),
                                EvaluationInfoVo.class);
                    } else {
                        // Any other status only logs, and the null vo is handed to update.
                        LogUtil.e("=====请求失败，请检查网络");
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

    /**
     * Sends the booking for requestid with the current lesson count and, on success, hands the
     * created order to the payment screen.
     */
    private void postSaveOrder(){
    try {
        TaskItem item = new TaskItem();
        item.setListener(new TaskObjectListener() {

            @Override
            public <T> void update(T object) {

                KstDialogUtil.getInstance().removeDialog(
                        TeacherReqBuyOrderActivity.this);
                TeacherRequestViewVo viewVo = (TeacherRequestViewVo) object;
                // Success needs a result code of exactly 1; unlike the evaluation fetch, an empty
                // code does not count.
                if(viewVo!=null&&
                        viewVo.getResultCodeInt() == 1){

                    ToastUtil.getInstance().showToast(TeacherReqBuyOrderActivity.this,"下单成功");

                    Intent intent = new Intent(TeacherReqBuyOrderActivity.this,PayOrderActivity.class);
                    // The body joins order number, subject and grade; order "123", subject "数学"
                    // and grade "初一" give "订单号:123 》数学 初一".
                    intent.putExtra("body", "订单号:" + viewVo.getData().getBuyOrderNo() + " 》"+viewVo.getData().getSubjectName()+" "+viewVo.getData().getGradeName());
                    // Price and id go out as strings built with String.valueOf.
                    intent.putExtra("price",String.valueOf(viewVo.getData().getRealPrice()));
                    intent.putExtra("id",String.valueOf(viewVo.getData().getId()));
                    startActivity(intent);
                    // Finishing here means leaving the payment screen does not return to this
                    // booking screen.
                    finish();


                }else{
                    // A null reply shows "下单失败"; otherwise ResultCodeConstants maps the code and
                    // the server message to the shown text.
                    ToastUtil.getInstance().showToast(TeacherReqBuyOrderActivity.this,viewVo==null?"下单失败":
                            ResultCodeConstants.getErrorMsgByCode(viewVo.getResultCodeInt(),viewVo.getMsg()));
                }

            }

            @Override
            public <T> T getObject() {
                TeacherRequestViewVo vo = null;

                HttpClientUtil hcu = new HttpClientUtil(
                        UrlUtil.getPostSaveOrderUrl(TeacherReqBuyOrderActivity.this),
                        HttpClientUtil.METHOD_POST);
                hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId","0"));
                // Unlike the evaluation request, this one sends the stored token, falling back to
                // "0".
                hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token","0"));
                hcu.addParam("versionNo",TeacherUtils.getVersionName(TeacherReqBuyOrderActivity.this));
                // The count is read from the view at request time, so it reflects the last count
                // button click.
                hcu.addParam("lessionNum",textview_salenum.getText().toString());

                hcu.addParam("id",requestid );

                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                if (x2HttpResultVo.getStatus() == 1) {
                    vo = JsonUtils.getGson().fromJson(
                            x2HttpResultVo.getResponseString(),
                            TeacherRequestViewVo.class);
                } else {
                    LogUtil.e("=====请求失败，请检查网络");
                }
                return (T) vo;
            }
        });
        Thread paThread = new KstThread(item, handler);
        // The progress dialog is shown before the thread starts so update's removeDialog always
        // has one to dismiss.
        KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
        paThread.start();
    } catch (Exception e) {
        LogUtil.e(Log.getStackTraceString(e));

    }


    }



    /**
     * Copies every field of teacherRequestItemVo into the views; it does nothing while the detail
     * is null. Some views are written twice, and the later write is what stays on screen.
     */
    private void refreshTeacherReqDetail(){
        if(teacherRequestItemVo!=null){
            // Overwritten further down with the "元/课时" form.
            textview_unitprice.setText(String.valueOf(teacherRequestItemVo.getPrice()));
            // Overwritten further down by getLocation.
            textview_address.setText(teacherRequestItemVo.getCurrAddress());
            textview_content.setText(teacherRequestItemVo.getLessonDescript());
            textview_username.setText(teacherRequestItemVo.getName() + "   " + teacherRequestItemVo.getTearcherSex());
            // A status value of 2 shows a badge; any other value hides it. The same rule drives
            // the matching checkboxes below.
            imagebtn_shi.setVisibility(teacherRequestItemVo.getConfirmQualificationStatus() == 2?View.VISIBLE:View.GONE);
            imagebtn_zheng.setVisibility(teacherRequestItemVo.getConfirmIDCardStatus() == 2 ? View.VISIBLE:View.GONE );
            // Looks up the education and rank ids in the local dictionary tables "education" and
            // "rank"; a null result is shown as an empty value after the label.
            Dictionarie educationDictionarie = CitiesDBHelper.getInstance(this).getDictionarieID(
                    teacherRequestItemVo.getEducationId(), "education");

            Dictionarie rankDictionarie = CitiesDBHelper.getInstance(this).getDictionarieID(
                    teacherRequestItemVo.getRanksId(), "rank");

            textview_edu.setText(teacherRequestItemVo.getTeacherTel());

            String headurl = teacherRequestItemVo.getImgUrl();

            // The avatar is only loaded for a non-empty url; otherwise the image button keeps what
            // the layout gave it. The default drawable and the sex parsed from the sex string are
            // passed with the url.
            if (!StringUtils.isEmpty(headurl)) {
                ImageManager2.from(this).displayImage(
                        imagebtn_head,
                        headurl,
                        R.drawable.home_page_user_icon,
                        TeacherUtils.getInstance().getSexByStr(
                                teacherRequestItemVo.getTearcherSex()));
            }

            textview_subjectn.setText(teacherRequestItemVo.getSubjectName()+"   "+teacherRequestItemVo.getGradeName());
            // The raw distance value is formatted through TeacherUtils.convert2DistanceKm.
            textview_away.setText(TeacherUtils.convert2DistanceKm(teacherRequestItemVo.getAwayBy()));

            tv_honesty.setText(String.valueOf(teacherRequestItemVo.getHonestyScore()));
            // The grade badge background always uses level 2, whatever the detail contains.
            tv_gradex.setBackgroundResource(TeacherUtils.getInstance().getBackgroundDrawableBy(2));
            textview_age.setText("性别:"+teacherRequestItemVo.getTearcherSex());
            textview_experience.setText("教学经验:"+teacherRequestItemVo.getWorkYears()+"年" );
            textview_education.setText("学历:"+(educationDictionarie == null?"":educationDictionarie.getValue()));
            textview_schoolname.setText("毕业院校:"+ teacherRequestItemVo.getGraduateSchool());
            textview_post.setText("职称:"+(rankDictionarie == null?"":rankDictionarie.getValue()));
            textview_introduction.setText("工作经验:"+teacherRequestItemVo.getWorkExperience());

            // Each checkbox is checked only when its confirm status equals 2. The degree status
            // drives checkbox_education, while the education status drives
            // checkbox_xuewei_education.
            checkbox_id_auth.setChecked((teacherRequestItemVo.getConfirmIDCardStatus()==2));
            checkbox_xuewei_education.setChecked(teacherRequestItemVo.getConfirmEducationStatus() ==2);
            checkbox_education.setChecked(teacherRequestItemVo.getConfirmDegreeStatus()==2);
            checkbox_zige_auth.setChecked(teacherRequestItemVo.getConfirmQualificationStatus() ==2);
            checkbox_zhiche_auth.setChecked(teacherRequestItemVo.getConfirmRankStatus() == 2);

            textview_publishdate.setText(teacherRequestItemVo.getPublicTimeStr());



            textview_course.setText(teacherRequestItemVo.getSubjectName());

            textview_content.setText(teacherRequestItemVo.getLessonDescript());
            textview_address.setText(teacherRequestItemVo.getLocation());

            // Publish type 1 shows public_type_1; every other value shows public_type_2.
            textview_publishtypename.setText(teacherRequestItemVo.getPublishType() == 1?
                                             getString(R.string.public_type_1):getString(R.string.public_type_2));
            // Replaces the bare price written above with price plus "元/课时".
            textview_unitprice.setText(teacherRequestItemVo.getPrice() + "元/课时");

            textview_studentnum.setText(teacherRequestItemVo.getStudentNum());
            // Ordered count is studentNum minus lefNum; studentNum "5" with lefNum 2 shows "3".
            // studentNum goes through Integer.parseInt, so it must hold a decimal integer.
            textview_ordernum.setText(String.valueOf(Integer.parseInt(teacherRequestItemVo.getStudentNum()) - teacherRequestItemVo.getLefNum()));
            textview_leftnum.setText(String.valueOf(teacherRequestItemVo.getLefNum()));
            // Only publish type 1 shows the extra block; every other type hides it.
            if (teacherRequestItemVo.getPublishType()==1) {
                linearlayout_other.setVisibility(View.VISIBLE);


            } else {
                linearlayout_other.setVisibility(View.GONE);

            }

            // The count buttons get their listeners only once data has arrived, so taps on them do
            // nothing before the detail is loaded.
            button_leftnum.setOnClickListener(this);
            button_rightnum.setOnClickListener(this);
            // Shown as start and end time joined by "-".
            textview_classtime.setText(teacherRequestItemVo.getStartTimeStr()+"-"+teacherRequestItemVo.getEndTimeStr());
            // The class time row and the weekly grid appear only for publish type 1; for other
            // types the checkboxes are left untouched.
            if (teacherRequestItemVo.getPublishType() != 1) {
                linearLayout_classtime.setVisibility(View.GONE);
                linearLayout_week.setVisibility(View.GONE);
            } else {
                linearLayout_classtime.setVisibility(View.VISIBLE);
                linearLayout_week.setVisibility(View.VISIBLE);
                WeekDay1_1.setChecked(teacherRequestItemVo.isWeekDay1_1());
                WeekDay1_2.setChecked(teacherRequestItemVo.isWeekDay1_2());
                WeekDay1_3.setChecked(teacherRequestItemVo.isWeekDay1_3() );
                WeekDay2_1.setChecked(teacherRequestItemVo.isWeekDay2_1());
                WeekDay2_2.setChecked(teacherRequestItemVo.isWeekDay2_2());
                WeekDay2_3.setChecked(teacherRequestItemVo.isWeekDay2_3() );
                WeekDay3_1.setChecked(teacherRequestItemVo.isWeekDay3_1());
                WeekDay3_2.setChecked(teacherRequestItemVo.isWeekDay3_2());
                WeekDay3_3.setChecked(teacherRequestItemVo.isWeekDay3_3() );
                WeekDay4_1.setChecked(teacherRequestItemVo.isWeekDay4_1());
                WeekDay4_2.setChecked(teacherRequestItemVo.isWeekDay4_2());
                WeekDay4_3.setChecked(teacherRequestItemVo.isWeekDay4_3() );
                WeekDay5_1.setChecked(teacherRequestItemVo.isWeekDay5_1());
                WeekDay5_2.setChecked(teacherRequestItemVo.isWeekDay5_2());
                WeekDay5_3.setChecked(teacherRequestItemVo.isWeekDay5_3() );
                WeekDay6_1.setChecked(teacherRequestItemVo.isWeekDay6_1());
                WeekDay6_2.setChecked(teacherRequestItemVo.isWeekDay6_2());
                WeekDay6_3.setChecked(teacherRequestItemVo.isWeekDay6_3() );
                WeekDay7_1.setChecked(teacherRequestItemVo.isWeekDay7_1());
                WeekDay7_2.setChecked(teacherRequestItemVo.isWeekDay7_2());
                WeekDay7_3.setChecked(teacherRequestItemVo.isWeekDay7_3() );


            }



        }

    }


    /**
     * Fetches the request detail by requestid. A null result, from a failed request or unparsable
     * JSON, or a reply without data shows "获取失败" and leaves the screen unfilled.
     */
    private void initTeacherRequestDetail(){
        // The task's getObject builds and runs the request; update receives its result, closes the
        // dialog and either fills the screen or shows the failure toast.
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T object) {

                    KstDialogUtil.getInstance().removeDialog(
                            TeacherReqBuyOrderActivity.this);
                    TeacherRequestViewVo viewVo = (TeacherRequestViewVo) object;

                    if(viewVo!=null && viewVo.getData()!=null){
                        // The detail is stored before refreshing, because refreshTeacherReqDetail
                        // and every later click read this field.
                        teacherRequestItemVo = viewVo.getData();
                        refreshTeacherReqDetail();

                        // The evaluation fetch is chained here because it needs the loaded item's
                        // id, which is used instead of requestid.
                        initEvaluationRequestDetail(String.valueOf(teacherRequestItemVo.getId()));

                    }else{
                        ToastUtil.getInstance().showToast(TeacherReqBuyOrderActivity.this,"获取失败");
                    }
                }

                @Override
                public <T> T getObject() {
                    TeacherRequestViewVo vo = null;

                    HttpClientUtil hcu = new HttpClientUtil(
                            UrlUtil.getClassMessageGetMesageClassUrl(TeacherReqBuyOrderActivity.this),
                            HttpClientUtil.METHOD_GET);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId","0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token","0"));
                    hcu.addParam("versionNo",TeacherUtils.getVersionName(TeacherReqBuyOrderActivity.this));

                    // The request id from the Intent goes out as lessionId; a null requestid is
                    // passed as it is.
                    hcu.addParam("lessionId",requestid );

                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(
                                x2HttpResultVo.getResponseString(),
                                TeacherRequestViewVo.class);
                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }
                    return (T) vo;
                }
            });
            Thread paThread = new KstThread(item, handler);
            // The dialog is shown before start so that update can remove it when the reply
            // arrives.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            // Removes the progress dialog when setup fails, since update will never run to remove
            // it.
            KstDialogUtil.getInstance().removeDialog(this);
        }

    }




	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus, matching the registration in onCreate.
		EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");

	}

	/**
	 * Hides the keyboard, then 200 ms later clears every callback and message still queued on
	 * handler, including the delayed event posts.
	 */
	@Override
	public void finish() {
		super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if(handler!=null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            },200);
        }
    }





    /**
     * Asks the user to confirm with a yes/no dialog. Yes dismisses the dialog and starts
     * postSaveOrder; no only dismisses it.
     */
    private void showDialog(String content){
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setMessage(content)
                .setPositiveButton(this.getText(android.R.string.yes).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        postSaveOrder();

                    }
                })
                .setNegativeButton(this.getText(android.R.string.no).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }
                );
        dialog.show();
    }


    /**
     * Queues a RefreshSystemMsgEvent, tagged "RefreshSystemMsgEvent", 200 ms ahead on handler,
     * then lets the default back handling run.
     */
    @Override
    public void onBackPressed() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RefreshSystemMsgEvent(),"RefreshSystemMsgEvent");
            }
        } ,200);
        super.onBackPressed();

    }


    /**
     * Confirms before calling the given number. Yes places the call directly with ACTION_CALL on a
     * "tel:" Uri, which Android only allows with the CALL_PHONE permission. No just closes the
     * dialog.
     */
    private void showConfirmPhoneDialog(String content,final String phone){
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setMessage(content)
                .setPositiveButton(this.getText(android.R.string.yes).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);

                    }
                })
                .setNegativeButton(this.getText(android.R.string.no).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }
                );
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_studentn:

                // Offers the call only when the detail is loaded and its order phone is non-empty;
                // otherwise the click does nothing.
                if(teacherRequestItemVo!=null&&
                        !StringUtils.isEmpty(teacherRequestItemVo.getOrderTel())){
                    showConfirmPhoneDialog("确认拨打"+teacherRequestItemVo.getOrderTel()+"吗?",teacherRequestItemVo.getOrderTel());
                }

                break;
            case R.id.textview_teachern:
                // Same rule as above, using the teacher's phone.
                if(teacherRequestItemVo!=null&&
                        !StringUtils.isEmpty(teacherRequestItemVo.getTeacherTel())){
                    showConfirmPhoneDialog("确认拨打"+teacherRequestItemVo.getTeacherTel()+"吗?",teacherRequestItemVo.getTeacherTel());
                }

                break;
            case R.id.button_sumbit:
                // An empty stored UserId counts as logged out: a toast is shown, the login screen
                // opens and this screen finishes.
                if (StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))) {
				ToastUtil.getInstance().makeText(this, "请先登录", Toast.LENGTH_SHORT)
						.show();

				startActivity(new Intent(this,LoginActivityN.class));
				finish();
			} else {
				// Booking is offered only once the detail has loaded; otherwise a toast reports
				// that loading failed.
				if (teacherRequestItemVo != null){
							showDialog("确定预定该课程吗？");
				} else {
					ToastUtil.getInstance().showToast(this, "加载需求信息失败");
				}

			}
			break;
		case R.id.left_btn:

            // Posts the same delayed refresh event as onBackPressed before finishing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RefreshSystemMsgEvent(),"RefreshSystemMsgEvent");
                }
            }, 200);
			this.finish();

			break;
		case R.id.button_leftnum: {

			// An empty count is read as 1; the decrement is clamped at 1, so "1" gives 0, which is
			// reset to 1.
			int salenum = StringUtils.isEmpty(textview_salenum.getText()
					.toString()) ? 1 : Integer.parseInt(textview_salenum
					.getText().toString());
			salenum--;
			if (salenum < 1) {
				salenum = 1;

			}
			textview_salenum.setText(String.valueOf(salenum));
            // The total is unit price times count, or 0.0 before the detail loads; price 50 with
            // count 3 gives "￥150.0".
            double  priceCount = (teacherRequestItemVo!=null?teacherRequestItemVo.getPrice():0.0) * salenum;
			textview_totalprice.setText("￥" + priceCount);
		}
			break;
		case R.id.button_rightnum: {
			// Same parsing as the minus button; the increment is capped at 9999, so "9999" gives
			// 10000, which is set back to 9999.
			int salenum = StringUtils.isEmpty(textview_salenum.getText()
					.toString()) ? 1 : Integer.parseInt(textview_salenum
					.getText().toString());
			salenum++;
			if (salenum > 9999) {
				salenum = 9999;

			}
			textview_salenum.setText(String.valueOf(salenum));
            double  priceCount = (teacherRequestItemVo!=null?teacherRequestItemVo.getPrice():0.0) * salenum;
			textview_totalprice.setText("￥" + priceCount);

		}
			break;
		case R.id.textview_evaluationnum:
            // Opens EvaluationActivity with the loaded item's id as lessionid and isstuview "1";
            // before the detail loads the tap does nothing.
            if(teacherRequestItemVo!=null) {
                Intent intent = new Intent(this, EvaluationActivity.class);
                intent.putExtra("lessionid",String.valueOf(teacherRequestItemVo.getId()));
                intent.putExtra("isstuview", "1");
                startActivity(intent);
            }

            break;

		}
	}

}
