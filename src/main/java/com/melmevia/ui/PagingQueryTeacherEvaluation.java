/*
 * Shows one teacher's evaluations in a pull-to-refresh list, fetched 15 at a time from a POST
 * endpoint. onCreate reads the TeacherId extra, wires the views in initData, then getData loads
 * page 0. A header pull calls getData again, which replaces the whole list, and a footer pull
 * calls searchMoreDataList, which asks for the next page and appends it. In each load a TaskItem's
 * getObject sends the request and parses the reply, its update applies that reply to the list, and
 * the item is started on a KstThread together with handler. pageIndex and LastPageno are shared by
 * both loads and by handler, which rolls pageIndex back after a failed request.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.PagingQueryInfoBean;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.EvaluationInfoVo;
import com.melmevia.pojo.EvaluationItemVo;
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
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师 评价
 * 
 */
public class PagingQueryTeacherEvaluation extends BaseActivity implements View.OnClickListener,
        KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener {

    private final String TAG = PagingQueryTeacherEvaluation.class.getSimpleName();
    private KstPullToRefreshView mPullRefreshView = null;
    private List<EvaluationItemVo> listEvaluationItemVo = new ArrayList<>();
    private TextView tv_title;
    private Button left_btn;
    private EnhancedQuickAdapter<EvaluationItemVo> adapter;
    private TextView textview_nodata;
    private String viewflag = "1";
    /**
     * Sent as the FindValue of every page request, so it selects whose evaluations are listed.
     */
    private String TeacherId = "";
    /**
     * pageIndex is the zero-based page sent to the server, -1 until a page is shown. LastPageno is
     * one past the page to step back to when a reply fails or a footer load comes back empty.
     */
    private int pageIndex = -1;
    private int LastPageno = 0;
    private ListView listview_eva;

    /**
     * Rebuilt before each request rather than reused, so each load serializes only its own page
     * number.
     */
    private PagingQueryInfoBean pagingQueryInfoBean;

    /**
     * Set to true by the first header pull and never set back, so from then on getData neither
     * shows nor removes the progress dialog.
     */
    private boolean isPullToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paging_query_evaluation);

        AppManager.getAppManager().addActivity(this);
        // If the extra is missing this is null, and the requests carry a null FindValue.
        this.TeacherId = getIntent().getStringExtra("TeacherId");
        this.viewflag = getIntent().getStringExtra("viewflag");

        // initData must run first, because getData's update uses mPullRefreshView and
        // listview_eva, which initData assigns.
        initData();
        getData();

    }

    public void initData() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        left_btn = (Button) findViewById(R.id.left_btn);
        textview_nodata = (TextView) findViewById(R.id.textview_nodata);

        mPullRefreshView = (KstPullToRefreshView) findViewById(R.id.mPullRefreshView);
        listview_eva = (ListView) findViewById(R.id.listview_eva);

        tv_title.setText("评价列表");

        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);

        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
    }

    private void getData() {
        // A failed reply steps pageIndex back to LastPageno - 1, which is then the last page shown.
        LastPageno = pageIndex + 1;
        pageIndex = 0;
        pagingQueryInfoBean = new PagingQueryInfoBean();
        pagingQueryInfoBean.setFindValue(TeacherId);
        pagingQueryInfoBean.setPageNo(pageIndex);
        pagingQueryInfoBean.setPageSize(15);
        Gson gson = new Gson();
        // The JSON is built here and captured as a final string, so the task sends page 0 even if
        // pageIndex changes before the request goes out.
        final String json = gson.toJson(pagingQueryInfoBean);

        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    // The header animation is ended for every reply, including a null one from a
                    // failed request.
                    mPullRefreshView.onHeaderRefreshFinish();
                    // The dialog is removed only on the path where getData showed it.
                    if (!isPullToRefresh)
                        KstDialogUtil.getInstance().removeDialog(PagingQueryTeacherEvaluation.this);
                    EvaluationInfoVo infoVo = (EvaluationInfoVo) obj;
                    // A result_code of "1" means success. The list is emptied here and refilled
                    // from page 0, so a refresh replaces it instead of appending to it.
                    if (infoVo != null && infoVo.getResult_code().equals("1")) {
                        listEvaluationItemVo.clear();
                        for (EvaluationItemVo itemVo : infoVo.getData()) {
                            // contains relies on EvaluationItemVo's equals, so items that compare
                            // equal within one reply are added only once.
                            if (!listEvaluationItemVo.contains(itemVo)) {
                                listEvaluationItemVo.add(itemVo);
                            }
                        }
                        // true scrolls the rebuilt list back to its first row.
                        refreshListView(true);
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {

                    EvaluationInfoVo vo = null;

                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postPagingQueryTeacherEvaluation(PagingQueryTeacherEvaluation.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    // This load always sends token "0", while searchMoreDataList sends the stored
                    // token.
                    hcu.addParam("token", "0");

                    hcu.addParam("versionNo", TeacherUtils.getVersionName(PagingQueryTeacherEvaluation.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Status 1 means the HTTP call succeeded. Any other status sends -1 to handler
                    // and returns null, which update ignores.
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), EvaluationInfoVo.class);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }

                    return (T) vo;
                }

            });
            // The handler passed here is the same one that receives the -1 failure message from
            // getObject.
            Thread paThread = new KstThread(item, handler);
            // A header pull already shows its own spinner, so the blocking dialog is used only for
            // loads not started by a pull.
            if (!isPullToRefresh)
                KstDialogUtil.getInstance().showProgressDialog(PagingQueryTeacherEvaluation.this, 0, "加载中...");
            paThread.start();

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            // If building or starting the task throws, the dialog shown just above would otherwise
            // stay on screen.
            KstDialogUtil.getInstance().removeDialog(PagingQueryTeacherEvaluation.this);
        }
    }

    private void refreshListView(final boolean isNews) {
        // Read before setAdapter, which resets the scroll position, so a footer load can return to
        // where the user was.
        final int lastVisiPos = listview_eva.getLastVisiblePosition();

        // A new adapter is created on each refresh, but it wraps the same listEvaluationItemVo
        // object.
        adapter = new EnhancedQuickAdapter<EvaluationItemVo>(PagingQueryTeacherEvaluation.this,
                R.layout.x2_evaluation_item, listEvaluationItemVo) {
            @Override
            protected void convert(BaseAdapterHelper helper, EvaluationItemVo item, boolean itemChanged) {
                helper.setBackgroundRes(R.id.tv_star,
                        TeacherUtils.getInstance().getBackgroundDrawableBy(item.getEvaluation_Result()));
                helper.setText(R.id.textview_title, String.valueOf(item.getLessionId()));
                // Both a null and an empty name fall back to the fixed anonymous label.
                if (item.getEvaluationName() != null && !item.getEvaluationName().equals("")) {
                    helper.setText(R.id.textview_by, "by " + item.getEvaluationName());
                } else {
                    helper.setText(R.id.textview_by, "by 佚名");
                }
                helper.setText(R.id.textview_content, item.getEvaluation());
                helper.setText(R.id.textview_creatdate, item.getCreateTimeStr());
                // layout_reply is hidden for every row; only linearLayout_replay is toggled.
                helper.setVisible(R.id.layout_reply, false);

                // The reply block is shown only when a reply time is present.
                if (!StringUtils.isEmpty(item.getReplayTime())) {
                    helper.setVisible(R.id.linearLayout_replay, true);
                } else {
                    helper.setVisible(R.id.linearLayout_replay, false);
                }
                // The reply text is set on every row even when its block is hidden, so a row
                // without a reply still gets text, just not shown.
                helper.setText(R.id.replay_content, item.getReply() + " (" + item.getReplayTimeStr() + ")");

            }
        };

        // Posting defers setSelection until after setAdapter below has run, otherwise the new
        // adapter would undo the scroll position.
        listview_eva.post(new Runnable() {
            @Override
            public void run() {
                listview_eva.setSelection(isNews ? 0 : lastVisiPos);
            }
        });

        listview_eva.setAdapter(adapter);
        // textview_nodata is shown in place of the list whenever the list has no items.
        listview_eva.setEmptyView(textview_nodata);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        searchMoreDataList();
    }

    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        isPullToRefresh = true;
        getData();
    }

    private void searchMoreDataList() {
        // From page 2 this requests page 3 and sets LastPageno to 3. A failure or an empty reply
        // steps pageIndex back to 2.
        pageIndex++;
        LastPageno = pageIndex;
        pagingQueryInfoBean = new PagingQueryInfoBean();
        pagingQueryInfoBean.setFindValue(TeacherId);
        pagingQueryInfoBean.setPageNo(pageIndex);
        pagingQueryInfoBean.setPageSize(15);
        Gson gson = new Gson();
        final String json = gson.toJson(pagingQueryInfoBean);

        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {

                @Override
                public <T> void update(T obj) {
                    mPullRefreshView.onFooterLoadFinish();

                    EvaluationInfoVo infoVo = (EvaluationInfoVo) obj;

                    // A null result comes from a failed request, which handler has already handled.
                    if (infoVo != null) {
                        if (infoVo.getData().size() > 0) {
                            // Items are appended as they arrive, without the duplicate check or
                            // the result_code check used in getData.
                            listEvaluationItemVo.addAll(infoVo.getData());

                            refreshListView(false);
                        } else {
                            // The empty page is not kept as shown, so the next footer pull asks
                            // for that same page again.
                            pageIndex = LastPageno - 1;
                            Toast.makeText(PagingQueryTeacherEvaluation.this, "没有更多了", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {

                    EvaluationInfoVo vo = null;

                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postPagingQueryTeacherEvaluation(PagingQueryTeacherEvaluation.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    // This load sends the stored token, defaulting to "0", and names the version
                    // parameter VersionNo.
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));

                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(PagingQueryTeacherEvaluation.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {

                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), EvaluationInfoVo.class);

                    } else {
                        handler.sendEmptyMessage(-1);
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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                // Undoes the increment or reset made by the load that failed, using the LastPageno
                // that load saved.
                pageIndex = LastPageno - 1;
                Toast.makeText(PagingQueryTeacherEvaluation.this, "加载失败，请请求网络！", Toast.LENGTH_SHORT).show();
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
            // The left button closes this screen.
            finish();
            break;
        }
    }

}
