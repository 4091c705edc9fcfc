/*
 * Shows the signed-in teacher's published student requests as a list with pull-to-refresh and
 * page-by-page loading. getMyPublishStuList fetches page 1 on a KstThread behind a progress dialog
 * and replaces the list. searchMoreDataList fetches the page named by pageIndex and appends only
 * entries not already present. Both paths share itemList, pageIndex and isLoadingMore, and finish
 * in refreshUI, which rebinds the ListView. An event-bus subscription, registered in onCreate and
 * removed in onDestroy, lets other screens force a page-1 reload.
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

import com.google.gson.Gson;
import com.melmevia.adapter.MyPublishStuListAdapter;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.RefreshStudentReqEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.MyPublishStuInfoVo;
import com.melmevia.pojo.MyPublishStuItemVo;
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

import org.simple.eventbus.Subscriber;

/**
 * 我发布的 - 学生咨询列表页
 **/
public class MyPublishSTUListActivity extends BaseActivity implements KstPullToRefreshView.OnHeaderRefreshListener,
        KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {

    private KstPullToRefreshView mPullRefreshView = null;
    private ListView listvew_l;
    private MyPublishStuListAdapter myPublishStuListAdapter;   //我发布的 - 学生咨询Adapter
    private List<MyPublishStuItemVo> itemList = new ArrayList<>();  //我发布的 - 学生咨询列表
    /**
     * Next page a footer load will request; a successful page-1 load sets it to 2, and each
     * successful footer load adds one.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size with every request.
     */
    private int pageSize = 15;
    private TextView tv_title;//标题
    private Button left_btn;
    /**
     * Set by loadMoreTask and cleared by both update callbacks, so only one footer request runs at
     * a time.
     */
    private boolean isLoadingMore = false;
    private TextView textview_nodata;//您当前没有发布任何需求，快去发布吧
    /**
     * Its handleMessage is empty; it is handed to every KstThread, and finish() clears its queue.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into a local View so initView can look up children on it
        // directly.
        View view = getLayoutInflater().inflate(R.layout.x2_list_mypublish_stu, null);
        // Android requires window features to be requested before setContentView, so this must
        // stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Registration lets onAsyncTaskResult receive refresh events until onDestroy unregisters
        // this activity.
        EventBus.getDefault().register(this);
        MainApplication.getInstance().addActivity(this);
        // initView must run first, because initData uses the view fields it assigns.
        initView(view);
        initData();
    }

    public void initView(View view) {
        mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        listvew_l = (ListView) view.findViewById(R.id.listvew_l);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        left_btn = (Button) view.findViewById(R.id.left_btn);
        textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);

    }

    public void initData() {
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        tv_title.setText(getString(R.string.public_manage));
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);

        // The adapter holds the same itemList instance, so changes made in the callbacks become
        // visible after notifyDataSetChanged.
        myPublishStuListAdapter = new MyPublishStuListAdapter(MyPublishSTUListActivity.this, R.layout.x2_mypublish_item, itemList);
        listvew_l.setAdapter(myPublishStuListAdapter);
        // First load of page 1, which shows the progress dialog.
        getMyPublishStuList();
    }

    /*我发布的 学生咨询列表*/
    private void getMyPublishStuList() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    // Dismisses the dialog shown before the thread starts in this method.
                    KstDialogUtil.getInstance().removeDialog(MyPublishSTUListActivity.this);
                    isLoadingMore = false;
                    // Both header and footer indicators are stopped, since this reload can
                    // coincide with either gesture.
                    mPullRefreshView.onHeaderRefreshFinish();
                    mPullRefreshView.onFooterLoadFinish();
                    MyPublishStuInfoVo infoVo = (MyPublishStuInfoVo) obj;
                    // A result code of 1 means success; on success the whole list is replaced with
                    // the page-1 data.
                    if (infoVo != null && infoVo.getResultCodeInt() == 1) {
                        itemList.clear();
                        itemList.addAll(infoVo.getData());
                        // Page 1 is loaded, so the next footer load asks for page 2.
                        pageIndex = 2;
                        // This text only appears because refreshUI sets textview_nodata as the
                        // list's empty view.
                        if(itemList.size()<=0){
                            textview_nodata.setText("您当前没有发布任何需求，快去发布吧");
                        }
                        refreshUI(true);
                    } else {
                        // A null result means the HTTP status was not 1 or the parse produced
                        // nothing; otherwise the server's code and message are turned into the
                        // toast text.
                        ToastUtil.getInstance().showToast(MyPublishSTUListActivity.this, infoVo == null ? "查询失败" : ResultCodeConstants.getErrorMsgByCode(infoVo.getResultCodeInt(), infoVo.getMsg()));
                    }

                }

                @Override
                public <T> T getObject() {
                    // A header refresh or event reload always asks for page 1.
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getMyPublishStuListUrl(MyPublishSTUListActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(MyPublishSTUListActivity.this));
                    hcu.addParam("pageIndex", "1");
                    hcu.addParam("pageSize", String.valueOf(pageSize));

                    // Runs synchronously, so this method must stay on the background thread that
                    // KstThread provides.
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    MyPublishStuInfoVo infoVo;

                    // Only status 1 is parsed; any other status yields null, which update reports
                    // as "查询失败".
                    if (x2HttpResultVo.getStatus() == 1) {

                        Gson gson = JsonUtils.getGson();
                        infoVo = gson.fromJson(x2HttpResultVo.getResponseString(), MyPublishStuInfoVo.class);
                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                        infoVo = null;
                    }

                    return (T) infoVo;
                }
            });

            // The progress dialog is shown before start() so it is already visible while the
            // request runs.
            Thread paThread = new KstThread(item, handler);
            KstDialogUtil.getInstance().showProgressDialog(MyPublishSTUListActivity.this, 0, "");
            paThread.start();
        } catch (Exception e) {
            // Only catches failures while setting up or starting the thread, not errors raised
            // later inside it.
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    /*刷新UI*/
    private void refreshUI(boolean isNews) {
        //创建一个Adapter的实例，itemList是列表中的对象
        int lastVisiPos = listvew_l.getLastVisiblePosition();
        // A fresh adapter is built over the same itemList on every refresh.
        myPublishStuListAdapter = new MyPublishStuListAdapter(MyPublishSTUListActivity.this, R.layout.x2_mypublish_item, itemList);
        //指定一个ItemClickListener，处理列表项点击
        listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //通过getItemAtPosition获取对象MyPublishStuItemVo，带着它的id跳到PublishDetailStuActivity
                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof MyPublishStuItemVo) {
                    MyPublishStuItemVo itemVo = ((MyPublishStuItemVo) obj);
                    Intent intent = new Intent(MyPublishSTUListActivity.this, PublishDetailStuActivity.class);
                    // The detail screen receives the item id as a String under "requestid".
                    intent.putExtra("requestid", String.valueOf(itemVo.getId()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        //通过post的方式保证在列表数据更新完成之后再进行定位
        listvew_l.post(new Runnable() {
            @Override
            public void run() {
                // isNews true jumps to the top (a first page); false keeps the row the user was
                // viewing after more items are appended.
                listvew_l.setSelection(isNews ? 0 : lastVisiPos);
            }
        });
        listvew_l.setAdapter(myPublishStuListAdapter);
        // textview_nodata is shown whenever the adapter reports no items.
        listvew_l.setEmptyView(textview_nodata);
        myPublishStuListAdapter.notifyDataSetChanged();
    }

    /**
     * Any post with this tag while the activity is registered reloads page 1 with the progress
     * dialog.
     */
    @Subscriber(tag = "RefreshStudentReqEvent")
    public void onAsyncTaskResult(RefreshStudentReqEvent event){
        LogUtil.e(getClass().getSimpleName() + " RefreshStudentReqEvent()" + event);
        getMyPublishStuList();

    }

    /**
     * Unlike the page-1 load, this shows no dialog and leaves the header indicator alone.
     */
    private void searchMoreDataList() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    isLoadingMore = false;
                    mPullRefreshView.onFooterLoadFinish();
                    MyPublishStuInfoVo infoVo = (MyPublishStuInfoVo) obj;
                    if (infoVo != null && infoVo.getResultCodeInt() == 1) {
                        for(MyPublishStuItemVo itemVo:infoVo.getData()){
                            // Skips items already in the list, using MyPublishStuItemVo's equals.
                            if(!itemList.contains(itemVo)) itemList.add(itemVo);
                        }
                        // Example: after the initial load pageIndex is 2, so this request fetched
                        // page 2 and the counter becomes 3, taking the refreshUI(false) branch. It
                        // reaches 2 here only if page 1 was fetched through this path.
                        pageIndex++;
                        if(pageIndex==2){
                            refreshUI(true);
                        } else{
                            refreshUI(false);
                        }
                    } else {
                        // A failure on a later page only shows a toast; the list keeps its current
                        // contents.
                        if(pageIndex>1) ToastUtil.getInstance().showToast(MyPublishSTUListActivity.this, infoVo == null ? "查询失败" : ResultCodeConstants.getErrorMsgByCode(infoVo.getResultCodeInt(), infoVo.getMsg()));
                        // If even page 1 failed on this path, the list is still rebound so the
                        // empty view can appear.
                        if(pageIndex==1) refreshUI(true);
                    }

                }

                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getMyPublishStuListUrl(MyPublishSTUListActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(MyPublishSTUListActivity.this));
                    // pageIndex is read when the background thread runs, not when the footer
                    // gesture fired.
                    hcu.addParam("pageIndex", String.valueOf(pageIndex));
                    hcu.addParam("pageSize", String.valueOf(pageSize));

                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    MyPublishStuInfoVo infoVo;

                    if (x2HttpResultVo.getStatus() == 1) {

                        Gson gson = JsonUtils.getGson();
                        infoVo = gson.fromJson(x2HttpResultVo.getResponseString(), MyPublishStuInfoVo.class);
                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                        infoVo = null;
                    }

                    return (T) infoVo;
                }
            });

            // No progress dialog here; the footer indicator is the only loading feedback.
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page resume to the TCAgent analytics SDK, paired with the onPause call
        // below.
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
        // Matches the register call in onCreate, so events stop arriving after destruction.
        EventBus.getDefault().unregister(this);
        LogUtil.ee("=============ondestory()");
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard through the window's decor view as the activity closes.
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            // Clears whatever is still queued on handler 200 ms after finishing, rather than
            // immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    // A null token removes every pending callback and message on handler.
                    handler.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Goes through the overridden finish(), so the keyboard and handler cleanup also
                // run on the back button.
                MyPublishSTUListActivity.this.finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        // Footer loads pass through the isLoadingMore guard; header refreshes below do not.
        loadMoreTask(true);
    }

    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        getMyPublishStuList();

    }


    public void loadMoreTask(boolean isShowLoadView) {
        // A second footer pull while a load is still running is only logged and ignored.
        if (!isLoadingMore) {
            isLoadingMore = true;
            searchMoreDataList();
        } else {
            LogUtil.e("已经正在加载更多");
        }
    }
}
