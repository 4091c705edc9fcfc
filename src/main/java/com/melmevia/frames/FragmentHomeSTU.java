/*
 * Runs the student home screen: a ListView whose header holds a banner carousel, a city label,
 * three shortcut tiles and a no-data notice, and whose rows are teacher course entries loaded page
 * by page. onCreateView inflates the layout and wires the header into the list, then starts three
 * background tasks: posting the stored location, loading banner data and loading the first teacher
 * page. Each task is a TaskItem whose getObject makes a blocking HTTP call and whose update
 * applies the result. The shared Handler turns status codes into list appends, page rollbacks or
 * toasts. Pull-down reloads the banners and the first page, pull-up asks for the next page, and a
 * city-change event stores the new city and reloads both.
 */
package com.melmevia.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.google.gson.Gson;
import com.melmevia.Bean.StudentQueryTeacherConditionBean;
import com.melmevia.Bean.TeacherInfo_ListItem;
import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.adapter.TeacherRequestItemAdapter;
import com.melmevia.bus.ChangeChoiceCityEvent;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.InitDataVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.ChoiceCityActivity;
import com.melmevia.ui.EditPersonInfoSTUActivity;
import com.melmevia.ui.LoginActivityN;
import com.melmevia.ui.MyCourseSTUListActivity;
import com.melmevia.ui.PublishDetailStuActivity;
import com.melmevia.ui.SearchActivity;
import com.melmevia.ui.SettingActivity;
import com.melmevia.ui.TeacherReqDetailActivityN;
import com.melmevia.util.Constants;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.ImageCycleView;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as the click listener for every header and toolbar control and as both pull-to-refresh
 * listeners. So onClick, onHeaderRefresh and onFooterLoad are the entry points for user actions
 * after the first load.
 */
public class FragmentHomeSTU extends Fragment implements View.OnClickListener, KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener{


    /**
     * Inflated separately from the fragment layout and added as the list header, so the banner,
     * tiles, tip text and no-data notice scroll with the teacher rows.
     */
    private View headerView;

    private FrameLayout fragmenthome_topfl;
    private TextView textview_fragment_top_back;

    private FrameLayout fl_fragment_setting;

    private TextView tv_countmsg;
    private TextView textivew_info_tip;

    private ArrayList<String> mImageUrl1;
    public ImageCycleView slidingLayout;

    private TextView tv_nouse_forplace;

    /**
     * Backing list shared with teacherRequestItemAdapter. It is only changed by clear or add
     * followed by notifyDataSetChanged, and item clicks index into it directly.
     */
    private List<TeacherInfo_ListItemBean> listTeacherRequestItemVo = new ArrayList<TeacherInfo_ListItemBean>();

    private TeacherRequestItemAdapter teacherRequestItemAdapter;

    private ListView lv_home_StudentRequest;
    private TextView textview_nodata;

    /**
     * Written by loadMore's worker before it sends message 1, then read by the handler's case 1 to
     * append the new page. Each new page overwrites it.
     */
    private TeacherInfo_ListItem teacherInfo_listItem;

    private KstPullToRefreshView mPullRefreshView = null;

    private LinearLayout linearLayout__mycert;
    private ImageView imagebtn_MyCert;
    private TextView tv_home_mycert;

    private LinearLayout linearLayout__myinfo;
    private ImageView imagebtn_MyInfo;
    private TextView tv_home_myinfo;

    private LinearLayout linearLayout__mypublish;
    private ImageView imagebtn_MyPublish;
    private TextView tv_home_mypublish;

    private final String TAG = FragmentHomeSTU.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the @Subscriber city-change method to receive events, and it
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run first because initData sets listeners, text and the adapter on the
        // views it looks up.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void initView(View view) {
        // Inflated with a null parent, so the header's controls, including textview_nodata, are
        // found on headerView rather than on the fragment's root view.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_content, null);

        slidingLayout = (ImageCycleView) headerView.findViewById(R.id.slidingLayout);
        mImageUrl1 = new ArrayList<String>();

        tv_nouse_forplace = (TextView) headerView.findViewById(R.id.tv_nouse_forplace);

