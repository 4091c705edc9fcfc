// Part of the backend stand-in (stubs/server): stands in for the server's order endpoints:
// booking class lessons, teacher offers and one-to-one slots, order lists and details, and the
// order's way from 待付款 to 评价完成 (accept, refuse, begin, cancel).
package backend;

import backend.Backend.Req;
import backend.Store.ClassLesson;
import backend.Store.Demand;
import backend.Store.Lesson121;
import backend.Store.Offer;
import backend.Store.Order;
import backend.Store.Slot;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.url;

final class OrderApi {

    private OrderApi() {
    }

    static void register() {
        Backend.route(true, OrderApi::saveOrder, "/api/ClassMessage/SaveOrder");
        Backend.route(true, OrderApi::save121Order, "/api/NewClassManager/PostSave121Order");
        Backend.route(true, OrderApi::messageClass, "/api/ClassMessage/GetMesageClass");
        Backend.route(true, OrderApi::pagingList, "/api/V0102_OrderOptimize/PostPagingQueryOrderList");
        Backend.route(true, OrderApi::clientList, "/api/Client/PostGetLists");
        Backend.route(true, OrderApi::searchOrder, "/api/PayOrder/SearchOrder");
        Backend.route(true, r -> teacherDecides(r, true), "/api/TeacherClass/ConfirmClass");
        Backend.route(true, r -> teacherDecides(r, false), "/api/TeacherClass/RefuseClass");
        Backend.route(true, OrderApi::beginClass, "/api/ClassMessage/BeginClass");
        Backend.route(true, OrderApi::cancel, "/api/NewClassManager/PostCancel121LessonOrder",
                "/api/NewClassManager/PostCancelClassLessonOrder");
    }

    // ---------------------------------------------------------------- views

