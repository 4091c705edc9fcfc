/*
 * Runs a teacher search screen: a keyboard search or a filter popup builds a query of keyword,
 * location, sex, seniority, distance or district, and posts it as JSON on a background KstThread.
 * getData fetches page 0 and, through handler messages, replaces itemList; searchMoreDataList
 * fetches the next page when the list footer is pulled and appends to itemList. The fetch code and
 * the handler share teacherInfo_listItem, pageIndex and LastPageNo, which decide what the list
 * shows and which page comes next. The popup keeps one selected option per grid in
 * label-to-boolean maps that its GridViewAdapter instances read when drawing.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.StudentQueryTeacherConditionBean;
import com.melmevia.Bean.TeacherInfo_ListItem;
import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.adapter.TeacherRequestItemAdapter;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.ReloginInEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.Constants;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for the back button, the filter button and the popup buttons,
 * and the item listener for all three filter grids; each handler tells them apart by view id.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        KstPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
    private final String TAG = SearchActivity.class.getSimpleName();
    private EditText search_edit;
    private TextView search_filter;
    private ListView search_list;
    private KstPullToRefreshView mKstPullToRefreshView;
    private TextView textview_nodata;

    /**
     * Written by getData's request code before it sends message 1 or -2, so the handler can read
     * the parsed result from here; footer loads never write it.
     */
    private TeacherInfo_ListItem teacherInfo_listItem;
    private TeacherRequestItemAdapter teacherRequestItemAdapter;
    /**
     * Number of the last page merged into itemList; a first-page result resets it to 0 and each
     * footer load raises it by one before sending the request.
     */
    private int pageIndex = 0;
    private RelativeLayout search_back;
    /**
     * Page number the most recent footer load asked for; on failure pageIndex drops back to
     * LastPageNo - 1, so the same page is asked for again next time.
     */
    private int LastPageNo = 1;
    private PopupWindow pop;
    /**
     * Set to true by the popup's submit button and to false by a keyboard search; only when true
     * are the sex, seniority, distance and area fields put into the query.
     */
    private boolean isFilter = false;
    /**
     * Set only by the keyboard search action; getData and searchMoreDataList take the keyword as a
     * parameter that hides this field.
     */
    private String quickfind = "";
    /**
     * Server values worked out from the popup selection on submit; they keep their last values
     * between submits.
     */
    private String Sex;
    private String WorkYears;
    private String Distance;
    private GridView searchfilter_sex;
    private GridView searchfilter_seniority;
    private GridView searchfilter_distance;
    private TextView searchfilter_reset;
    private TextView searchfilter_sumbit;
    private ImageView searchfilter_img;

    /**
     * Rows shown in the result list; refreshUI builds a new adapter over this same list, and
     * clicked positions index into it.
     */
    private List<TeacherInfo_ListItemBean> itemList = new ArrayList<TeacherInfo_ListItemBean>();

    /**
     * The position of each label matters: the submit branch of onClick turns index 0..n into
     * server values by position, so changing the order or inserting an entry changes what is sent.
     */
    private String[] data_sex = {"不限", "男老师", "女老师"};
    private String[] data_seniority = {"不限", "1年以上", "3年以上", "5年以上", "10年以上"};
    private String[] data_distance = {"不限", "3公里内", "5公里内", "10公里内"};
    private ArrayList<String> sexList;
    private ArrayList<String> seniorityList;
    private ArrayList<String> distanceList;

    /**
     * Option label to selected flag for each grid. The keys are labels, so two options with the
     * same label would share one flag.
     */
    private Map<String, Boolean> map_sex;
    private Map<String, Boolean> map_seniority;
    private Map<String, Boolean> map_distance;

    /**
     * Index of the option last clicked in each grid; onItemClick gives that option the old flag of
     * the newly clicked one, and this is how the previous selection is cleared.
     */
    private int last_position_sex = 0;
    private int last_position_seniority = 0;
    private int last_position_distance = 0;

    /**
     * Receives status codes from the request code: 1 for a good first page, -1 for a failed
     * connection and -2 for a server result code other than "1".
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A what of 1 means a first-page result, so it replaces the whole list rather
                    // than appending to it, and the next footer load asks for page 1.
                    pageIndex = 0;
                    itemList.clear();
                    itemList.addAll(teacherInfo_listItem.getData());
                    refreshUI(true);
                    break;
                case -1:// 请求失败
                    // Example: a footer load asked for page 2, so LastPageNo is 2 and pageIndex
                    // goes back to 1, and the next footer load asks for page 2 again.
                    pageIndex = LastPageNo - 1;
                    Toast.makeText(SearchActivity.this, "请求失败，请检查网络!", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    pageIndex = LastPageNo - 1;
                    // teacherInfo_listItem can still be null here if no first-page response has
                    // been parsed yet, so a generic message is shown in that case.
                    ToastUtil.getInstance().showToast(SearchActivity.this, teacherInfo_listItem == null ? "加载失败"
                            : ResultCodeConstants.getErrorMsgByCode(teacherInfo_listItem.getResultCodeInt(), teacherInfo_listItem.getMsg()));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        AppManager.getAppManager().addActivity(this);
        init();
        // The first load sends an empty keyword with isFilter still false, so only location and
        // paging go to the server.
        getData("");
    }

    private void init() {
        this.search_back = (RelativeLayout) findViewById(R.id.search_back);

        search_edit = (EditText) findViewById(R.id.search_edit);
        search_filter = (TextView) findViewById(R.id.search_filter);

        textview_nodata = (TextView) findViewById(R.id.textview_nodata);
        mKstPullToRefreshView = (KstPullToRefreshView) findViewById(R.id.mPullRefreshView);
        search_list = (ListView) findViewById(R.id.search_list);

        this.search_back.setOnClickListener(this);
        this.search_filter.setOnClickListener(this);

        // Only footer loading is turned on; a new first page comes only from a keyboard search or
        // from the filter submit.
        mKstPullToRefreshView.setPullRefreshEnable(false);
        mKstPullToRefreshView.setOnFooterLoadListener(this);
        mKstPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        initpopupwindow();
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the search action on the keyboard runs a query; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    quickfind = search_edit.getText().toString().trim();
                    isFilter = false;
                    getData(quickfind);
                    flag = true;
                }
                return flag;
            }
        });

    }

    private void initpopupwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.searchfilter_pop, null);
        // The popup fills the screen, and together with the background drawable and outside-touch
        // setting it can be dismissed by touching outside its content.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        searchfilter_sex = (GridView) view.findViewById(R.id.searchfilter_sex);
        searchfilter_seniority = (GridView) view.findViewById(R.id.searchfilter_seniority);
        searchfilter_distance = (GridView) view.findViewById(R.id.searchfilter_distance);
        searchfilter_reset = (TextView) view.findViewById(R.id.searchfilter_reset);
        searchfilter_sumbit = (TextView) view.findViewById(R.id.searchfilter_sumbit);
        searchfilter_img = (ImageView) view.findViewById(R.id.searchfilter_img);

        searchfilter_reset.setOnClickListener(this);
        searchfilter_sumbit.setOnClickListener(this);
        searchfilter_img.setOnClickListener(this);

        sexList = new ArrayList<String>();
        seniorityList = new ArrayList<String>();
        distanceList = new ArrayList<String>();

        map_sex = new HashMap<String, Boolean>();
        map_seniority = new HashMap<String, Boolean>();
        map_distance = new HashMap<String, Boolean>();
        // Index 0 of each grid is the "any" option and starts selected; the other options start
        // unselected, so each map has exactly one true value.
        map_sex.put(data_seniority[0], true);
        map_seniority.put(data_seniority[0], true);
        map_distance.put(data_distance[0], true);
        sexList.add(data_seniority[0]);
        seniorityList.add(data_seniority[0]);
        distanceList.add(data_distance[0]);
        for (int i = 1; i < data_sex.length; i++) {
            sexList.add(data_sex[i]);
            map_sex.put(data_sex[i], false);
        }
        for (int i = 1; i < data_seniority.length; i++) {
            seniorityList.add(data_seniority[i]);
            map_seniority.put(data_seniority[i], false);
        }
        for (int i = 1; i < data_distance.length; i++) {
            distanceList.add(data_distance[i]);
            map_distance.put(data_distance[i], false);
        }
        initProvinceDatas();
        // districts of the current city are appended after the distance options
        String[] districts = mDistrictDatasMap.get(SharedPreferencesUtils.getInstance().getStringValByKey(Constants.Curr_CITY, "深圳市"));
        // If the stored city has no entry in the district map, the distance grid holds only its
        // four distance options.
        if (districts != null) {
            for (int i = 0; i < districts.length; i++) {
                distanceList.add(districts[i]);
                map_distance.put(districts[i], false);
            }
        }
        // Each adapter holds the same list and map objects the activity changes, so
        // notifyDataSetChanged is enough to repaint a new selection.
        gridViewAdapter_sex = new GridViewAdapter(sexList, map_sex);
        searchfilter_sex.setAdapter(gridViewAdapter_sex);
        searchfilter_sex.setOnItemClickListener(this);

        gridViewAdapter_seniority = new GridViewAdapter(seniorityList, map_seniority);
        searchfilter_seniority.setAdapter(gridViewAdapter_seniority);
        searchfilter_seniority.setOnItemClickListener(this);
        gridViewAdapter_distance = new GridViewAdapter(distanceList, map_distance);
        searchfilter_distance.setAdapter(gridViewAdapter_distance);
        searchfilter_distance.setOnItemClickListener(this);

    }

    /**
     * Builds and sends a page-0 query; the result reaches the screen only through handler
     * messages, and update is used just for closing the dialog and spotting an expired token.
     */
    private void getData(final String quickfind) {
        StudentQueryTeacherConditionBean studentQueryTeacherConditionBean = new StudentQueryTeacherConditionBean();
        // Missing coordinates fall back to "0", so the query is then sent with longitude and
        // latitude 0.
        studentQueryTeacherConditionBean.setStudentLongitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey(
                "longitude", "0")));
        studentQueryTeacherConditionBean.setStudentLatitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey(
                "latitude", "0")));
        // Always page 0 with 15 rows; paging past the first page is done only by
        // searchMoreDataList.
        studentQueryTeacherConditionBean.setPageNo(0);
        studentQueryTeacherConditionBean.setPageSize(15);
        // Rank and price range are always sent empty when filtering; without filtering, only the
        // keyword is set on the bean.
        if (isFilter) {
            studentQueryTeacherConditionBean.setQuickFind(quickfind);
            studentQueryTeacherConditionBean.setSex(Sex);
            studentQueryTeacherConditionBean.setWorkYears(WorkYears);
            studentQueryTeacherConditionBean.setRank("");
            studentQueryTeacherConditionBean.setPriceRange_Low("");
            studentQueryTeacherConditionBean.setPriceRange_High("");
            studentQueryTeacherConditionBean.setDistance(Distance);
            studentQueryTeacherConditionBean.setAreaname(areaname);
        } else {
            studentQueryTeacherConditionBean.setQuickFind(quickfind);
        }
        Gson gson = new Gson();
        // Serialized now, on the calling thread, so the request code uses the query as it was when
        // the search started, even if the filter fields change later.
        final String json = gson.toJson(studentQueryTeacherConditionBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    // The progress dialog shown before the thread starts is removed here on every
                    // outcome, including a null result after a failed connection.
                    KstDialogUtil.getInstance().removeDialog(SearchActivity.this);
                    TeacherInfo_ListItem listItem = (TeacherInfo_ListItem) obj;
                    // Result codes 115 and 116 mean an expired token: a relogin event is posted
                    // with its tag. Such a result also has a code other than "1", so the handler
                    // shows its -2 error toast as well.
                    if (listItem != null && (listItem.getResultCodeInt() == 115 || listItem.getResultCodeInt() == 116)) {
                        ToastUtil.getInstance().showToast(SearchActivity.this, "Token超时错误，请重新登录");
                        EventBus.getDefault().post(new ReloginInEvent(), "TAG_ReloginInEvent");
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {
                    // Runs the blocking POST with user id, token and app version from stored
                    // settings (defaulting to "0") and the query JSON under "Data", then reports
                    // to the handler before it returns.
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStudentQueryTeacherList(SearchActivity.this),
                            HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(SearchActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {

                        // The field is assigned before the message is sent, because handler cases
                        // 1 and -2 read it.
                        teacherInfo_listItem = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),
                                TeacherInfo_ListItem.class);
                        if (teacherInfo_listItem.getResult_code().equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-2);
                        }
                        return (T) teacherInfo_listItem;
                    } else {
                        // A failed connection returns null, so update only removes the dialog and
                        // the handler shows the network toast.
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }
            });

            // KstThread gets both the task and the handler; the progress dialog is shown before
            // start so that update can always remove it.
            final Thread paThread = new KstThread(item, handler);
            KstDialogUtil.getInstance().showProgressDialog(SearchActivity.this, 0, "加载中...");
            paThread.start();

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Puts itemList on screen. isNews true scrolls to the top for a new first page; false keeps
     * the view near where it was after more rows are added.
     */
    private void refreshUI(final boolean isNews) {
        try {
            // Read before the adapter is replaced, since setting a new adapter resets the list's
            // scroll position.
            final int lastVisiPos = search_list.getLastVisiblePosition();
            teacherRequestItemAdapter = new TeacherRequestItemAdapter(this, R.layout.home_teacher_request_item_n, itemList);
            search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SearchActivity.this, TeacherReqDetailActivityN.class);
                    // The position is used directly as an index into itemList, which works because
                    // the list has no header views added here.
                    intent.putExtra("TeacherId", itemList.get(position).getTeacherId());
                    startActivity(intent);
                }
            });

            search_list.setAdapter(teacherRequestItemAdapter);
            // Posted so the selection is applied after the list has laid out the new adapter's
            // rows.
            search_list.post(new Runnable() {
                public void run() {
                    search_list.setSelection(isNews ? 0 : lastVisiPos);
                }
            });
            search_list.setEmptyView(textview_nodata);
            teacherRequestItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_filter:
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(v);
                }
                break;
            // Puts each grid back to its first option, matching the state built in
            // initpopupwindow, and resets the last-clicked indexes to 0 so the next click clears
            // the right option.
            case R.id.searchfilter_reset:
                last_position_sex = 0;
                last_position_seniority = 0;
                last_position_distance = 0;

                map_sex.put(sexList.get(0), true);
                map_seniority.put(seniorityList.get(0), true);
                map_distance.put(distanceList.get(0), true);
                for (int i = 1; i < sexList.size(); i++) {
                    map_sex.put(sexList.get(i), false);
                }
                for (int i = 1; i < seniorityList.size(); i++) {
                    map_seniority.put(seniorityList.get(i), false);
                }
                for (int i = 1; i < distanceList.size(); i++) {
                    map_distance.put(distanceList.get(i), false);
                }
                gridViewAdapter_sex.notifyDataSetChanged();
                gridViewAdapter_seniority.notifyDataSetChanged();
                gridViewAdapter_distance.notifyDataSetChanged();
                break;
            // Turns the selected index of each grid into the value sent to the server. Example:
            // seniority index 3 gives WorkYears "5" and distance index 2 gives Distance "5" with
            // areaname empty.
            case R.id.searchfilter_sumbit:
                pop.dismiss();
                isFilter = true;
                // Stops at the first selected option; if no option were selected, Sex would keep
                // its value from an earlier submit.
                for (int i = 0; i < sexList.size(); i++) {
                    if (map_sex.get(sexList.get(i))) {
                        switch (i) {
                            case 0:
                                Sex = "";
                                break;
                            case 1:
                                Sex = "男";
                                break;
                            case 2:
                                Sex = "女";
                                break;
                        }
                        break;
                    }
                }
                for (int i = 0; i < seniorityList.size(); i++) {
                    if (map_seniority.get(seniorityList.get(i))) {
                        switch (i) {
                            case 0:
                                WorkYears = "";
                                break;
                            case 1:
                                WorkYears = "1";
                                break;
                            case 2:
                                WorkYears = "3";
                                break;
                            case 3:
                                WorkYears = "5";
                                break;
                            case 4:
                                WorkYears = "10";
                                break;
                        }
                        break;
                    }
                }
                // Picking a district sends an empty distance and the district name as areaname;
                // picking a distance clears areaname, so only one of the two is ever sent as a
                // restriction.
                for (int i = 0; i < distanceList.size(); i++) {
                    if (map_distance.get(distanceList.get(i))) {
                        // the first four entries are distance options, the rest are district names
                        if (i < 4) {
                            switch (i) {
                                case 0:
                                    Distance = "";
                                    break;
                                case 1:
                                    Distance = "3";
                                    break;
                                case 2:
                                    Distance = "5";
                                    break;
                                case 3:
                                    Distance = "10";
                                    break;
                            }
                            areaname = "";
                        } else {
                            Distance = "";
                            areaname = distanceList.get(i);
                        }
                        break;
                    }
                }
                // Filtering uses the text now in the box, so a keyword typed without pressing
                // search is included as well.
                getData(search_edit.getText().toString().trim());
                break;
            case R.id.searchfilter_img:
                pop.dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        searchMoreDataList(search_edit.getText().toString().trim());
    }

    /**
     * 底部刷新加载
     */
    private void searchMoreDataList(String quickfind) {

        // Example: after a first page pageIndex is 0, so this asks for page 1 and sets LastPageNo
        // to 1; if the load fails or comes back empty, pageIndex goes back to 0.
        pageIndex = pageIndex + 1;
        LastPageNo = pageIndex;
        StudentQueryTeacherConditionBean studentQueryTeacherConditionBean = new StudentQueryTeacherConditionBean();
        studentQueryTeacherConditionBean.setStudentLongitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey(
                "longitude", "0")));
        studentQueryTeacherConditionBean.setStudentLatitude(Double.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey(
                "latitude", "0")));
        studentQueryTeacherConditionBean.setPageNo(pageIndex);
        studentQueryTeacherConditionBean.setPageSize(15);
        if (isFilter) {
            studentQueryTeacherConditionBean.setQuickFind(quickfind);
            studentQueryTeacherConditionBean.setSex(Sex);
            studentQueryTeacherConditionBean.setWorkYears(WorkYears);
            studentQueryTeacherConditionBean.setRank("");
            studentQueryTeacherConditionBean.setPriceRange_Low("");
            studentQueryTeacherConditionBean.setPriceRange_High("");
            studentQueryTeacherConditionBean.setDistance(Distance);
            studentQueryTeacherConditionBean.setAreaname(areaname);
        } else {
            studentQueryTeacherConditionBean.setQuickFind(quickfind);
        }
        Gson gson = new Gson();
        final String json = gson.toJson(studentQueryTeacherConditionBean);
        try {

            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    // The footer spinner is stopped first so it ends even when the result is null.
                    mKstPullToRefreshView.onFooterLoadFinish();
                    TeacherInfo_ListItem listItem = (TeacherInfo_ListItem) obj;
                    if (listItem != null) {
                        // Unlike getData, the result code is not checked here; any response with a
                        // non-empty data list is added.
                        if (listItem.getData() != null && listItem.getData().size() > 0) {
                            for (TeacherInfo_ListItemBean bean : listItem.getData()) {
                                // Rows already in the list, as judged by the bean's equals, are
                                // skipped, so pages that overlap do not produce duplicate rows.
                                if (!itemList.contains(bean)) {
                                    itemList.add(bean);
                                }
                            }
                            refreshUI(false);
                        } else {
                            // An empty page rolls the page counter back, so pulling again asks for
                            // the same page number.
                            pageIndex = LastPageNo - 1;
                            Toast.makeText(SearchActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {
                    // No dialog is shown for footer loads and the handler is not told about
                    // success; only a failed connection sends -1, so the result goes to update
                    // alone.
                    TeacherInfo_ListItem listItem = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postStudentQueryTeacherList(SearchActivity.this),
                            HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(SearchActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {

                        listItem = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(),
                                TeacherInfo_ListItem.class);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    return (T) listItem;
                }
            });
            Thread paThread = new KstThread(item, handler);
            paThread.start();

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * District name sent as the area filter; set only on submit and empty when a distance option
     * is chosen.
     */
    private String areaname;

    /**
     * Created in initpopupwindow and reused by the reset button to repaint all three grids.
     */
    private GridViewAdapter gridViewAdapter_sex;
    private GridViewAdapter gridViewAdapter_seniority;
    private GridViewAdapter gridViewAdapter_distance;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.searchfilter_sex:
                boolean flag_sex = map_sex.get(sexList.get(position));
                if (!isNoneSelected(map_sex)) {
                    map_sex.put(sexList.get(position), !flag_sex);
                    // Example: seniority has index 0 selected and index 3 is clicked, so index 3
                    // becomes true and index 0 false. Clicking the already selected option writes
                    // the same key twice and leaves it selected.
                    map_sex.put(sexList.get(last_position_sex), flag_sex);
                    gridViewAdapter_sex.notifyDataSetChanged();
                }
                // Updated even when nothing changed, so the next click treats this option as the
                // one to clear.
                last_position_sex = position;
                break;
            case R.id.searchfilter_seniority:
                boolean flag_seniority = map_seniority.get(seniorityList.get(position));
                if (!isNoneSelected(map_seniority)) {
                    map_seniority.put(seniorityList.get(position), !flag_seniority);
                    map_seniority.put(seniorityList.get(last_position_seniority), flag_seniority);
                    gridViewAdapter_seniority.notifyDataSetChanged();
                }
                last_position_seniority = position;

                break;
            case R.id.searchfilter_distance:
                boolean flag_distance = map_distance.get(distanceList.get(position));
                if (!isNoneSelected(map_distance)) {
                    map_distance.put(distanceList.get(position), !flag_distance);
                    map_distance.put(distanceList.get(last_position_distance), flag_distance);
                    gridViewAdapter_distance.notifyDataSetChanged();
                }
                last_position_distance = position;


                break;
        }
    }

    // true when no option in the map is selected
    private boolean isNoneSelected(Map<String, Boolean> map) {
        // Counts selected options; an empty map also counts as none selected, which makes
        // onItemClick leave it alone.
        int count = 0;
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        if (count > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws one filter grid as text labels, taking its options from the shared list and the colour
     * of each label from the shared map.
     */
    public class GridViewAdapter extends BaseAdapter {
        private ArrayList<String> list;
        private Map<String, Boolean> map;

        public GridViewAdapter(ArrayList<String> list, Map<String, Boolean> map) {
            super();
            this.list = list;
            this.map = map;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the item id carries no meaning; clicks are handled by
            // position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its tagged holder when one is passed in, and only inflates
            // a new row when convertView is null.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.searchfilter_griditem, null);
                //获取到布局中的控件
                holder.textView = (TextView) convertView.findViewById(R.id.sf_gi_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(list.get(position));
            // Every label in list must have a key in map. Selected options are shown in orange,
            // the rest in black.
            if (map.get(list.get(position))) {
                holder.textView.setTextColor(getResources().getColor(R.color.h_orange));
            } else {
                holder.textView.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        /**
         * Keeps the row's label view on the row's tag so recycled rows need no new lookup.
         */
        public class ViewHolder {
            public TextView textView;
        }
    }
}
