/*
 * Shows a paged list of news items with pull-down refresh, pull-up loading and a reload panel for
 * a failed first load. getData fetches the first page of 15 items and searchMoreDataList fetches
 * the next page. Each posts a request on a KstThread, and the parsed result goes into the shared
 * newsList field. The handler then replaces or extends itemList and rebuilds the adapter through
 * refreshUI. PageNo, LastPageNo and loadnumber tie these paths together: failures roll PageNo
 * back, and loadnumber decides whether a failure shows the full-screen panel or only a toast.
 */
package com.melmevia.frames;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmevia.Bean.NewsList;
import com.melmevia.Bean.NewsListItemBean;
import com.melmevia.Bean.PagingQueryBean;
import com.melmevia.adapter.FindNewsAdapter;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.NewsDetailsActivity;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, header-refresh, footer-load and item-click listener; init registers it
 * for each.
 */
public class FragmentFind extends Fragment implements View.OnClickListener, KstPullToRefreshView.OnHeaderRefreshListener, KstPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
    private FindNewsAdapter findNewsAdapter;
    private ListView fragment_find_list;
    private LinearLayout fragment_find_nonetwork;
    private TextView fragment_find_reload;
    private Button left_btn;
    private KstPullToRefreshView mKstPullToRefreshView;
    /**
     * Holds the last parsed response. The request code writes it and the handler reads it, and
     * each new request overwrites it.
     */
    private NewsList newsList;
    private TextView textview_nodata;
    private TextView tv_title;
    /**
     * Holds every item shown in the list, across all pages loaded since the last first-page load.
     */
    private List<NewsListItemBean> itemList = null;
    /**
     * Zero-based index of the last page merged into itemList.
     */
    private int PageNo = 0;
    /**
     * Holds the page being requested; failure handling sets PageNo to LastPageNo - 1.
     */
    private int LastPageNo = 1;
    /**
     * Set by onHeaderRefresh and never cleared here, so after the first pull or reload, getData
     * neither shows nor removes the progress dialog.
     */
    private boolean isPulltoRefresh = false;
    /**
     * Counts started loads. It equals 1 only for the load started from onCreateView, because each
     * refresh, reload and footer load adds one.
     */
    private int loadnumber = 1;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached. Without an activity the toasts
            // and views below have no context, so the message is dropped.
            if (FragmentFind.this.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -2:
                    // When there is no further page, this steps back so that the next footer load
                    // asks for the same page again. For example, with PageNo at 2 a footer load
                    // requests 3, and an empty reply puts PageNo back to 2.
                    FragmentFind.this.PageNo = FragmentFind.this.LastPageNo - 1;
                    Toast.makeText(FragmentFind.this.getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    return;
                case -1:
                    FragmentFind.this.PageNo = FragmentFind.this.LastPageNo - 1;
                    // Only a failed first load swaps the screen for the reload panel; later
                    // failures keep the current list and show a toast.
                    if (FragmentFind.this.loadnumber == 1) {
                        FragmentFind.this.fragment_find_nonetwork.setVisibility(View.VISIBLE);
                        FragmentFind.this.fragment_find_reload.setOnClickListener(FragmentFind.this);
                        return;
                    }
                    Toast.makeText(FragmentFind.this.getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    return;
                case 1:
                    // A successful first-page load replaces the whole list and restarts paging
                    // from page 0.
                    FragmentFind.this.PageNo = 0;
                    FragmentFind.this.fragment_find_nonetwork.setVisibility(View.GONE);
                    FragmentFind.this.itemList.clear();
                    if (FragmentFind.this.newsList.getData().size() > 0) {
                        FragmentFind.this.itemList.addAll(FragmentFind.this.newsList.getData());
                    }
                    FragmentFind.this.refreshUI(true);
                    return;
                case 2:
                    // Appends the new page after the items already shown.
                    for (int i = 0; i < FragmentFind.this.newsList.getData().size(); i++) {
                        FragmentFind.this.itemList.add(FragmentFind.this.newsList.getData().get(i));
                    }
                    FragmentFind.this.refreshUI(false);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        init(view);
        // The first load starts right after the views are bound, while loadnumber is still 1.
        getData();
        return view;
    }

    private void init(View view) {
        this.left_btn = (Button) view.findViewById(R.id.left_btn);
        this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        this.textview_nodata = (TextView) view.findViewById(R.id.textview_nodata);
        this.fragment_find_list = (ListView) view.findViewById(R.id.fragment_find_list);
        this.fragment_find_nonetwork = (LinearLayout) view.findViewById(R.id.fragment_find_nonetwork);
        this.fragment_find_reload = (TextView) view.findViewById(R.id.fragment_find_reload);
        this.left_btn.setVisibility(View.GONE);
        this.tv_title.setVisibility(View.VISIBLE);
        this.tv_title.setText("发 现");
        this.mKstPullToRefreshView = (KstPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        this.mKstPullToRefreshView.setOnHeaderRefreshListener(this);
        this.mKstPullToRefreshView.setOnFooterLoadListener(this);
        this.mKstPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // itemList is created here, before any request is sent, because handler cases 1 and 2
        // modify it.
        this.itemList = new ArrayList<>();
        this.fragment_find_list.setOnItemClickListener(this);
    }

    private void getData() {
        // A failed reload steps PageNo back to LastPageNo - 1, the page shown last.
        this.LastPageNo = this.PageNo + 1;
        PagingQueryBean pagingQueryBean = new PagingQueryBean();
        // Always requests page 0, whatever PageNo holds; handler case 1 then resets paging.
        pagingQueryBean.setPageNo(0);
        pagingQueryBean.setPageSize(15);
        Gson gson = new Gson();
        final String json = gson.toJson(pagingQueryBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T object) {
                    // Ends the header refresh animation. Unless the load came from a pull, it also
                    // removes the progress dialog shown below.
                    FragmentFind.this.mKstPullToRefreshView.onHeaderRefreshFinish();
                    if (!FragmentFind.this.isPulltoRefresh) {
                        KstDialogUtil.getInstance().removeDialog(FragmentFind.this.getActivity());
                    }
                }

                @Override
                public <T> T getObject() {
                    String url = UrlUtil.postPagingQueryNews(FragmentFind.this.getActivity());
                    HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(FragmentFind.this.getActivity()));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // Reset before the reply is checked, so a failed reply leaves an empty
                    // NewsList rather than the previous page.
                    FragmentFind.this.newsList = new NewsList();
                    if (x2HttpResultVo.getStatus() == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            // Only a result_code of "1" fills newsList and sends message 1. A
                            // different code or a JSON error sends no message, so the list stays
                            // as it was.
                            if (jsonObject.getString("result_code").equals("1")) {
                                FragmentFind.this.newsList = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), NewsList.class);
                                FragmentFind.this.handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A transport failure goes to handler case -1, which decides between the
                        // panel and a toast.
                        FragmentFind.this.handler.sendEmptyMessage(-1);
                    }
                    return null;
                }
            });
            Thread paThread = new KstThread(item, this.handler);
            if (!this.isPulltoRefresh) {
                KstDialogUtil.getInstance().showProgressDialog(getActivity(), 0, "加载中...");
            }
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    private void refreshUI(final boolean isNews) {
        // Read before the adapter is replaced, so that after a page is appended the list can
        // return to where the reader was.
        final int lastVisiPos = this.fragment_find_list.getLastVisiblePosition();
        // Posted so the selection runs after the list has taken the new adapter; true jumps to the
        // top and false returns to the previous last visible row.
        this.fragment_find_list.post(new Runnable() {
            @Override
            public void run() {
                FragmentFind.this.fragment_find_list.setSelection(isNews ? 0 : lastVisiPos);
            }
        });
        // Builds a new adapter on each refresh over the same itemList. The empty view makes
        // textview_nodata appear when itemList has no items.
        this.findNewsAdapter = new FindNewsAdapter(getActivity(), this.itemList);
        this.fragment_find_list.setEmptyView(this.textview_nodata);
        this.fragment_find_list.setAdapter(this.findNewsAdapter);
        this.findNewsAdapter.notifyDataSetChanged();
    }

    private void searchMoreDataList() {
        // Advances first and records the page in LastPageNo, so that case -1 or -2 can step PageNo
        // back to one less.
        this.PageNo++;
        this.LastPageNo = this.PageNo;
        PagingQueryBean pagingQueryBean = new PagingQueryBean();
        pagingQueryBean.setPageNo(this.PageNo);
        pagingQueryBean.setPageSize(15);
        Gson gson = new Gson();
        final String json = gson.toJson(pagingQueryBean);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T object) {
                    FragmentFind.this.mKstPullToRefreshView.onFooterLoadFinish();
                }

                @Override
                public <T> T getObject() {
                    String url = UrlUtil.postPagingQueryNews(FragmentFind.this.getActivity());
                    HttpClientUtil hcu = new HttpClientUtil(url, HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("versionNo", TeacherUtils.getVersionName(FragmentFind.this.getActivity()));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        // This path parses the body without checking result_code; a page with no
                        // items is reported as -2.
                        FragmentFind.this.newsList = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), NewsList.class);
                        if (FragmentFind.this.newsList.getData().size() > 0) {
                            FragmentFind.this.handler.sendEmptyMessage(2);
                        } else {
                            FragmentFind.this.handler.sendEmptyMessage(-2);
                        }
                    } else {
                        FragmentFind.this.handler.sendEmptyMessage(-1);
                    }
                    return null;
                }
            });
            Thread paThread = new KstThread(item, this.handler);
            paThread.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_find_reload:
                // A reload goes through the pull-refresh path, so it sets isPulltoRefresh and
                // increments loadnumber just like a pull does.
                onHeaderRefresh(this.mKstPullToRefreshView);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent();
        // position indexes itemList directly, because no header views are added to the list here.
        it.putExtra("NewsId", this.itemList.get(position).getID());
        it.setClass(getActivity(), NewsDetailsActivity.class);
        startActivity(it);
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        // Incremented so that a failure while loading more shows a toast, not the reload panel.
        this.loadnumber++;
        searchMoreDataList();
    }

    @Override
    public void onHeaderRefresh(KstPullToRefreshView view) {
        // Marks the load as a pull, so getData skips the progress dialog while the pull view shows
        // its own header.
        this.isPulltoRefresh = true;
        this.loadnumber++;
        getData();
    }
}