    private static JsonArray orderWeek(Order o) {
        Store s = Backend.store();
        if (o.PublishType.equals("1")) {
            ClassLesson c = Store.byId(s.classLessons, o.LessonId);
            if (c != null) {
                return TeacherApi.week(c.Schedule);
            }
        }
        JsonArray days = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            List<JsonObject> secs = new ArrayList<>();
            for (Slot slot : o.Slots) {
                if (java.time.LocalDate.parse(slot.Date).getDayOfWeek().getValue() == d) {
                    secs.add(obj("Id", slot.Id, "StartTime", slot.StartTime, "EndTime", slot.EndTime, "HasUsed", 1,
                            "Date", slot.Date));
                }
            }
            days.add(obj("WeekDay", d, "TimeSecList", secs));
        }
        return days;
    }

    /** An order: the keys of OrderDetailsBean, CourseItemVo and TeacherRequestItemVo together. */
    static JsonObject orderJson(Order o) {
        Store s = Backend.store();
        User st = s.user(o.StudentId);
        User te = s.user(o.TeacherId);
        String teacherName = te == null ? "" : TeacherApi.displayName(te);
        String status = Store.statusName(o.Status);
        List<JsonObject> selected = new ArrayList<>();
        for (Slot slot : o.Slots) {
            selected.add(obj("Id", slot.Id, "Date", slot.Date, "StartTime", slot.StartTime, "EndTime", slot.EndTime));
        }
        return obj("id", o.Id, "Id", o.Id, "OrderId", o.Id, "BuyOrderNo", o.BuyOrderNo,
                "TeacherId", o.TeacherId, "TeacherName", teacherName, "Teachername", teacherName,
                "TeacherTel", te == null ? "" : te.Phone, "StudentId", o.StudentId,
                "StudentName", st == null ? "" : st.Name, "OrderName", st == null ? "" : st.Name,
                "OrderTel", st == null ? "" : st.Phone, "Subjectname", o.SubjectName, "SubjectName", o.SubjectName,
                "Gradename", o.GradeName, "GradeName", o.GradeName, "LessonTitle", o.LessonTitle,
                "Price", o.Price, "LessionNum", o.LessionNum, "OrderNum", (int) o.LessionNum, "RealPrice", o.RealPrice,
                "Commision", o.teacherIncome(), "OrderStatus", String.valueOf(o.Status), "OrderStatusName", status,
                "StatusName", status, "PublishType", o.PublishType, "LessionId", o.LessonId, "LessonTimeId", o.LessonId,
                "PositionMode", o.PositionMode, "Location", o.Location, "ClassAddress", o.Location,
                "LocationProvince", st == null ? "" : st.CurrProvinceName, "BeginDateStr", o.BeginDate,
                "EndDateStr", o.EndDate, "DayTimeSecList", orderWeek(o), "SelectedTimeSec", selected,
                "Reviews", new JsonArray(), "CreatTimeStr", o.CreateTime, "CreateTimeStr", o.CreateTime,
                "PayTime", o.PayTime, "BalanceAmount", o.BalanceAmount, "AccountAmount", o.AccountAmount,
                "CouponId", o.CouponId, "FaceValue", o.FaceValue);
    }

    private static List<JsonObject> rows(List<Order> l) {
        List<JsonObject> rows = new ArrayList<>();
        for (Order o : l) {
            rows.add(orderJson(o));
        }
        return rows;
    }

    // ---------------------------------------------------------------- booking

    private static Order newOrder(User student, User teacher, String publishType, int lessonId) {
        Store s = Backend.store();
        Order o = new Order();
        o.Id = s.newId();
        o.BuyOrderNo = s.newOrderNo();
        o.StudentId = student.Id;
        o.TeacherId = teacher.Id;
        o.PublishType = publishType;
        o.LessonId = lessonId;
        o.CreateTime = Backend.now();
        return o;
    }

    private static void booked(Order o, User student) {
        Store s = Backend.store();
        s.orders.add(o);
        s.message(o.TeacherId, "1", "学生" + student.Name + "预订了您的课程：" + o.SubjectName + "，订单号" + o.BuyOrderNo,
                o.Id, o.LessonId, student.Id);
    }

    /** Books a class lesson (id = lesson id, lessionNum = places) or a teacher offer (lessionNum = lessons). */
    private static Object saveOrder(Req r) {
        User me = r.me();
        Store s = Backend.store();
        long id = r.id("id");
        int n = r.i("lessionNum", 1);
        if (n < 1) {
            throw Backend.badFormat("lessionNum");
        }
        ClassLesson c = Store.byId(s.classLessons, id);
        Offer offer = Store.byId(s.offers, id);
        Order o;
        if (c != null) {
            User t = s.user(c.TeacherId);
            if (t == null || t.Id == me.Id) {
                throw Backend.refused("不能预订自己的课程");
            }
            if (s.leftPlaces(c) < n) {
                throw Backend.refused("剩余名额不足");
            }
            o = newOrder(me, t, "1", c.Id);
            o.GradeName = c.GradeName;
            o.SubjectName = c.SubjectName;
            o.LessonTitle = c.LessonTitle;
            o.Price = c.TotalPrice;
            o.Location = c.Location;
            o.PositionMode = 2;
            o.BeginDate = c.StartTime;
            o.EndDate = c.EndTime;
        } else if (offer != null && offer.StudentId == me.Id) {
            for (Order old : s.orders) {
                if (old.PublishType.equals("2") && old.LessonId == offer.Id && Store.live(old)) {
                    throw Backend.refused("该邀请已下单，请到我的订单中查看");
                }
            }
            Demand d = Store.byId(s.demands, offer.DemandId);
            o = newOrder(me, s.user(offer.TeacherId), "2", offer.Id);
            o.Price = offer.Price;
            if (d != null) {
                o.GradeName = d.GradeName;
                o.SubjectName = d.SubjectName;
                o.Location = d.Location;
                o.PositionMode = d.PositionMode;
                o.BeginDate = d.StartTime;
                o.EndDate = d.EndTime;
            }
            o.LessonTitle = "老师应教：" + o.SubjectName;
        } else {
            throw Backend.notFound("id");
        }
        o.LessionNum = n;
        o.RealPrice = Backend.money(o.Price * n);
        booked(o, me);
        return ok(orderJson(o), "下单成功");
    }

    /** Books one-to-one slots; the price comes from the lesson and the hours of the slots. */
    private static Object save121Order(Req r) {
        User me = r.me();
        Store s = Backend.store();
        JsonObject d = r.data();
        Lesson121 l = Store.byId(s.lessons121, Backend.jlong(d, "LessonId", 0));
        if (l == null) {
            throw Backend.notFound("LessonId");
        }
        long teacherId = Backend.jlong(d, "TeacherId", l.TeacherId);
        if (teacherId != l.TeacherId || l.TeacherId == me.Id) {
            throw Backend.badFormat("TeacherId");
        }
        int mode = Backend.jint(d, "PositionMode", -1);
        double unit = mode == 1 ? l.PriceOfTeacherDropIn : mode == 2 ? l.PriceOfStudentDropIn
                : mode == 0 ? l.PriceOfNegotiate : 0;
        if (unit <= 0) {
            throw Backend.refused("老师未提供该授课方式");
        }
        String address = Backend.jstr(d, "ClassAddress", "");
        if (mode == 1 && address.isEmpty()) {
            throw Backend.missing("ClassAddress");
        }
        JsonElement ids = Backend.field(d, "TimeSecIdList");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw Backend.missing("TimeSecIdList");
        }
        Order o = newOrder(me, s.user(l.TeacherId), "2", l.Id);
        double hours = 0;
        for (JsonElement e : ids.getAsJsonArray()) {
            long slotId;
            try {
                slotId = e.getAsLong();
            } catch (RuntimeException ex) {
                throw Backend.badFormat("TimeSecIdList");
            }
            Slot slot = s.slot(slotId);
            if (slot == null || slotId / 1_000_000_000L != l.TeacherId) {
                throw Backend.notFound("TimeSecIdList");
            }
            if (s.slotTaken(slotId) || Store.slotPast(slot)
                    || o.Slots.stream().anyMatch(x -> x.Id == slotId)) {
                throw Backend.refused("所选时间 " + slot.Date + " " + slot.StartTime + ":00 已被预约");
            }
            o.Slots.add(slot);
            hours += slot.EndTime - slot.StartTime;
        }
        o.Slots.sort(Comparator.comparingLong(x -> x.Id));
        o.GradeName = l.GradeName;
        o.SubjectName = l.SubjectName;
        o.LessonTitle = l.LessonTitle;
        o.PositionMode = mode;
        o.Location = mode == 1 ? address : mode == 2 ? l.ClassAddress : "";
        o.Price = unit;
        o.LessionNum = hours;
        o.RealPrice = Backend.money(unit * hours);
        o.BeginDate = o.Slots.get(0).Date;
        o.EndDate = o.Slots.get(o.Slots.size() - 1).Date;
        booked(o, me);
        return ok(orderJson(o), "下单成功");
    }

    // ---------------------------------------------------------------- lesson / offer view

    private static Order latestOrder(int studentId, String publishType, int lessonId) {
        Order found = null;
        for (Order o : Backend.store().orders) {
            if (o.StudentId == studentId && o.LessonId == lessonId && o.PublishType.equals(publishType)) {
                found = o;
            }
        }
        return found;
    }

    private static void weekFlags(JsonObject out, int[][][] schedule) {
        for (int d = 0; d < 7; d++) {
            boolean[] bands = new boolean[3];
            for (int[] b : schedule[d]) {
                bands[Store.band(b[0], b[1])] = true;
            }
            for (int b = 0; b < 3; b++) {
                out.addProperty("WeekDay" + (d + 1) + "_" + (b + 1), bands[b]);
            }
        }
    }

    /** A class lesson, a teacher offer, a one-to-one lesson or an order's lesson (TeacherRequestItemVo). */
    private static Object messageClass(Req r) {
        User me = r.me();
        Store s = Backend.store();
        long id = r.id("lessionId");
        Order order = s.order(id);
        if (order != null) {
            if (order.StudentId != me.Id && order.TeacherId != me.Id) {
                throw Backend.notFound("lessionId");
            }
            id = order.LessonId;
        }
        // A teacher opening a student's demand sees his offer on it, else the demand offered as his.
        Demand demand = order == null && me.Role == 1 ? Store.byId(s.demands, id) : null;
        if (demand != null) {
            for (Offer o : s.offers) {
                if (o.DemandId == demand.Id && o.TeacherId == me.Id) {
                    id = o.Id;
                }
            }
        }
        ClassLesson c = Store.byId(s.classLessons, id);
        Offer offer = Store.byId(s.offers, id);
        Lesson121 l = Store.byId(s.lessons121, id);
        JsonObject out;
        User t;
        if (c != null) {
            t = s.user(c.TeacherId);
            out = obj("PublishType", 1, "Virsual", false, "Price", c.TotalPrice, "StudentNum", String.valueOf(c.StudentNum),
                    "LefNum", s.leftPlaces(c), "StartTimeStr", c.StartTime, "EndTimeStr", c.EndTime,
                    "Location", c.Location, "LessonDescript", c.LessonDescript, "SubjectName", c.SubjectName,
                    "GradeName", c.GradeName, "LessonTitle", c.LessonTitle, "PublicTimeStr", c.CreateTime,
                    "TeacherRemark", "");
            weekFlags(out, c.Schedule);
        } else if (offer != null && (offer.StudentId == me.Id || offer.TeacherId == me.Id)) {
            t = s.user(offer.TeacherId);
            Demand d = Store.byId(s.demands, offer.DemandId);
            Order taken = latestOrder(offer.StudentId, "2", offer.Id);
            out = obj("PublishType", 2, "Virsual", true, "Price", offer.Price, "StudentNum", "1",
                    "LefNum", taken != null && Store.live(taken) ? 0 : 1, "TeacherRemark", offer.Remark,
                    "PublicTimeStr", offer.CreateTime, "OrderTel", s.user(offer.StudentId).Phone);
            if (d != null) {
                JsonObject req = DemandApi.demandJson(d);
                out.add("StudentRequest", req);
                for (String k : new String[]{"SubjectName", "GradeName", "Location", "LessonDescript",
                        "StartTimeStr", "EndTimeStr"}) {
                    out.add(k, req.get(k));
                }
            } else {
                out.addProperty("SubjectName", String.join(" ", s.subjects(t)));
                out.addProperty("LessonDescript", offer.Remark);
            }
            weekFlags(out, new int[7][0][]);
        } else if (demand != null) {
            t = me;
            JsonObject req = DemandApi.demandJson(demand);
            out = obj("PublishType", 2, "Virsual", true, "Price", demand.Price > 0 ? demand.Price : s.minPrice(me),
                    "StudentNum", "1", "LefNum", 1, "TeacherRemark", "", "PublicTimeStr", demand.CreateTime,
                    "OrderTel", s.user(demand.UserId).Phone, "StudentRequest", req);
            for (String k : new String[]{"SubjectName", "GradeName", "Location", "LessonDescript",
                    "StartTimeStr", "EndTimeStr"}) {
                out.add(k, req.get(k));
            }
            weekFlags(out, new int[7][0][]);
        } else if (l != null) {
            t = s.user(l.TeacherId);
            out = obj("PublishType", 2, "Virsual", false, "Price", s.minPrice(t), "StudentNum", "1", "LefNum", 1,
                    "Location", l.ClassAddress, "LessonDescript", l.Description, "SubjectName", l.SubjectName,
                    "GradeName", l.GradeName, "LessonTitle", l.LessonTitle, "TeacherRemark", "");
            weekFlags(out, t.FreeTimes);
        } else {
            throw Backend.notFound("lessionId");
        }
        int lessonId = (int) id;
        Order mine = order != null ? order
                : latestOrder(me.Id, c != null ? "1" : "2", lessonId);
        out.addProperty("Id", lessonId);
        out.addProperty("LessionId", lessonId);
        out.addProperty("OrderStatus", mine == null ? 0 : mine.Status);
        out.addProperty("BuyOrderNo", mine == null ? "" : mine.BuyOrderNo);
        out.addProperty("RealPrice", mine == null ? 0 : mine.RealPrice);
        if (!out.has("OrderTel")) {
            out.addProperty("OrderTel", mine == null ? "" : s.user(mine.StudentId).Phone);
        }
        out.addProperty("TeacherId", t.Id);
        out.addProperty("Name", TeacherApi.displayName(t));
        out.addProperty("TearcherSex", t.Sex);
        out.addProperty("TeacherTel", t.Phone);
        out.addProperty("ImgUrl", url(t.MyPhoto));
        out.addProperty("CurrAddress", t.CurrAddress);
        out.addProperty("EducationId", t.EducationId);
        out.addProperty("RanksId", t.RanksId);
        out.addProperty("WorkYears", t.WorkYears);
        out.addProperty("GraduateSchool", t.GraduateSchool);
        out.addProperty("WorkExperience", t.IntroduceSelf);
        out.addProperty("HonestyScore", s.levelStar(t) * 20);
        double km = Store.km(me.Longitude, me.Latitude, t.Longitude, t.Latitude);
        out.addProperty("AwayBy", km < 0 ? 0 : Backend.money(km));
        out.addProperty("ConfirmIDCardStatus", t.ConfirmIDCardStatus);
        out.addProperty("ConfirmEducationStatus", t.ConfirmEducationStatus);
        out.addProperty("ConfirmDegreeStatus", t.ConfirmDegreeStatus);
        out.addProperty("ConfirmQualificationStatus", t.ConfirmQualificationStatus);
        out.addProperty("ConfirmRankStatus", t.ConfirmRankStatus);
        return ok(out);
    }

    // ---------------------------------------------------------------- lists and detail

    private static List<Order> ordersOf(int userId, boolean asTeacher, int status) {
        List<Order> l = new ArrayList<>();
        for (Order o : Backend.store().orders) {
            if ((asTeacher ? o.TeacherId : o.StudentId) == userId && (status == 0 || o.Status == status)) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparingInt((Order o) -> o.Id).reversed());
        return l;
    }

    private static Object pagingList(Req r) {
        User me = r.me();
        JsonObject q = r.data();
        int student = Backend.jint(q, "StudentId", me.Id);
        if (student != me.Id) {
            throw Backend.notFound("StudentId");
        }
        List<Order> l = ordersOf(me.Id, false, Backend.jint(q, "OrderStatus", 0));
        return ok(rows(Backend.page(l, Backend.jint(q, "PageNo", 1), 1, Backend.jint(q, "PageSize", 15))));
    }

    /** teacherId: the teacher's orders, enveloped, pageIndex from 0. orderId: the student's, a bare array, pageIndex from 1. */
    private static Object clientList(Req r) {
        User me = r.me();
        String teacherId = r.s("teacherId");
        if (teacherId != null) {
            if (!teacherId.equals(String.valueOf(me.Id))) {
                throw Backend.notFound("teacherId");
            }
            return ok(rows(Backend.page(ordersOf(me.Id, true, 0), r.i("pageIndex", 0), 0, r.i("pageSize", 15))));
        }
        String studentId = r.need("orderId");
        if (!studentId.equals(String.valueOf(me.Id))) {
            throw Backend.notFound("orderId");
        }
        return Backend.arr(rows(Backend.page(ordersOf(me.Id, false, 0), r.i("pageIndex", 1), 1, r.i("pageSize", 0))));
    }

    /** The caller's order (as student or teacher) named by the param. */
    static Order mine(Req r, long id) {
        Order o = Backend.store().order(id);
        if (o == null || (o.StudentId != r.me().Id && o.TeacherId != r.me().Id)) {
            throw Backend.notFound("order");
        }
        return o;
    }

    private static Object searchOrder(Req r) {
        return ok(orderJson(mine(r, r.id("OrderId"))));
    }

    // ---------------------------------------------------------------- the order's way

    private static Object teacherDecides(Req r, boolean accept) {
        Store s = Backend.store();
        Order o = mine(r, r.id("buyId"));
        if (o.TeacherId != r.me().Id) {
            throw Backend.refused("只有授课老师可以处理该订单");
        }
        if (o.Status != Store.PAID) {
            throw Backend.refused("订单状态为" + Store.statusName(o.Status) + "，不能" + (accept ? "接受" : "拒绝"));
        }
        if (accept) {
            o.Status = Store.ACCEPTED;
            s.message(o.StudentId, "4", "老师已接受您的订单" + o.BuyOrderNo + "，请按时上课", o.Id, o.LessonId, o.TeacherId);
        } else {
            o.Status = Store.REFUSED;
            User st = s.user(o.StudentId);
            double back = Backend.money(o.BalanceAmount + o.AccountAmount);
            if (back > 0) {
                s.log(st, back, "退款", o.Id, o.BuyOrderNo);
            }
            Store.Coupon coupon = Store.byId(s.coupons, o.CouponId);
            if (coupon != null) {
                coupon.Used = false;
                coupon.UsedOrderId = 0;
            }
            s.message(o.StudentId, "3", "老师已拒绝订单" + o.BuyOrderNo + "，" + back + "元已退回钱包", o.Id, o.LessonId,
                    o.TeacherId);
        }
        return ok(orderJson(o), accept ? "已接受" : "已拒绝");
    }

    private static Object beginClass(Req r) {
        Store s = Backend.store();
        Order o = mine(r, r.id("buyId"));
        if (o.StudentId != r.me().Id) {
            throw Backend.refused("只有下单学生可以确认开课");
        }
        if (o.Status != Store.ACCEPTED) {
            throw Backend.refused("订单状态为" + Store.statusName(o.Status) + "，不能确认开课");
        }
        o.Status = Store.BEGUN;
        User t = s.user(o.TeacherId);
        s.log(t, o.teacherIncome(), "课酬", o.Id, o.BuyOrderNo);
        s.message(t.Id, "3", "学生已确认开课，课酬" + o.teacherIncome() + "元已到账（订单" + o.BuyOrderNo + "）", o.Id,
                o.LessonId, o.StudentId);
        return ok(orderJson(o), "已确认开课");
    }

    private static Object cancel(Req r) {
        Store s = Backend.store();
        Order o = mine(r, r.dataId());
        if (o.StudentId != r.me().Id) {
            throw Backend.refused("只有下单学生可以取消订单");
        }
        if (o.Status != Store.UNPAID) {
            throw Backend.refused("订单状态为" + Store.statusName(o.Status) + "，不能取消");
        }
        o.Status = Store.CANCELLED;
        s.message(o.TeacherId, "4", "学生已取消订单" + o.BuyOrderNo, o.Id, o.LessonId, o.StudentId);
        return ok(orderJson(o), "订单已取消");
    }
}
