/*
 * Shows one news item with its replies and lets a logged-in user post a reply. onCreate binds the
 * annotated views, reads NewsId from the intent (0 if it is absent) and calls getNewsDetails. That
 * loads the article together with the first page of replies and resets ReplyListPageNo to 1.
 * Header pulls are disabled. Footer pulls call getReplyList, which fetches the next page and
 * appends it. A successful post calls getNewsDetails again, so the reply count and the first page
 * are refreshed and any later pages are dropped. Transport failures in all three requests post -1
 * to the handler for a network toast.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.melmevia.Bean.NewsDetailsAddParam;
import com.melmevia.Bean.NewsDetailsBean;
import com.melmevia.Bean.NewsReply;
import com.melmevia.Bean.NewsReplyBean;
import com.melmevia.Bean.PagingQueryReply;
import com.melmevia.Bean.PostNewsReplyAddParam;
import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.constant.ResultCodeConstants;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.pojo.BaseVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.util.AppManager;
import com.melmevia.util.General;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.JsonUtils;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.ToastUtil;
import com.melmevia.util.UrlUtil;
import com.melmevia.view.KstPullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯详情: 资讯内容和评论列表(底部加载更多), 登录后可发表评论.
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener, KstPullToRefreshView.OnFooterLoadListener {

    @ViewComponent(id = R.id.left_btn)
    private Button left_btn;
    @ViewComponent(id = R.id.tv_title)
    private TextView tv_title;
    @ViewComponent(id = R.id.news_title)
    private TextView news_title;
    @ViewComponent(id = R.id.news_source)
    private TextView news_source;
    @ViewComponent(id = R.id.news_photo)
    private ImageView news_photo;
    @ViewComponent(id = R.id.news_content)
    private TextView news_content;
    @ViewComponent(id = R.id.news_replycount)
    private TextView news_replycount;
    @ViewComponent(id = R.id.mPullRefreshView)
    private KstPullToRefreshView mPullRefreshView;
    @ViewComponent(id = R.id.news_reply_list)
    private ListView news_reply_list;
    @ViewComponent(id = R.id.textview_nodata)
    private TextView textview_nodata;
    @ViewComponent(id = R.id.news_reply_edit)
    private EditText news_reply_edit;
    @ViewComponent(id = R.id.news_reply_send)
    private Button news_reply_send;

    /**
     * The id of the shown item, sent in every request body; it is 0 when the intent has no NewsId.
     */
    private long NewsId;
    /**
     * The last reply page held in replyList. getReplyList asks for the page after it and stores
     * the new number only when that page has rows.
     */
    private int ReplyListPageNo = 1;
    /**
     * Sent with both the details request and each page request, so every page has the same length
     * of 15.
     */
    private final int ReplyListPageSize = 15;
    private List<NewsReplyBean> replyList = new ArrayList<NewsReplyBean>();
    private QuickAdapter<NewsReplyBean> adapter;

    /**
     * Only -1 is handled here, as a network toast; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                Toast.makeText(NewsDetailsActivity.this, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        AppManager.getAppManager().addActivity(this);
        AnnotationParser.getInstance().initAllComponent(this);
        NewsId = getIntent().getLongExtra("NewsId", 0);
        initData();
    }

    private void initData() {
        tv_title.setText("资讯详情");
        left_btn.setOnClickListener(this);
        news_reply_send.setOnClickListener(this);
        // The header pull is turned off, so only footer loads fetch more replies.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setOnFooterLoadListener(this);
        adapter = new QuickAdapter<NewsReplyBean>(this, R.layout.news_reply_item, replyList) {
            @Override
            protected void convert(BaseAdapterHelper helper, NewsReplyBean item) {
                helper.setText(R.id.reply_alias, item.getAlias());
                // A reply to another reply gets " //@" plus the ReplyTo name and the quoted text
                // appended. For example, content 同意, ReplyTo A and quoted text 好文 give 同意 //@A:好文.
                helper.setText(R.id.reply_content, StringUtils.isEmpty(item.getTextOfReplyTo()) ? item.getContent()
                        : item.getContent() + " //@" + item.getReplyTo() + ":" + item.getTextOfReplyTo());
                helper.setText(R.id.reply_time, item.getCreateTime());
            }
        };
        news_reply_list.setAdapter(adapter);
        news_reply_list.setEmptyView(textview_nodata);
        getNewsDetails();
    }

    /** 资讯内容, 连同评论第一页. */
    private void getNewsDetails() {
        NewsDetailsAddParam param = new NewsDetailsAddParam();
        param.setNewsId(NewsId);
        param.setReplyListPageSize(ReplyListPageSize);
        // No page number is set in this request, unlike in getReplyList. The JSON is built before
        // the task starts, so getObject sends a fixed string.
        final String json = new Gson().toJson(param);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    NewsDetailsBean bean = (NewsDetailsBean) obj;
                    // A null bean covers a transport failure, a result_code other than "1" and a
                    // parse error. In every case the current content stays on screen.
                    if (bean == null) {
                        ToastUtil.getInstance().showToast(NewsDetailsActivity.this, "获取资讯失败");
                        return;
                    }
                    news_title.setText(bean.getTitle());
                    // The source and the news time are separated by two spaces.
                    news_source.setText(General.fillNullString(bean.getSource(), "") + "  " + bean.getNewsTime());
                    news_content.setText(bean.getContent());
                    news_replycount.setText("评论：" + bean.getReplyCount());
                    // Only the first photo is shown. With no photos, the image view is hidden.
                    if (bean.getNewsPhotoList() != null && bean.getNewsPhotoList().size() > 0) {
                        ImageLoader.getInstance().displayImage(bean.getNewsPhotoList().get(0), news_photo, General.optionsetting());
                    } else {
                        news_photo.setVisibility(View.GONE);
                    }
                    // The reply list restarts from the first page that came with the details, and
                    // the page counter is reset to match.
                    replyList.clear();
                    if (bean.getReplyList() != null) {
                        replyList.addAll(bean.getReplyList());
                    }
                    ReplyListPageNo = 1;
                    adapter.replaceAll(replyList);
                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {
                    NewsDetailsBean bean = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryNewsById(NewsDetailsActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(NewsDetailsActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    // An HTTP failure posts -1 and also returns null, so the user sees both the
                    // network toast and 获取资讯失败.
                    if (x2HttpResultVo.getStatus() == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
                            if (jsonObject.getString("result_code").equals("1")) {
                                bean = JsonUtils.getGson().fromJson(jsonObject.getString("Data"), NewsDetailsBean.class);
                            }
                        } catch (Exception e) {
                            LogUtil.e(Log.getStackTraceString(e));
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    return (T) bean;
                }
            });
            new KstThread(item, handler).start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /** 评论列表: 取下一页接在后面. */
    private void getReplyList() {
        // The page number is fixed when the load starts. For example, with pages 1 and 2 loaded,
        // this asks for page 3.
        final int pageNo = ReplyListPageNo + 1;
        PagingQueryReply param = new PagingQueryReply();
        param.setNewsId(NewsId);
        param.setReplyListPageNo(pageNo);
        param.setReplyListPageSize(ReplyListPageSize);
        final String json = new Gson().toJson(param);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    // The footer indicator is closed on every reply, including failures.
                    mPullRefreshView.onFooterLoadFinish();
                    NewsReply newsReply = (NewsReply) obj;
                    // Failures return without a toast here. A transport failure has already been
                    // reported through -1.
                    if (newsReply == null || newsReply.getResultCodeInt() != 1 || newsReply.getData() == null) {
                        return;
                    }
                    // An empty page leaves ReplyListPageNo unchanged, so the next pull asks for
                    // the same page again.
                    if (newsReply.getData().size() == 0) {
                        ToastUtil.getInstance().showToast(NewsDetailsActivity.this, "没有更多了");
                        return;
                    }
                    replyList.addAll(newsReply.getData());
                    ReplyListPageNo = pageNo;
                    // replaceAll receives the whole replyList, with the new page already appended.
                    adapter.replaceAll(replyList);
                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {
                    NewsReply vo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postQueryReplyList(NewsDetailsActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(NewsDetailsActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), NewsReply.class);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    return (T) vo;
                }
            });
            new KstThread(item, handler).start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /** 发表评论, 成功后重新取资讯, 评论数与评论第一页随之更新. */
    private void postNewsReply() {
        final String content = news_reply_edit.getText().toString().trim();
        // The text is trimmed, so whitespace-only input counts as empty.
        if (StringUtils.isEmpty(content)) {
            ToastUtil.getInstance().showToast(this, "请输入评论内容");
            return;
        }
        // An empty stored UserId means the user is not logged in. The default here is "", while
        // the requests themselves send "0".
        String userId = SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "");
        if (StringUtils.isEmpty(userId)) {
            ToastUtil.getInstance().makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivityN.class));
            return;
        }
        PostNewsReplyAddParam param = new PostNewsReplyAddParam();
        param.setMainId(NewsId);
        param.setReplyToId("0");
        param.setUserId(Long.parseLong(userId));
        param.setContent(content);
        final String json = new Gson().toJson(param);
        try {
            TaskItem item = new TaskItem();
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T obj) {
                    BaseVo vo = (BaseVo) obj;
                    if (vo != null && vo.getResultCodeInt() == 1) {
                        ToastUtil.getInstance().showToast(NewsDetailsActivity.this, "评论成功");
                        news_reply_edit.setText("");
                        // The article is reloaded to refresh the reply count and the first page of
                        // replies.
                        hideKeyBoard(news_reply_edit);
                        getNewsDetails();
                    } else {
                        // A null vo means the transport failed. Otherwise the server's code and
                        // message are mapped through ResultCodeConstants.
                        ToastUtil.getInstance().showToast(NewsDetailsActivity.this, vo == null ? "评论失败"
                                : ResultCodeConstants.getErrorMsgByCode(vo.getResultCodeInt(), vo.getMsg()));
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public <T> T getObject() {
                    BaseVo vo = null;
                    HttpClientUtil hcu = new HttpClientUtil(UrlUtil.postNewsReply(NewsDetailsActivity.this), HttpClientUtil.METHOD_POST);
                    hcu.addParam("UserId", SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
                    hcu.addParam("token", SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
                    hcu.addParam("VersionNo", TeacherUtils.getVersionName(NewsDetailsActivity.this));
                    hcu.addParam("Data", json);
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
                    if (x2HttpResultVo.getStatus() == 1) {
                        vo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), BaseVo.class);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    return (T) vo;
                }
            });
            new KstThread(item, handler).start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.news_reply_send:
                postNewsReply();
                break;
        }
    }

    @Override
    public void onFooterLoad(KstPullToRefreshView view) {
        getReplyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages and callbacks still queued on this handler once the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
