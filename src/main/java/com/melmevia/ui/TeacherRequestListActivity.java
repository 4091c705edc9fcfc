/*
 * Shows a paged list of teacher requests from the server, with pull-down refresh and pull-up
 * loading of further pages. Each network call follows one pattern: a TaskObjectListener is handed
 * to a KstThread with taskHandler, its getObject sends a synchronous POST and parses the JSON
 * reply, and its update consumes that object and redraws through refreshUI. itemList, pageIndex
 * and isLoadingMore are the state shared between the refresh and load-more paths. A tagged
 * StudentRequestEvent from the event bus starts a second flow: login check, then a confirmation
 * dialog, then sendMessageTo posting a fixed message.
 */
package com.melmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.Bean.TeacherInfo_ListItem;
import com.melmevia.Bean.TeacherInfo_ListItemBean;
import com.melmevia.adapter.TeacherRequestItemAdapter;
import com.melmevia.bus.ChangeTabEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.bus.StudentRequestEvent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.TeacherRequestItemVo;
import com.melmevia.pojo.TeacherRequestVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.rengwuxian.materialdialog.MaterialDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * Acts as its own listener for both ends of the pull-to-refresh view and for the title and
 * back-button clicks.
 */
public class TeacherRequestListActivity extends BaseActivity implements
        KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener, View.OnClickListener {
    private Button left_btn;
    private ListView teacher_lession_listview;
    private TextView textview_nodata;
    /**
     * Replaced with a new instance on every refreshUI call, always wrapping the same itemList.
     */
    private TeacherRequestItemAdapter teacherRequestItemAdapter;
    /**
     * Next page number to request; a full refresh loads page 1 and sets it to 2.
     */
    private int pageIndex = 1;
    private KstPullToRefreshView mKstPullToRefreshView = null;
    /**
     * The one backing list for every adapter built here; a refresh clears and refills it, and a
     * footer load appends to it.
     */
    private List<TeacherInfo_ListItemBean> itemList = new ArrayList<TeacherInfo_ListItemBean>();
    private TextView tv_title;
    /**
     * Taken from the launching intent and sent as the UserId parameter of every list request; it
     * stays null if the extra is absent.
     */
    private String requestid;

    /**
     * Passed to every KstThread started here; its handleMessage does nothing.
     */
    Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Used only for the delayed dialog removal posted in onStart, and cleared in onDestroy.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Guards loadMoreTask so that only one footer load runs at a time; both list listeners reset
     * it in update.
     */
    private boolean isLoadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.getLayoutInflater().inflate(
                R.layout.x2_requestlist_tea, null);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        AppManager.getAppManager().addActivity(this);
        initView(view);

        // requestid has to be read before initData, because initData starts the first list request
        // and that request sends requestid.
        if (getIntent() != null) {
            requestid=getIntent().getStringExtra("requestid");
        }
        // Wires the listeners and starts the first page-1 load with a progress dialog.
        initData();
        // 注册
        EventBus.getDefault().register(this);
    }

    public void initView(View view) {
        textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
        mKstPullToRefreshView = (KstPullToRefreshView) view
                .findViewById(R.id.mPullRefreshView);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        this.teacher_lession_listview = (ListView) view
                .findViewById(R.id.teacher_lession_listview);
        left_btn = (Button) view.findViewById(R.id.left_btn);
    }

    public void initData() {
        mKstPullToRefreshView.setOnHeaderRefreshListener(this);
        mKstPullToRefreshView.setOnFooterLoadListener(this);
        mKstPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mKstPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        tv_title.setText("教师需求列表");
        tv_title.setOnClickListener(this);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        getTeacherRequestList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        // Drops the one-second dialog-removal runnable if onStart posted it and it has not yet
        // run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any progress dialog still open when the screen leaves the foreground.
        KstDialogUtil.getInstance().removeDialog(this);
        LogUtil.e(this.getClass().getSimpleName() + " onStop()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Receives only bus posts made with the tag "StudentRequestEvent"; the event's id is treated
     * as the user to contact.
     */
    @Subscriber(tag = "StudentRequestEvent")
    public void onAsyncTaskResult(StudentRequestEvent event) {
        LogUtil.e(this.getClass().getSimpleName() + " StudentRequestEvent()" + event);
        // An empty or missing UserId in the default shared preferences counts as not logged in, so
        // the user is sent to the login screen instead of the dialog.
        if (StringUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(
                this)
                .getString("UserId", ""))) {
            ToastUtil.getInstance().showToast(this, "请先登录");
            Intent intent = new Intent(this, LoginActivityN.class);
            startActivity(intent);
        } else {
            showDialog("确认提交邀请吗?", event.getId());
        }
    }

    /**
     * Posts a fixed text message with MessageType "1" to the user toUserId, signed with the stored
     * UserId, token and app version; the progress dialog opened here is closed in update.
     */
    private void sendMessageTo(String toUserId) {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    KstDialogUtil.getInstance().removeDialog(TeacherRequestListActivity.this);
                    final BaseVo baseVo = (BaseVo) obj;
                    // A result code of 1 means success. Any other code is turned into a message by
                    // ResultCodeConstants, and a null result (network failure or no parsed body)
                    // shows a generic failure toast.
                    if (baseVo != null && baseVo.getResultCodeInt() == 1) {
                        ToastUtil.getInstance().showToast(TeacherRequestListActivity.this, "发送成功");
                    } else {
                        ToastUtil.getInstance().showToast(TeacherRequestListActivity.this, baseVo == null ? "发送失败" : ResultCodeConstants.getErrorMsgByCode(baseVo.getResultCodeInt(), baseVo.getMsg()));
                    }
                }

                @Override
                public <T> T getObject() {
                    BaseVo vo = null;
                    final HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getSendMessageRequestPage(TeacherRequestListActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId",
                            SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token",
                            SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(TeacherRequestListActivity.this));
                    hcu.addParam("ContactId", toUserId);
                    hcu.addParam("MessageType", "1");
                    hcu.addParam("SendMessage", "老师对您发布的需求感兴趣.");
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Only status 1 from the HTTP helper is parsed; otherwise vo stays null and
                    // update takes its failure branch.
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(
                                x2HttpResultVo.getResponseString(),
                                BaseVo.class);
                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }
                    return (T) vo;
                }
            });
            Thread paThread = new KstThread(item, taskHandler);
            // The dialog is shown before the thread starts so that the removeDialog call in update
            // always has something to close.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "正在发送");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The positive button dismisses the dialog and then sends; the negative button only dismisses,
     * so nothing is sent.
     */
    private void showDialog(String content, final String userId) {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setMessage(content)
                .setPositiveButton(getText(android.R.string.yes).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                sendMessageTo(userId);
                            }
                        })
                .setNegativeButton(getText(android.R.string.no).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
        dialog.show();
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
     * A full refresh: always asks for page 1 with 15 rows. On success it replaces itemList and
     * sets pageIndex to 2; on failure it leaves the list and pageIndex unchanged and shows a
     * toast.
     */
    private void getTeacherRequestList() {
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    // Clearing the flag and finishing both the header and the footer animation
                    // lets a refresh that overlapped a footer load leave the view in an idle
                    // state.
                    isLoadingMore = false;
                    mKstPullToRefreshView.onHeaderRefreshFinish();
                    mKstPullToRefreshView.onFooterLoadFinish();
                    KstDialogUtil.getInstance().removeDialog(TeacherRequestListActivity.this);
                    TeacherInfo_ListItem listItem = (TeacherInfo_ListItem) obj;
                    if (listItem != null && listItem.getResultCodeInt() == 1) {
                        // A refresh replaces the list instead of appending.
                        itemList.clear();
                        itemList.addAll(listItem.getData());
                        pageIndex = 2;
                        refreshUI(true);
                    } else {
                        // Failure keeps the old rows visible; only the toast tells the user the
                        // refresh did not apply.
                        ToastUtil.getInstance().showToast(TeacherRequestListActivity.this, listItem == null ? "加载失败" : ResultCodeConstants.getErrorMsgByCode(listItem.getResultCodeInt(), listItem.getMsg()));
                    }
                }

                @Override
                public <T> T getObject() {
                    TeacherRequestVo vo = null;
                    final HttpClientUtil hcu = new HttpClientUtil(
                            UrlUtil.getClassMessageSearchClassUrl(TeacherRequestListActivity.this),
                            HttpClientUtil.METHOD_POST);
                    // Falls back to city code "0755" and to coordinates "0" when no location has
                    // been stored.
                    hcu.addParam("city", SharedPreferencesUtils.getInstance().getStringValByKey("citycode", "0755"));
                    hcu.addParam("longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
                    hcu.addParam("latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
                    hcu.addParam("UserId", requestid);
                    hcu.addParam("pagesize", String.valueOf(15));
                    // The page number is fixed at "1" here, unlike searchMoreDataList, which sends
                    // the current pageIndex.
                    hcu.addParam("pageno", "1");
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherRequestVo.class);
                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }
                    return (T) vo;
                }
            });
            Thread paThread = new KstThread(item, taskHandler);
            // Shown with an empty message; update removes it whether or not the request succeeds.
            KstDialogUtil.getInstance().showProgressDialog(this, 0, "");
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 搜索更多数据
     */
    private void searchMoreDataList() {
        // Loads page pageIndex and appends it, skipping rows already present. No progress dialog
        // is opened; the footer spinner is the only indicator, and onFooterLoadFinish stops it.
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    // Reset before the result is checked, so a null result (which causes no toast
                    // and no redraw) still allows the next footer pull.
                    isLoadingMore = false;
                    mKstPullToRefreshView.onFooterLoadFinish();
                    TeacherInfo_ListItem listItem = (TeacherInfo_ListItem) obj;
                    if (listItem != null) {
                        if (listItem.getData() != null && listItem.getData().size() > 0) {
                            for (TeacherInfo_ListItemBean bean : listItem.getData()) {
                                // Skips a row object that is already in itemList.
                                if (!itemList.contains(bean)) {
                                    itemList.add(bean);
                                }
                            }
                            // Worked example: after a refresh pageIndex is 2. Each non-empty footer
                            // page moves it to 3, 4, ... and keeps the scroll position. Only page 1,
                            // loaded here when no refresh has succeeded, redraws at the top.
                            pageIndex++;
                            if (pageIndex == 2) {
                                refreshUI(true);
                            } else {
                                refreshUI(false);
                            }
                        } else {
                            // An empty page does not advance pageIndex, so the next footer pull
                            // asks for the same page again. Beyond page 1 it only shows a "no more
                            // records" toast.
                            if (pageIndex > 1) {
                                ToastUtil.getInstance().showToast(
                                        new WeakReference<Context>(TeacherRequestListActivity.this).get(),
                                        "没有更多记录了");
                            }
                            // An empty first page still redraws, so the empty view can appear.
                            if (pageIndex == 1) {
                                refreshUI(true);
                            }
                        }
                    }
                }

                @Override
                public <T> T getObject() {
                    TeacherRequestVo vo = null;
                    final HttpClientUtil hcu = new HttpClientUtil(UrlUtil.getClassMessageSearchClassUrl(TeacherRequestListActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("city", SharedPreferencesUtils.getInstance().getStringValByKey("citycode", "0755"));
                    hcu.addParam("longitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("longitude", "0")));
                    hcu.addParam("latitude", String.valueOf(SharedPreferencesUtils.getInstance().getStringValByKey("latitude", "0")));
                    hcu.addParam("UserId", requestid);
                    hcu.addParam("pagesize", String.valueOf(15));
                    // Reads pageIndex at request time; the worked example below explains how it
                    // changes after each page.
                    hcu.addParam("pageno", String.valueOf(pageIndex));
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), TeacherRequestVo.class);
                    } else {
                        LogUtil.e("=====请求失败，请检查网络");
                    }
                    return (T) vo;
                }
            });
            Thread paThread = new KstThread(item, taskHandler);
            // Unlike the refresh, this path opens no dialog, so update does not call removeDialog.
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Rebuilds the adapter over itemList, then restores the scroll position: top when isNews is
     * true, otherwise the row that was last visible before the rebuild.
     */
    private void refreshUI(boolean isNews) {
        // Captured before setAdapter, because replacing the adapter resets the list's scroll
        // position.
        int lastVisiPos = teacher_lession_listview
                .getLastVisiblePosition();
        teacherRequestItemAdapter = new TeacherRequestItemAdapter(
                getApplicationContext(),
                R.layout.home_teacher_request_item_n, itemList);
        teacher_lession_listview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Object obj = parent.getItemAtPosition(position);
                        LogUtil.e(this.getClass().getSimpleName()
                                + "ItemClickListener  obj=" + obj);
                        // The rows are TeacherInfo_ListItemBean; the teacher's id is passed as the
                        // "TeacherId" extra that the detail screen reads.
                        if (obj instanceof TeacherInfo_ListItemBean) {
                            TeacherInfo_ListItemBean itemBean = (TeacherInfo_ListItemBean) obj;
                            Intent intent = new Intent(
                                    TeacherRequestListActivity.this,
                                    TeacherReqDetailActivityN.class);
                            intent.putExtra(
                                    "TeacherId",
                                    String.valueOf(itemBean
                                            .getTeacherId()));
                            startActivity(intent);
                        }
                    }
                });
        // Posted rather than run directly so that it runs after the setAdapter and
        // notifyDataSetChanged calls below. For example, if rows 0 to 6 were visible, lastVisiPos
        // is 6, and after an append row 6 becomes the first row shown.
        teacher_lession_listview.post(new Runnable() {
            @Override
            public void run() {
                teacher_lession_listview.setSelection(isNews ? 0 : lastVisiPos);
            }
        });
        teacher_lession_listview
                .setAdapter(teacherRequestItemAdapter);
        // Shows textview_nodata in place of the list whenever itemList is empty.
        teacher_lession_listview.setEmptyView(textview_nodata);
        teacherRequestItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; title clicks are registered in initData but fall
        // through to default.
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Announces on the bus, under the tag "ChangeTabEvent", which bottom tab should be
        // selected while this screen is shown.
        EventBus.getDefault().post(
                new ChangeTabEvent(R.id.layout_bottom_groups2),
                "ChangeTabEvent");
        // One second after each start, removes any dialog that KstDialogUtil holds for this
        // activity, including the initial loading dialog if the reply has not arrived yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KstDialogUtil.getInstance().removeDialog(
                        TeacherRequestListActivity.this);
            }
        }, 1000);
    }
    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        // Routes the footer pull through the isLoadingMore guard instead of calling
        // searchMoreDataList directly.
        loadMoreTask(true);
    }

    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        // Not guarded by isLoadingMore, so a refresh can run while a footer load is still in
        // flight.
        getTeacherRequestList();
    }

    /**
     * When a load is already running, the call is only logged and dropped; otherwise the flag is
     * set before the request starts, so the next call is blocked until an update clears it.
     */
    public void loadMoreTask(boolean isShowLoadView) {
        if (isLoadingMore) {
            LogUtil.e("已经正在加载更多");
        } else {
            isLoadingMore = true;
            searchMoreDataList();
        }
    }

}
