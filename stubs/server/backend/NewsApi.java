// Part of the backend stand-in (stubs/server): stands in for the server's news endpoints (news
// pages, detail, replies) and for the home page's init data, whose banner shows news photos.
package backend;

import backend.Backend.Req;
import backend.Store.News;
import backend.Store.Reply;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.url;

final class NewsApi {

    private static final DateTimeFormatter NEWS_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final int BANNERS = 3;

    private NewsApi() {
    }

    static void register() {
        Backend.route(false, NewsApi::initData, "/api/Register/GetInitData");
        Backend.route(false, NewsApi::pageNews, "/api/V0103_News/PostPagingQueryNews");
        Backend.route(false, NewsApi::byId, "/api/V0103_News/PostQueryNewsById");
        Backend.route(false, NewsApi::replyList, "/api/V0103_News/PostQueryReplyList");
        Backend.route(true, NewsApi::postReply, "/api/V0103_News/PostNewsReply");
    }

    private static List<News> newestFirst() {
        List<News> l = new ArrayList<>(Backend.store().news);
        l.sort(Comparator.comparing((News n) -> n.NewsTime).reversed());
        return l;
    }

    private static List<Reply> repliesOf(int newsId) {
        List<Reply> l = new ArrayList<>();
        for (Reply r : Backend.store().replies) {
            if (r.NewsId == newsId) {
                l.add(r);
            }
        }
        l.sort(Comparator.comparingInt((Reply r) -> r.Id).reversed());
        return l;
    }

    /** NewsListItemBean keys; NewsTime as yyyy/MM/dd HH:mm:ss. */
    private static JsonObject newsJson(News n) {
        List<String> photos = new ArrayList<>();
        for (String p : n.Photos) {
            photos.add(url(p));
        }
        return obj("ID", n.Id, "Title", n.Title, "Content", n.Content, "ContentFormat", n.Content,
                "Source", n.Source, "Writer", n.Writer, "NewsTime", LocalDateTime.parse(n.NewsTime, Backend.TIME).format(NEWS_TIME),
                "CreateTime", n.CreateTime, "Recorder", n.Recorder, "ClickCount", n.ClickCount,
                "ReplyCount", repliesOf(n.Id).size(), "NewsPhotoList", photos);
    }

    private static String alias(User u) {
        if (u == null) {
            return "";
        }
        if (!u.Alias.isEmpty()) {
            return u.Alias;
        }
        return u.Name.isEmpty() ? u.Phone.substring(0, 3) + "****" + u.Phone.substring(7) : u.Name;
    }

    /** NewsReplyBean keys. */
    private static JsonObject replyJson(Reply r) {
        Store s = Backend.store();
        User u = s.user(r.UserId);
        Reply to = r.ReplyToId == 0 ? null : Store.byId(s.replies, r.ReplyToId);
        User toUser = to == null ? null : s.user(to.UserId);
        return obj("ID", r.Id, "MainId", r.NewsId, "ReplyToId", r.ReplyToId, "UserId", r.UserId, "Content", r.Content,
                "CreateTime", r.CreateTime, "Alias", alias(u), "UserPhoto", u == null ? "" : url(u.MyPhoto),
                "ReplyTo", alias(toUser), "ReplyToPhoto", toUser == null ? "" : url(toUser.MyPhoto),
                "TextOfReplyTo", to == null ? "" : to.Content);
    }

    private static List<JsonObject> replyRows(List<Reply> l) {
        List<JsonObject> rows = new ArrayList<>();
        for (Reply r : l) {
            rows.add(replyJson(r));
        }
        return rows;
    }

    private static News news(long id) {
        News n = Store.byId(Backend.store().news, id);
        if (n == null) {
            throw Backend.notFound("NewsId");
        }
        return n;
    }

    /** Banner = photos of the latest news; notice = how many teachers are in the city. */
    private static Object initData(Req r) {
        List<String> pics = new ArrayList<>();
        for (News n : newestFirst()) {
            if (!n.Photos.isEmpty() && pics.size() < BANNERS) {
                pics.add(url(n.Photos.get(0)));
            }
        }
        String city = r.s("city", "");
        int teachers = 0;
        for (User u : Backend.store().users) {
            if (u.Role == 1 && (city.isEmpty() || Store.inCity(u, city, city) || Store.sameCity(u.CurrCityName, city))) {
                teachers++;
            }
        }
        return ok(obj("OtherMessage", "本市已有" + teachers + "位老师入驻", "HomePagePicList", pics));
    }

    /** Data = PagingQueryBean {PageNo (from 0), PageSize}. */
    private static Object pageNews(Req r) {
        JsonObject q = r.data();
        List<JsonObject> rows = new ArrayList<>();
        for (News n : Backend.page(newestFirst(), Backend.jint(q, "PageNo", 0), 0, Backend.jint(q, "PageSize", 15))) {
            rows.add(newsJson(n));
        }
        return ok(rows);
    }

    /** Data = NewsDetailsAddParam {NewsId, ReplyListPageSize (0 = 10)}: the news with its first replies. */
    private static Object byId(Req r) {
        JsonObject q = r.data();
        News n = news(Backend.jlong(q, "NewsId", 0));
        n.ClickCount++;
        int size = Backend.jint(q, "ReplyListPageSize", 0);
        JsonObject out = newsJson(n);
        out.add("ReplyList", Backend.arr(replyRows(Backend.page(repliesOf(n.Id), 1, 1, size <= 0 ? 10 : size))));
        return ok(out);
    }

    /** Data = PagingQueryReply {NewsId, ReplyListPageNo (from 1), ReplyListPageSize}. */
    private static Object replyList(Req r) {
        JsonObject q = r.data();
        News n = news(Backend.jlong(q, "NewsId", 0));
        return ok(replyRows(Backend.page(repliesOf(n.Id), Backend.jint(q, "ReplyListPageNo", 1), 1,
                Backend.jint(q, "ReplyListPageSize", 10))));
    }

    /** Data = PostNewsReplyAddParam {MainId, ReplyToId, UserId, Content}; the author is the caller. */
    private static Object postReply(Req r) {
        JsonObject q = r.data();
        Store s = Backend.store();
        News n = news(Backend.jlong(q, "MainId", 0));
        String content = Backend.jstr(q, "Content", "");
        if (content.isEmpty()) {
            throw Backend.missing("Content");
        }
        int toId = (int) Backend.jlong(q, "ReplyToId", 0);
        if (toId != 0) {
            Reply to = Store.byId(s.replies, toId);
            if (to == null || to.NewsId != n.Id) {
                throw Backend.notFound("ReplyToId");
            }
        }
        Reply reply = new Reply();
        reply.Id = s.newId();
        reply.NewsId = n.Id;
        reply.ReplyToId = toId;
        reply.UserId = r.me().Id;
        reply.Content = content;
        reply.CreateTime = Backend.now();
        s.replies.add(reply);
        return ok(replyJson(reply), "评论成功");
    }
}
