/*
 * Shows the signed-in teacher's orders as a paged list, with a pull-down header that reloads from
 * page 0 and a pull-up footer that appends the next page. Each load wraps a TaskItem whose
 * getObject builds a POST request from stored preferences and parses the JSON reply into an
 * OrderResultVo, and whose update applies that result to itemList and calls refreshUI. The loads
 * run through a KstThread given the shared handler. pageIndex and isLoadingMore are shared by both
 * load paths: a header refresh resets the page to 0 and clears the loading flag. The static
 * isMyOrderDetail flag makes onResume clear the list and query it again.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.adapter.MyCourseStuListAdapter;
import com.melmevia.bus.EventBus;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.CourseItemVo;
import com.melmevia.pojo.OrderResultVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表 页面
 */
public class ListMyOrderActivity extends BaseActivity implements
        KstPullToRefreshView.OnHeaderRefreshListener,
        KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {

    private final String TAG = ListMyOrderActivity.class.getSimpleName();

    private KstPullToRefreshView mPullRefreshView = null;
    private ListView listvew_l;
    private TextView tv_title;
    private Button left_btn;
    private TextView textview_nodata;

    /**
     * 订单列表adapter
     */
    private MyCourseStuListAdapter myCourseStuListAdapter;

    /**
     * 我的订单列表
     */
    private List<CourseItemVo> itemList = new ArrayList<CourseItemVo>();

    /**
     * 查询页号
     */
    private int pageIndex = 0;

    /**
     * 每页查询记录数
     */
    private int pageSize = 15;

    /**
     * Static and public, so it can be set from outside this instance; onResume reads it, clears it
     * and reloads when it is true, so one set causes one reload.
     */
    static public boolean isMyOrderDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into a View first so the same instance can be passed to
        // setContentView and then searched by initView.
        View view = getLayoutInflater().inflate(R.layout.activity_listmyorder, null);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // The EventBus registration made here is undone in onDestroy.
        EventBus.getDefault().register(this);

        MainApplication.getInstance().addActivity(this);
        // 初始化界面
        initView(view);
        // 初始化数据
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onResume(this);

        // Resetting the flag before reloading means a second onResume without a new set does not
        // query again.
        if (isMyOrderDetail) {
            isMyOrderDetail = false;
            itemList.clear();
            // The adapter is told right away, so the old rows disappear while the new request is
            // still running.
            myCourseStuListAdapter.notifyDataSetChanged();
            // 从详情页返回后重新查询
            getMyOrderStuList();
        }
    }

    /**
     * 初始化界面
     */
    public void initView(View view) {
        mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        listvew_l = (ListView) view.findViewById(R.id.listvew_l);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        left_btn = (Button) view.findViewById(R.id.left_btn);
        textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
    }

    /**
     * 初始化数据
     */
    public void initData() {

        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);

        mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));

        tv_title.setText("我的订单");
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);

        // The adapter holds the same itemList instance that the load callbacks clear and fill,
        // though refreshUI later replaces this adapter with a new one over the same list.
        myCourseStuListAdapter = new MyCourseStuListAdapter(this, R.layout.x2_mycourse_item_n, itemList);
        listvew_l.setAdapter(myCourseStuListAdapter);

        getMyOrderStuList();
    }

    /**
     * 查询订单列表（第一页）
     */
    private void getMyOrderStuList() {

        // A refresh always starts from page 0, which also discards any page count reached by
        // earlier load-more calls.
        pageIndex = 0;
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                public <T> void update(T obj) {

                    KstDialogUtil.getInstance().removeDialog(ListMyOrderActivity.this);
                    // A refresh finishes both the header and the footer and clears isLoadingMore,
                    // so a load-more still in progress cannot leave the footer spinning or block
                    // the next load.
                    isLoadingMore = false;
                    mPullRefreshView.onHeaderRefreshFinish();
                    mPullRefreshView.onFooterLoadFinish();
                    OrderResultVo tmpOrderResultVo = (OrderResultVo) obj;
                    // Only result code 1 counts as success; a null result shows the fixed failure
                    // text, and any other code is mapped to a message by ResultCodeConstants from
                    // the code and the server's msg.
                    if (tmpOrderResultVo != null && tmpOrderResultVo.getResultCodeInt() == 1) {

                        itemList.clear();
                        // Page 0 replaces the whole list instead of merging with it, so rows
                        // loaded by earlier pages are dropped on refresh.
                        itemList.addAll(tmpOrderResultVo.getData());
                        refreshUI(true);

                    } else {
                        ToastUtil.getInstance().showToast(
                                ListMyOrderActivity.this,
                                tmpOrderResultVo == null ? "查询失败" : ResultCodeConstants.getErrorMsgByCode(tmpOrderResultVo.getResultCodeInt(), tmpOrderResultVo.getMsg()));
                    }

                }

                // Builds the POST for the page held in pageIndex when this runs, and returns null
                // unless the HTTP status is 1, which update then reports as a failed query.
                public <T> T getObject() {
                    OrderResultVo vo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClientOrderListURL(ListMyOrderActivity.this), HttpClientUtil.METHOD_POST);
                    // A missing preference is sent as the string "0"; the stored UserId is sent
                    // twice, once as UserId and once as teacherId.
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(ListMyOrderActivity.this));
                    hcu.addParam("teacherId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("pageIndex", String.valueOf(pageIndex));
                    hcu.addParam("pageSize", String.valueOf(pageSize));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        Log.i(TAG, "老师订单列表数据-------->" + x2HttpResultVo.getResponseString());
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), OrderResultVo.class);
                    }
                    return (T) vo;
                }
            });

            Thread paThread = new KstThread(item, handler);
            // The progress dialog opened here is closed by update, on both success and failure.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    private void refreshUI(boolean isNews) {
        // The last visible row is read before the adapter is replaced, because setAdapter resets
        // the list's scroll position.
        final int lastVisiPos = listvew_l.getLastVisiblePosition();
        // A new adapter is built on every refresh and the item click listener is bound again over
        // the same itemList.
        myCourseStuListAdapter = new MyCourseStuListAdapter(
                ListMyOrderActivity.this, R.layout.x2_mycourse_item_n, itemList);
        listvew_l
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 跳转到详情页面
                        Object obj = parent.getItemAtPosition(position);
                        // Rows are looked up through the parent's adapter, so a click on any view
                        // that does not map to a CourseItemVo opens nothing.
                        LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                        if (obj instanceof CourseItemVo) {

                            CourseItemVo tmpCourseItemVo = (CourseItemVo) obj;

                            Intent intent = new Intent(
                                    ListMyOrderActivity.this, MyOrderDetailActivity.class);
                            // The detail page receives the order id as a String extra under the
                            // key requestid.
                            intent.putExtra("requestid",
                                    String.valueOf(tmpCourseItemVo.getId()));
                            startActivity(intent);

                        }

                    }
                });
        // The selection is posted so it runs after setAdapter below has taken effect; isNews true
        // jumps to row 0, false returns to the saved position, for example row 14 after a page of
        // 15.
        listvew_l.post(new Runnable() {

            @Override
            public void run() {
                listvew_l
                        .setSelection(isNews ? 0 : lastVisiPos);

            }
        });
        listvew_l.setAdapter(myCourseStuListAdapter);
        // With the empty view set, the ListView shows textview_nodata whenever itemList has no
        // rows.
        listvew_l.setEmptyView(textview_nodata);
        myCourseStuListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore = false;

    /**
     * 查询下一页订单
     */
    private void searchMoreDataList() {

        // pageIndex advances before the request and steps back when the request fails, so the
        // next call asks for the same page again.
        pageIndex++;
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                public <T> void update(T obj) {

                    // Unlike the page-0 path, only the footer is finished here, and no progress
                    // dialog was shown for this request.
                    isLoadingMore = false;
                    mPullRefreshView.onFooterLoadFinish();
                    OrderResultVo tmpOrderResultVo = (OrderResultVo) obj;
                    if (tmpOrderResultVo != null && tmpOrderResultVo.getResultCodeInt() == 1) {
                        // Rows already in the list, as judged by CourseItemVo equals, are skipped,
                        // so a page that overlaps one already loaded adds no duplicate rows.
                        for (CourseItemVo tmp : tmpOrderResultVo.getData()) {
                            if (!itemList.contains(tmp)) {
                                itemList.add(tmp);
                            }
                        }
                        refreshUI(true);
                    } else {
                        // With pageIndex at 3 after the increment, a failure steps it back to 2 so
                        // the next pull asks for page 3 again; if a refresh has already reset
                        // pageIndex to 0, the list is only redrawn.
                        if (pageIndex > 0) {
                            pageIndex--;
                            ToastUtil.getInstance().showToast(
                                    ListMyOrderActivity.this,
                                    tmpOrderResultVo == null ? "查询失败" : ResultCodeConstants.getErrorMsgByCode(tmpOrderResultVo.getResultCodeInt(), tmpOrderResultVo.getMsg()));
                        } else if (pageIndex == 0) {
                            refreshUI(true);
                        }
                    }

                }

                public <T> T getObject() {

                    OrderResultVo vo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClientOrderListURL(ListMyOrderActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(ListMyOrderActivity.this));
                    hcu.addParam("teacherId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("pageIndex", String.valueOf(pageIndex));
                    hcu.addParam("pageSize", String.valueOf(pageSize));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), OrderResultVo.class);
                    } else {
                        // A non-1 status also sends message -1, so the handler shows a
                        // network-failure toast as well as whatever update reports for the null
                        // result.
                        handler.sendEmptyMessage(-1);
                    }
                    return (T) vo;
                }

            });

            // The same handler is given to the thread as in the page-0 load, so its message -1
            // case serves both load paths.
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log
                    .getStackTraceString(e));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so this instance stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after super.finish() using the decor view, which is still
        // attached at this point.
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            // Pending handler work is cleared after a 200 ms delay, not at once, so any messages
            // or callbacks queued before then are dropped without reaching handleMessage.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }

    /**
     * The handler is an anonymous inner class, so it holds this activity until its queue is
     * emptied by the cleanup that finish schedules.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 查询失败
                case -1:
                    // Shown when getObject in the load-more path sees a non-1 HTTP status; any
                    // other message code is ignored.
                    Toast.makeText(ListMyOrderActivity.this, "查询失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // The title-bar back button ends the activity through the overridden finish, so
                // the keyboard and handler cleanup also run.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        // Footer pulls go through the isLoadingMore guard, so repeated pulls while one request is
        // running start no second request.
        loadMoreTask(true);
    }

    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        // 查询手动刷新
        getMyOrderStuList();
    }

    /**
     * isLoadingMore is set to true here and set back to false only by the update callback of
     * either load path.
     */
    public void loadMoreTask(boolean isShowLoadView) {
        // A running load-more leaves the footer in its loading state; otherwise the next page is
        // requested, and its reply closes the footer.
        if (isLoadingMore) {
            LogUtil.e("已经正在加载更多");
        } else {
            isLoadingMore = true;
            searchMoreDataList();
        }
    }


}
