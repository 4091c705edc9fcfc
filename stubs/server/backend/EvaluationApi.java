// Part of the backend stand-in (stubs/server): stands in for the server's evaluation endpoints:
// students evaluate begun orders, teachers reply, evaluations are listed per lesson and per
// teacher, and a teacher's comments on a student are listed.
package backend;

import backend.Backend.Req;
import backend.Store.Comment;
import backend.Store.Evaluation;
import backend.Store.Order;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.ok;

final class EvaluationApi {

    private EvaluationApi() {
    }

    static void register() {
        Backend.route(false, EvaluationApi::lessonList, "/api/Evaluation/GetEvaluationList");
        Backend.route(true, EvaluationApi::save, "/api/Client/SaveEvaluation");
        Backend.route(false, EvaluationApi::teacherList, "/api/NewClassManager/PostPagingQueryTeacherEvaluation");
        Backend.route(true, EvaluationApi::reply, "/api/Evaluation/PostReplay");
        Backend.route(true, EvaluationApi::studentComments, "/api/V0102_StudentArchives/PostQueryTeacherEvaluateStudentList");
    }

    /** An evaluation (EvaluationItemVo); the name is left empty when the student hid it. */
    static JsonObject evaluationJson(Evaluation e) {
        Store s = Backend.store();
        Order o = s.order(e.OrderId);
        return obj("Id", e.Id, "LessionId", e.LessonId, "BuyListId", e.OrderId, "TeacherId", e.TeacherId,
                "StudentId", e.StudentId, "EvaluationName", e.IsHiden == 1 ? "" : e.EvaluationName,
                "Evaluation_Result", e.Result, "Evaluation", e.Text, "IsHiden", e.IsHiden,
                "CreateTime", e.CreateTime, "CreateTimeStr", e.CreateTime, "Reply", e.Reply,
                "ReplayTime", e.ReplyTime, "ReplayTimeStr", e.ReplyTime,
                "SubjectName", o == null ? "" : o.SubjectName, "GradeName", o == null ? "" : o.GradeName);
    }

    private static List<JsonObject> newestFirst(List<Evaluation> l) {
        l.sort(Comparator.comparing((Evaluation e) -> e.CreateTime).thenComparingInt(e -> e.Id).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (Evaluation e : l) {
            rows.add(evaluationJson(e));
        }
        return rows;
    }

    /** Evaluations of a lesson (lessonId) and/or an order (buyId); 0 means any. */
    private static Object lessonList(Req r) {
        long lessonId = r.i("lessonId", 0);
        long buyId = r.i("buyId", 0);
        if (lessonId == 0 && buyId == 0) {
            throw Backend.missing("lessonId");
        }
        List<Evaluation> l = new ArrayList<>();
        for (Evaluation e : Backend.store().evaluations) {
            if ((lessonId == 0 || e.LessonId == lessonId) && (buyId == 0 || e.OrderId == buyId)) {
                l.add(e);
            }
        }
        return ok(newestFirst(l));
    }

    private static Object save(Req r) {
        User me = r.me();
        Store s = Backend.store();
        Order o = OrderApi.mine(r, r.id("BuyListId"));
        if (o.StudentId != me.Id) {
            throw Backend.refused("只有下单学生可以评价");
        }
        if (o.Status != Store.BEGUN) {
            throw Backend.refused("订单状态为" + Store.statusName(o.Status) + "，不能评价");
        }
        int result = r.i("Evaluation_Result", 0);
        if (result < 1 || result > 5) {
            throw Backend.badFormat("Evaluation_Result");
        }
        Evaluation e = new Evaluation();
        e.Id = s.newId();
        e.OrderId = o.Id;
        e.LessonId = o.LessonId;
        e.TeacherId = o.TeacherId;
        e.StudentId = me.Id;
        e.Result = result;
        String name = r.s("EvaluationName", "");
        e.EvaluationName = name.isEmpty() ? (me.Alias.isEmpty() ? me.Name : me.Alias) : name;
        e.Text = r.s("Evaluation", "");
        e.IsHiden = r.s("IsHiden", "0").equals("1") ? 1 : 0;
        e.CreateTime = Backend.now();
        s.evaluations.add(e);
        o.Status = Store.EVALUATED;
        s.message(o.TeacherId, "2", "学生评价了您的课程：" + e.Result + "星。" + e.Text, o.Id, o.LessonId, me.Id);
        return ok(evaluationJson(e), "评价成功");
    }

    /** Data = {FindValue: TeacherId, PageNo (from 0), PageSize}. */
    private static Object teacherList(Req r) {
        JsonObject q = r.data();
        long teacherId = Backend.jlong(q, "FindValue", 0);
        if (Backend.store().teacher(teacherId) == null) {
            throw Backend.notFound("FindValue");
        }
        List<JsonObject> rows = newestFirst(Backend.store().evaluationsOf((int) teacherId));
        return ok(Backend.page(rows, Backend.jint(q, "PageNo", 0), 0, Backend.jint(q, "PageSize", 15)));
    }

    /** Teacher's reply: Id = evaluation id, Reply = text. */
    private static Object reply(Req r) {
        Store s = Backend.store();
        Evaluation e = Store.byId(s.evaluations, r.id("Id"));
        if (e == null || e.TeacherId != r.me().Id) {
            throw Backend.notFound("Id");
        }
        e.Reply = r.need("Reply");
        e.ReplyTime = Backend.now();
        s.message(e.StudentId, "2", "老师回复了您的评价：" + e.Reply, e.OrderId, e.LessonId, e.TeacherId);
        return ok(evaluationJson(e), "回复成功");
    }

    /** Data = ViewCommentsRequest {StudentId, TeacherId (-1/0 = any), PageNo (from 1), PageSize}. */
    private static Object studentComments(Req r) {
        JsonObject q = r.data();
        Store s = Backend.store();
        long studentId = Backend.jlong(q, "StudentId", r.me().Id);
        long teacherId = Backend.jlong(q, "TeacherId", -1);
        List<Comment> l = new ArrayList<>();
        for (Comment c : s.comments) {
            if (c.StudentId == studentId && (teacherId <= 0 || c.TeacherId == teacherId)) {
                l.add(c);
            }
        }
        l.sort(Comparator.comparing((Comment c) -> c.CreateTime).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (Comment c : Backend.page(l, Backend.jint(q, "PageNo", 1), 1, Backend.jint(q, "PageSize", 15))) {
            User t = s.user(c.TeacherId);
            User st = s.user(c.StudentId);
            List<JsonObject> labels = new ArrayList<>();
            for (int i = 0; i < c.Labels.size(); i++) {
                labels.add(obj("ID", String.valueOf(i + 1), "Name", c.Labels.get(i), "LabelText", c.Labels.get(i)));
            }
            rows.add(obj("ID", c.Id, "BuyListId", c.OrderId, "StudentId", c.StudentId, "TeacherId", c.TeacherId,
                    "Evaluation", c.Text, "IsHidName", 0, "LabelList", labels,
                    "TeacherName", t == null ? "" : TeacherApi.displayName(t), "StudentName", st == null ? "" : st.Name,
                    "LessionId", c.LessonId, "CreateTime", c.CreateTime, "GradeName", c.GradeName,
                    "SubjectName", c.SubjectName, "PublishType", c.PublishType));
        }
        return ok(rows);
    }
}