        tv_countmsg = (TextView) headerView.findViewById(R.id.tv_countmsg);

        linearLayout__mycert = (LinearLayout) headerView.findViewById(R.id.linearLayout__mycert);
        linearLayout__myinfo = (LinearLayout) headerView.findViewById(R.id.linearLayout__myinfo);
        linearLayout__mypublish = (LinearLayout) headerView.findViewById(R.id.linearLayout__mypublish);

        textivew_info_tip = (TextView) headerView.findViewById(R.id.textivew_info_tip);

        //我的资料
        imagebtn_MyCert = (ImageView) headerView.findViewById(R.id.imagebtn_MyCert);
        tv_home_mycert = (TextView) headerView.findViewById(R.id.tv_home_mycert);

        //我的订单
        imagebtn_MyInfo = (ImageView) headerView.findViewById(R.id.imagebtn_MyInfo);
        tv_home_myinfo = (TextView) headerView.findViewById(R.id.tv_home_myinfo);


        //发布管理
        imagebtn_MyPublish = (ImageView) headerView.findViewById(R.id.imagebtn_MyPublish);
        tv_home_mypublish = (TextView) headerView.findViewById(R.id.tv_home_mypublish);

        textview_fragment_top_back = (TextView) view.findViewById(R.id.textview_fragment_top_back);
        fragmenthome_topfl = (FrameLayout) view.findViewById(R.id.fragmenthome_topfl);
        fl_fragment_setting = (FrameLayout) view.findViewById(R.id.fl_fragment_setting);
        lv_home_StudentRequest = (ListView) view.findViewById(R.id.lv_home_StudentRequest);
        textview_nodata = (TextView) headerView.findViewById(R.id.textview_nodata);

        mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Only the footer's progress drawable is replaced; the header indicator keeps its default
        // look.
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        // The header is added as not selectable and takes position 0, which is why the item click
        // handler subtracts one. On older Android versions a header must be added before
        // setAdapter, so this call has to stay ahead of initData.
        lv_home_StudentRequest.addHeaderView(headerView, null, false);
    }

    public void initData() {
        try {
            // Shows the saved city name, falling back to a built-in default when none has been
            // stored yet.
            textview_fragment_top_back.setText(SharedPreferencesUtils.getInstance().getStringValByKey("cityname", "深圳"));
            fragmenthome_topfl.setOnClickListener(this);
            textview_fragment_top_back.setOnClickListener(this);
            fl_fragment_setting.setOnClickListener(this);

                linearLayout__mycert.setOnClickListener(this);
                linearLayout__myinfo.setOnClickListener(this);
                linearLayout__mypublish.setOnClickListener(this);

                // Each tile icon gets a two-state selector built from a normal and a
                // focused/pressed drawable. The image, the text and the surrounding layout all
                // route to the same onClick case.
                imagebtn_MyCert.setImageDrawable(TeacherUtils.getInstance().newSelector(
                        getResources().getDrawable(R.drawable.s_myinfo),
                        getResources().getDrawable(R.drawable.s_myinfo_f)));
                imagebtn_MyCert.setOnClickListener(this);
                tv_home_mycert.setOnClickListener(this);
                tv_home_mycert.setText("我的资料");

                imagebtn_MyInfo.setImageDrawable(TeacherUtils.getInstance().newSelector(
                        getResources().getDrawable(R.drawable.s_myclass_order),
                        getResources().getDrawable(R.drawable.s_myclass_order_f)));
                imagebtn_MyInfo.setOnClickListener(this);
                tv_home_myinfo.setOnClickListener(this);
                tv_home_myinfo.setText("我的订单");

                imagebtn_MyPublish.setImageDrawable(TeacherUtils.getInstance().newSelector(
                        getResources().getDrawable(R.drawable.s_mypublish),
                        getResources().getDrawable(R.drawable.s_mypublish_f)));
                imagebtn_MyPublish.setOnClickListener(this);
                tv_home_mypublish.setOnClickListener(this);
                tv_home_mypublish.setText("发布管理");
                textivew_info_tip.setText("最新教师课程");

            teacherRequestItemAdapter = new TeacherRequestItemAdapter(getActivity(), R.layout.home_teacher_request_item_n, listTeacherRequestItemVo);
            lv_home_StudentRequest.setAdapter(teacherRequestItemAdapter);
            lv_home_StudentRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), TeacherReqDetailActivityN.class);

                    // position 0 is the list header
                    intent.putExtra("TeacherId", "" + listTeacherRequestItemVo.get(position - 1).getTeacherId());
                    getActivity().startActivity(intent);
                }
            });

            // The three tasks each start their own thread, so their responses can come back in any
            // order.
            postAddress();
            initStaticInfo();
            initTeacherRequestList();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * description:提交位置信息
     */
    private void postAddress() {
        try {
            TaskItem item = new TaskItem();
            // The location post ignores its response, so update has nothing to do.
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                }

                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postAddress(getActivity()), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity().getApplicationContext()));
                    // Coordinates are stored as strings. String.valueOf on a String returns that
                    // same text, so they are sent exactly as saved, defaulting to "0".
                    hcu.addParam("CurrAddress", SharedPreferencesUtils.getInstance().getStringValByKey("locationadress", ""));
                    hcu.addParam("longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
                    hcu.addParam("latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
                    // The address is always posted with HideAddress set to "0".
                    hcu.addParam("HideAddress", "0");

                    hcu.addParam("CurrProvinceName", SharedPreferencesUtils.getInstance().getStringValByKey(Constants.Curr_PROVINCE, ""));
                    hcu.addParam("CurrCityName", SharedPreferencesUtils.getInstance().getStringValByKey(Constants.Curr_CITY, ""));
                    hcu.addParam("CurrAreaName", SharedPreferencesUtils.getInstance().getStringValByKey(Constants.Curr_Area, ""));
                    hcu.addParam("CurrStreet", SharedPreferencesUtils.getInstance().getStringValByKey(Constants.Curr_Street, ""));
                    // The request runs synchronously inside getObject. Its result is discarded and
                    // getObject returns null.
                    hcu.syncConnectNew(null);

                    return null;
                }
            });
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void initStaticInfo() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    // obj is null when the HTTP status was not 1, because getObject then leaves vo
                    // null, so no view is touched in that case.
                    InitDataVo initDataVotmp = (InitDataVo) obj;
                    if (initDataVotmp != null) {
                        if (initDataVotmp.getData() != null) {
                            // The optional message text fills tv_nouse_forplace whenever the data
                            // block is present, even when there is no picture list.
                            tv_nouse_forplace.setText(initDataVotmp.getData().getOtherMessage());
                        }
                        if (initDataVotmp.getData() != null && initDataVotmp.getData().getHomePagePicList() != null) {
                            // The URL list is cleared before refilling so banners from a previous
                            // city or refresh do not remain. Empty URLs are skipped.
                            mImageUrl1.clear();
                            for (int i = 0; i < initDataVotmp.getData().getHomePagePicList().size(); i++) {
                                String url = initDataVotmp.getData().getHomePagePicList().get(i);
                                if(!StringUtils.isEmpty(url)){
                                    mImageUrl1.add(url);
                                }
                            }

                            // With three non-empty URLs this passes 300 to setNum, then hands the
                            // same list and the no-op click listener to the carousel.
                            slidingLayout.setNum(mImageUrl1.size() * 100);
                            slidingLayout.setImageResources(mImageUrl1, mAdCycleViewListener1, 1);
                        }
                    }
                }

                @Override
                public <T> T getObject() {
                    InitDataVo vo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.GetInitDataUrl(getActivity()), HttpClientUtil.METHOD_GET);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity().getApplicationContext()));
                    // The city code sent here comes from preferences, which the city-change
                    // subscriber rewrites before it triggers a reload.
                    hcu.addParam("city", SharedPreferencesUtils.getInstance().getStringValByKey("citycode", "0755"));
                    hcu.addParam("longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
                    hcu.addParam("latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
                    // EnterType is the stored CurrRole integer as text, defaulting to 2 when no
                    // role has been saved.
                    hcu.addParam("EnterType", "" + SharedPreferencesUtils.getInstance().getIntValByKey("CurrRole", 2));

                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Only status 1 is parsed into an InitDataVo. Any other status sends -2 to the
                    // handler and returns null.
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), InitDataVo.class);
                    } else {
                        handler.sendEmptyMessage(-2);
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

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_groups1), "ChangeTabEvent");
        // The shared dialog is dismissed one second after the fragment starts. The delayed
        // runnable is tied to handler, so onDestroy's removeCallbacksAndMessages cancels it if it
        // has not yet run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KstDialogUtil.getInstance().removeDialog(getActivity());
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears pending delayed runnables and queued status messages so none run against the
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlike onStart's delayed dismissal, stopping removes the dialog at once.
        KstDialogUtil.getInstance().removeDialog(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: start in onResume, end in onPause, under the same page name.
        MobclickAgent.onPageStart("FragmentHomeSTU");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragmentHomeSTU");
    }


    /**
     * Page numbers start at 0. LastPageno keeps the page loadMore last asked for, so a failure can
     * roll PageNo back.
     */
    private int PageNo = 0;
    private int PageSize = 15;
    private int LastPageno = 0;



    private void initTeacherRequestList() {
        // Resetting to 0 makes the next pull-up request page 1.
        PageNo = 0;

        StudentQueryTeacherConditionBean studentQueryTeacherConditionBean = new StudentQueryTeacherConditionBean();
        studentQueryTeacherConditionBean.setStudentLongitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
        studentQueryTeacherConditionBean.setStudentLatitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
        studentQueryTeacherConditionBean.setCityCode(SharedPreferencesUtils.getInstance().getStringValByKey("citycode", "0755"));
        studentQueryTeacherConditionBean.setCityName(SharedPreferencesUtils.getInstance().getStringValByKey("cityname", "深圳"));

        studentQueryTeacherConditionBean.setPageNo(PageNo);
        studentQueryTeacherConditionBean.setPageSize(PageSize);
        Gson gson = new Gson();
        // The query JSON is built on the calling thread before the task starts, and the inner
        // class captures it. Later changes to PageNo or preferences do not alter a request already
        // in flight.
        String json = gson.toJson(studentQueryTeacherConditionBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    // The header spinner is finished first, before the result is checked, so it
                    // stops even when obj is null.
                    mPullRefreshView.onHeaderRefreshFinish();
                    TeacherInfo_ListItem tmpTeacherRequestVo = (TeacherInfo_ListItem) obj;
                    if (tmpTeacherRequestVo != null) {
                        // A non-empty page replaces the whole list. An empty page shows the
                        // no-data notice and clears the list, so rows from an earlier city do not
                        // stay visible.
                        if (tmpTeacherRequestVo.getData().size() > 0) {
                            textview_nodata.setVisibility(View.GONE);
                            listTeacherRequestItemVo.clear();
                            listTeacherRequestItemVo.addAll(tmpTeacherRequestVo.getData());
                            teacherRequestItemAdapter.notifyDataSetChanged();
                        } else {
                            textview_nodata.setVisibility(View.VISIBLE);
                            listTeacherRequestItemVo.clear();
                            teacherRequestItemAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public <T> T getObject() {
                    TeacherInfo_ListItem item = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStudentQueryTeacherList(getActivity()), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(getActivity()));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // This empty object is what gets returned when result_code is not "1" (after
                    // sending -4) or when the JSON cannot be parsed (after printing the
                    // exception).
                    TeacherInfo_ListItem teacherInfo_listItem = new TeacherInfo_ListItem();
                    // An HTTP status other than 1 leaves item null, so update changes nothing and
                    // only finishes the spinner.
                    if (x2HttpResultVo.getStatus() == 1) {
                        //获取老师列表
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            String resultcode = jsonObject.getString("result_code");

                            if (resultcode.equals("1")) {
                                teacherInfo_listItem = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfo_ListItem.class);
                            } else {
                                handler.sendEmptyMessage(-4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        item = teacherInfo_listItem;
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    return (T) item;
                }
            });
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Handler created without a Looper, so it is bound to the thread that creates the fragment.
     * Codes: 1 appends a loaded page, -1 is a failed request, -2 is a failed init-data call, -3 is
     * an empty further page, -4 is a non-"1" result_code.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Appends rather than replaces, reading the page loadMore stored in
                    // teacherInfo_listItem just before sending this message.
                    for (int i = 0; i < teacherInfo_listItem.getData().size(); i++) {
                        listTeacherRequestItemVo.add(teacherInfo_listItem.getData().get(i));
                    }
                    // The last visible position is captured before the adapter is notified.
                    // setSelection is posted so it runs after the list has taken the new rows,
                    // keeping the user at the row they had reached.
                    final int lastVisiPos = lv_home_StudentRequest.getLastVisiblePosition();
                    lv_home_StudentRequest.post(new Runnable() {
                        @Override
                        public void run() {
                            lv_home_StudentRequest.setSelection(lastVisiPos);
                        }
                    });
                    teacherRequestItemAdapter.notifyDataSetChanged();
                }
                break;
                case -1: {
                    // Example: loadMore moved PageNo from 1 to 2 and set LastPageno to 2. A
                    // failure sets PageNo back to 1, so the next pull-up asks for page 2 again.
                    PageNo = LastPageno - 1;//恢复加载之前页码
                    Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
                break;
                case -2:{
                    // After a failed init-data request, the shared base URL is reassigned from the
                    // "service.url" system property, or from a built-in address when that property
                    // is unset. Later requests then use the new base URL.
                    UrlUtil.BASE_URL_NEW = System.getProperty("service.url", "https://203.0.113.10:9999");
                }break;
                case -3: {
                    // An empty further page rolls PageNo back the same way and shows a hint
                    // instead of a network error.
                    PageNo = LastPageno - 1;//恢复加载之前页码
                    Toast.makeText(getActivity(), "更多好老师请在搜索中查找！", Toast.LENGTH_SHORT).show();
                }
                break;
                case -4: {
                    Toast.makeText(getActivity(), "请求失败，请重新启动程序！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };


    /**
     * The banner click callback is empty, so tapping a banner does nothing.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener1 = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
        }
    };

    @Subscriber(tag = "ChangeChoiceCityEvent")
    public void onAsyncTaskResultb(ChangeChoiceCityEvent event) {
        LogUtil.e(getClass().getSimpleName() + " ChangeChoiceCityEvent()" + event);
        try {
            // An event with an empty city code is ignored entirely: no preferences change and no
            // reload happens.
            if (!StringUtils.isEmpty(event.getCityCode())) {
                String oldCitycode = SharedPreferencesUtils.getInstance().getStringValByKey("citycode", "");
                // The stored code is read with an empty default, so a first selection also counts
                // as a change and clears the list immediately, before any new data arrives.
                if (oldCitycode != null && !oldCitycode.equals(event.getCityCode())) {
                    listTeacherRequestItemVo.clear();
                    teacherRequestItemAdapter.notifyDataSetChanged();
                }

                SharedPreferencesUtils.getInstance().setStringValByKey("citycode", event.getCityCode());
                SharedPreferencesUtils.getInstance().setStringValByKey("cityname", event.getCityName());

                // The new code and name are written before the reload is scheduled 100 ms later,
                // so the reload requests read the new city.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshChoiceCityBusi();
                    }
                }, 100);
            }
        } catch (Exception e) {
            LogUtil.e(LOG.getStackString(e));
        }
    }


    private void refreshChoiceCityBusi() {
        try {
            // The label is refreshed from the value just saved, then banners and the first teacher
            // page are reloaded. The location post is not repeated.
            textview_fragment_top_back.setText(SharedPreferencesUtils.getInstance().getStringValByKey("cityname","深圳"));
            initStaticInfo();
            initTeacherRequestList();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        // For each shortcut, its text, layout and icon ids share one case, so all three parts of a
        // tile act the same.
        switch (v.getId()) {
            case R.id.tv_home_mycert:
            case R.id.linearLayout__mycert:
            case R.id.imagebtn_MyCert:
                    // An empty stored UserId counts as not logged in: a toast is shown and the
                    // login screen opens instead of the target screen.
                    if(StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))){
                        ToastUtil.getInstance().makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), LoginActivityN.class));
                    }else{
                        Intent intent = new Intent(getActivity(), EditPersonInfoSTUActivity.class);
                        // Opened for a result with request code 123, but onActivityResult only
                        // passes the result to the superclass.
                        startActivityForResult(intent, 123);
                    }
                break;
            case R.id.tv_home_myinfo:
            case R.id.linearLayout__myinfo:
            case R.id.imagebtn_MyInfo:
                    if(StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))){
                        ToastUtil.getInstance().makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), LoginActivityN.class));
                    }else{
                        Intent intenta = new Intent(getActivity(), MyCourseSTUListActivity.class);
                        // Opened for a result with request code 456, which onActivityResult also
                        // only forwards to the superclass.
                        startActivityForResult(intenta, 456);
                    }
                break;
            case R.id.tv_home_mypublish:
            case R.id.linearLayout__mypublish:
            case R.id.imagebtn_MyPublish:
                    if(StringUtils.isEmpty(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", ""))){
                        ToastUtil.getInstance().makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), LoginActivityN.class));
                    }else{
                        Intent intentb = new Intent(getActivity(), PublishDetailStuActivity.class);
                        // The publish screen is started without expecting a result.
                        startActivity(intentb);
                    }
                break;
            case R.id.textview_fragment_top_back: {
                Intent cityIntent = new Intent(getActivity(), ChoiceCityActivity.class);
                // The city picker is launched with FLAG_ACTIVITY_NEW_TASK. Its choice comes back
                // through the ChangeChoiceCityEvent subscriber, not through an activity result.
                cityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cityIntent);
            }
            break;
            case R.id.fragmenthome_topfl:
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.fl_fragment_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    private void loadMore() {
        // The page is advanced before the request is built and recorded in LastPageno for
        // rollback. After the first load, PageNo goes from 0 to 1.
        PageNo++;
        LastPageno = PageNo;
        StudentQueryTeacherConditionBean studentQueryTeacherConditionBean = new StudentQueryTeacherConditionBean();
        studentQueryTeacherConditionBean.setStudentLongitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
        studentQueryTeacherConditionBean.setStudentLatitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
        studentQueryTeacherConditionBean.setCityCode(SharedPreferencesUtils.getInstance().getStringValByKey("citycode", "0755"));
        studentQueryTeacherConditionBean.setCityName(SharedPreferencesUtils.getInstance().getStringValByKey("cityname", "深圳"));
        studentQueryTeacherConditionBean.setPageNo(PageNo);
        studentQueryTeacherConditionBean.setPageSize(PageSize);
        Gson gson = new Gson();
        String json = gson.toJson(studentQueryTeacherConditionBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    // Only the footer spinner is finished here. The list changes through the
                    // handler messages sent from getObject.
                    mPullRefreshView.onFooterLoadFinish();
                }

                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStudentQueryTeacherList(getActivity().getApplicationContext()), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(getActivity()));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        //获取老师列表
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            String resultcode = jsonObject.getString("result_code");

                            if (resultcode.equals("1")) {
                                // The shared field is set before message 1 is sent, because case 1
                                // reads its data on the handler thread.
                                teacherInfo_listItem = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherInfo_ListItem.class);
                                if (teacherInfo_listItem.getData().size() > 0) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    // A successful call with no rows sends -3, which rolls the
                                    // page back and shows the search hint.
                                    handler.sendEmptyMessage(-3);
                                }
                            } else {
                                handler.sendEmptyMessage(-4);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    // Always returns null, since results go through the handler rather than
                    // through update.
                    return null;
                }
            });
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        // Pull-down reloads the banner data and the first teacher page, and initTeacherRequestList
        // resets PageNo to 0.
        initStaticInfo();
        initTeacherRequestList();
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        // Each pull-up requests exactly one more page through loadMore.
        loadMore();
    }

}
