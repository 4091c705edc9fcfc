/*
 * Lists the student's orders one page at a time in a pull-to-refresh list. A first lazy load or a
 * header pull asks for page 1 and replaces the rows, and a footer pull asks for the next page and
 * appends. Each request runs on a KstThread, stores the reply in tmpOrderResultVo and sends the
 * handler a code: 1 replace, 2 append, -1 request failed, -2 server message, -3 empty page. The
 * handler reads that shared reply and, for -1 and -3, rolls PageNo back. isPullToRefresh decides
 * whether the fresh query shows and dismisses a progress dialog.
 */
package com.melmevia.frames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.QueryOrderListBean;
import com.melmevia.adapter.MyCourseStuListAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.CourseItemVo;
import com.melmevia.pojo.OrderResultVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.MyOrderDetailStuActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyorderAll extends LazyFragment implements KstPullToRefreshView.OnFooterLoadListener, KstPullToRefreshView.OnHeaderRefreshListener {

    private final String TAG = FragmentMyorderAll.class.getSimpleName();
    private KstPullToRefreshView mPullRefreshView = null;
    private ListView listvew_l;
    /**
     * The one list behind every adapter that refreshUI builds: case 1 clears and refills it, case
     * 2 appends to it.
     */
    private List<CourseItemVo> itemList = new ArrayList<CourseItemVo>();
    private MyCourseStuListAdapter myCourseStuListAdapter;
    /**
     * PageNo is the page last asked for, 0 until a page is shown. LastPageno is one past the page
     * that PageNo rolls back to when a request fails or a load-more comes back empty. Each page
     * holds 15 rows.
     */
    private int PageNo = 0, PageSize = 15, LastPageno = 1;
    /**
     * Set by onHeaderRefresh so the fresh query skips the progress dialog, and reset in update
     * after each fresh query.
     */
    private boolean isPullToRefresh = false;// 是否是下拉刷新
    /**
     * Written by the request code in getObject and read by the handler after the matching message
     * arrives.
     */
    private OrderResultVo tmpOrderResultVo;
    /**
     * Becomes true once the views exist; lazyLoad needs it together with isVisible from
     * LazyFragment.
     */
    private boolean isPrepared;
    private TextView textview_nodata;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A detached fragment drops the message, and PageNo keeps whatever value the request
            // set.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -3:
                    // Example: PageNo 3, and a load-more sets PageNo and LastPageno to 4. An empty
                    // page then brings PageNo back to 3.
                    PageNo = LastPageno - 1;
                    Toast.makeText(getActivity(), "没有更多记录了", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    // Shows the server's message. PageNo stays at 1 here, and the shown rows are
                    // kept.
                    Toast.makeText(getActivity(), tmpOrderResultVo.getMsg(), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // For a fresh query from PageNo 3, LastPageno becomes 4 and PageNo 1; on
                    // failure PageNo goes back to 3, matching the rows still shown.
                    PageNo = LastPageno - 1;
                    Toast.makeText(getActivity(), "查询失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // A fresh page 1 replaces all rows, so an empty reply leaves the list empty
                    // and shows the empty view.
                    itemList.clear();
                    if (tmpOrderResultVo.getData().size() > 0) {
                        for (int i = 0; i < tmpOrderResultVo.getData().size(); i++) {
                            itemList.add(tmpOrderResultVo.getData().get(i));
                        }
                    }
                    refreshUI(true, itemList);
                    break;
                case 2:
                    // searchMoreDataList sends 2 only for a non-empty page, so this always adds at
                    // least one row.
                    for (int i = 0; i < tmpOrderResultVo.getData().size(); i++) {
                        itemList.add(tmpOrderResultVo.getData().get(i));
                    }
                    refreshUI(false, itemList);
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorder_listview, container, false);
        mPullRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        listvew_l = (ListView) view.findViewById(R.id.listvew_l);
        textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        // isPrepared must be set before lazyLoad, or the first visible call would return without
        // loading.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        } else {
            getMyOrderStuList();
        }
    }

    // 搜索列表
    public void getMyOrderStuList() {
        // A fresh query always restarts at page 1. If it fails, the rows shown stay and PageNo
        // rolls back to the last page they hold.
        LastPageno = PageNo + 1;
        PageNo = 1;
        QueryOrderListBean queryOrderListBean = new QueryOrderListBean();
        // parseInt throws if the stored UserId is not numeric. The catch below does not cover this
        // line, so the exception reaches the caller.
        queryOrderListBean.setStudentId(Integer.parseInt(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")));
        queryOrderListBean.setPageNo(PageNo);// 分页
        queryOrderListBean.setPageSize(PageSize);// 分页
        Gson gson = new Gson();
        final String json = gson.toJson(queryOrderListBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postPagingQueryOrderList(getActivity()), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        tmpOrderResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), OrderResultVo.class);
                        // Only result code 1 replaces the rows; any other code leads to the -2
                        // toast showing the server's msg.
                        if (tmpOrderResultVo.getResultCodeInt() == 1) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-2);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    // The result travels through the handler, so update does not use its argument.
                    return null;
                }

                @Override
                public <T> void update(T obj) {
                    // The dialog is dismissed only when this query showed one, then the flag is
                    // cleared for the next query.
                    mPullRefreshView.onHeaderRefreshFinish();
                    if (!isPullToRefresh) {
                        KstDialogUtil.getInstance().removeDialog(getActivity());
                    }
                    isPullToRefresh = false;
                }
            });
            Thread paThread = new KstThread(item, handler);
            if (!isPullToRefresh) {
                KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "查询中...");
            }
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a new adapter over itemList each time. isNews scrolls to the top, and otherwise the
     * last visible position taken before the swap is restored. Example: at row 14, loading page 2
     * returns to row 14.
     */
    private void refreshUI(boolean isNews, List<CourseItemVo> list) {
        int lastVisiPos = listvew_l.getLastVisiblePosition();
        myCourseStuListAdapter = new MyCourseStuListAdapter(getActivity(), R.layout.x2_mycourse_item_n, list);
        listvew_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof CourseItemVo) {
                    CourseItemVo tmpCourseItemVo = (CourseItemVo) obj;
                    Intent evaluaIntent = new Intent(getActivity(), MyOrderDetailStuActivity.class);
                    evaluaIntent.putExtra("requestid", String.valueOf(tmpCourseItemVo.getId()));
                    evaluaIntent.putExtra("lessonid", String.valueOf(tmpCourseItemVo.getLessonTimeId()));
                    startActivity(evaluaIntent);
                }
            }
        });
        // Posting queues the selection until after setAdapter below, so it applies to the new
        // adapter.
        listvew_l.post(new Runnable() {
            @Override
            public void run() {
                listvew_l.setSelection(isNews ? 0 : lastVisiPos);
            }
        });
        listvew_l.setAdapter(myCourseStuListAdapter);
        // textview_nodata takes the list's place whenever the adapter has no rows.
        listvew_l.setEmptyView(textview_nodata);
        myCourseStuListAdapter.notifyDataSetChanged();
    }

    private void searchMoreDataList() {
        // LastPageno equals the new page, so -1 or -3 rolls PageNo back to the page before it.
        PageNo++;
        LastPageno = PageNo;
        QueryOrderListBean queryOrderListBean = new QueryOrderListBean();
        queryOrderListBean.setStudentId(Integer.parseInt(SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0")));
        queryOrderListBean.setPageNo(PageNo);// 分页
        queryOrderListBean.setPageSize(PageSize);// 分页
        Gson gson = new Gson();
        final String json = gson.toJson(queryOrderListBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postPagingQueryOrderList(getActivity()), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(getActivity()));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        tmpOrderResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), OrderResultVo.class);
                        // Only the size of the data is checked here, not the result code: a
                        // non-empty page appends, and an empty one sends -3.
                        if (tmpOrderResultVo.getData().size() > 0) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(-3);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    return null;
                }

                @Override
                public <T> void update(T obj) {
                    // Ends the footer spinner; no progress dialog is used for load-more.
                    mPullRefreshView.onFooterLoadFinish();
                }
            });
            Thread paThread = new KstThread(item, handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        loadMoreTask();
    }

    public void loadMoreTask() {
        searchMoreDataList();
    }

    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        // Set before the call so the fresh query skips its progress dialog.
        isPullToRefresh = true;
        getMyOrderStuList();
    }
}
