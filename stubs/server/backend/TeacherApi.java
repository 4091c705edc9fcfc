// Part of the backend stand-in (stubs/server): stands in for the server's teacher endpoints:
// teacher search and detail, favourites, class and one-to-one lessons, free time slots and
// the teacher's photo album.
package backend;

import backend.Backend.Fail;
import backend.Backend.FilePart;
import backend.Backend.Req;
import backend.Store.ClassLesson;
import backend.Store.Lesson121;
import backend.Store.Photo;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.Backend.jnum;
import static backend.Backend.jstr;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.url;

final class TeacherApi {

    static final int ALBUM_MAX = 6;
    private static final List<String> GRADES = Arrays.asList("小一", "小二", "小三", "小四", "小五", "小六",
            "初一", "初二", "初三", "高一", "高二", "高三");
    private static final List<String> GRADES_LONG = Arrays.asList("一年级", "二年级", "三年级", "四年级", "五年级", "六年级");
    private static final List<String> SUBJECTS = Arrays.asList("语文", "数学", "英语", "物理", "化学");

    private TeacherApi() {
    }

    static void register() {
        Backend.route(false, TeacherApi::queryList, "/api/NewClassManager/PostStudentQueryTeacherList");
        Backend.route(false, TeacherApi::detail, "/api/NewClassManager/PostGetTeacherDetail");
        Backend.route(true, TeacherApi::addFavourite, "/api/NewClassManager/PostNewMyFavorited");
        Backend.route(true, TeacherApi::deleteFavourite, "/api/NewClassManager/PostDeleteMyFavorited");
        Backend.route(true, TeacherApi::favourites, "/api/NewClassManager/PostQueryMyFavorited");
        Backend.route(true, TeacherApi::classLesson, "/api/NewClassManager/PostQueryTeacherClassLesson");
        Backend.route(true, TeacherApi::lesson121, "/api/NewClassManager/PostQueryTeacher121Lesson");
        Backend.route(true, TeacherApi::saveLesson121, "/api/NewClassManager/PostTeacher121Lesson");
        Backend.route(true, TeacherApi::lesson121List, "/api/NewClassManager/PostQueryTeacher121LessonList");
        Backend.route(true, TeacherApi::deleteLesson121, "/api/NewClassManager/PostDeleteTeacher121Lesson");
        Backend.route(true, TeacherApi::usableTime, "/api/NewClassManager/PostGetUsableTime");
        Backend.route(true, TeacherApi::teacherUsableTimeList, "/api/NewClassManager/PostTeacherUsableTimeList");
        Backend.route(true, TeacherApi::album, "/api/NewClassManager/PostGetTeacherAlbum");
        Backend.route(false, TeacherApi::addPhotos, "/api/FileUpload/PostPhotoAlbum");
        Backend.route(true, TeacherApi::deletePhoto, "/api/Setting/PostDeletePhoto");
    }

    // ---------------------------------------------------------------- shared views

    static String last(String grade) {
        int i = grade.lastIndexOf("->");
        return i < 0 ? grade : grade.substring(i + 2);
    }

    static int gradeId(String grade) {
        String g = last(grade);
        int i = GRADES.indexOf(g);
        return i >= 0 ? i + 1 : GRADES_LONG.indexOf(g) + 1;
    }

    static int subjectId(String subject) {
        return SUBJECTS.indexOf(subject) + 1;
    }

    /** Whether a lesson grade ("初中->初二" or "初二") fits a wanted grade ("初中->初二", "初中->初中全部", "初二"). */
    static boolean gradeFits(String lessonGrade, String wanted) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        String w = last(wanted);
        if (w.endsWith("全部")) {
            String stage = wanted.contains("->") ? wanted.substring(0, wanted.indexOf("->")) : w.replace("全部", "");
            return lessonGrade.startsWith(stage);
        }
        return last(lessonGrade).equals(w);
    }

    static List<String> confirmedList(User t) {
        List<String> l = new ArrayList<>();
        if (t.ConfirmIDCardStatus == 2) {
            l.add("实名认证");
        }
        if (t.ConfirmEducationStatus == 2) {
            l.add("学历认证");
        }
        if (t.ConfirmDegreeStatus == 2) {
            l.add("学位认证");
        }
        if (t.ConfirmQualificationStatus == 2) {
            l.add("教师资格认证");
        }
        if (t.ConfirmRankStatus == 2) {
            l.add("职称认证");
        }
        if (t.ConfirmVideoStatus == 2) {
            l.add("视频认证");
        }
        return l;
    }

    static String displayName(User t) {
        return t.HideName && !t.Name.isEmpty() ? t.Name.substring(0, 1) + "老师" : t.Name;
    }

    /** Distance text in km with one decimal, "" when a position is unknown. */
    static String distance(User t, double lng, double lat) {
        double km = Store.km(lng, lat, t.Longitude, t.Latitude);
        return km < 0 ? "" : String.format(Locale.ROOT, "%.1f", km);
    }

    /** A row of the teacher lists (TeacherInfo_ListItemBean). */
    static JsonObject listItem(User t, double lng, double lat) {
        Store s = Backend.store();
        List<String> confirmed = confirmedList(t);
        return obj("TeacherId", String.valueOf(t.Id), "TeacherName", displayName(t), "HeadImage", url(t.MyPhoto),
                "HaveTeach", String.valueOf(s.taughtNum(t)), "SubjuctList", s.subjects(t),
                "MinPrice", String.format(Locale.ROOT, "%.2f", s.minPrice(t)), "Signature", t.Signature,
                "Distance", distance(t, lng, lat), "WorkYear", String.valueOf(t.WorkYears), "TeacherSex", t.Sex,
                "LastModifyTime", t.CreateTime, "HasConfirmNum", confirmed.size(), "ConfirmedList", confirmed,
                "LevelStar", s.levelStar(t));
    }

    /** Sorted by distance (unknown last), then by id. */
    static List<User> byDistance(List<User> l, double lng, double lat) {
        l.sort(Comparator.comparingDouble((User t) -> {
            double km = Store.km(lng, lat, t.Longitude, t.Latitude);
            return km < 0 ? Double.MAX_VALUE : km;
        }).thenComparingInt(t -> t.Id));
        return l;
    }

    static JsonArray week(int[][][] bands) {
        JsonArray days = new JsonArray();
        for (int d = 0; d < 7; d++) {
            List<JsonObject> secs = new ArrayList<>();
            for (int[] b : bands[d]) {
                secs.add(obj("Id", (d + 1) * 10 + Store.band(b[0], b[1]), "StartTime", b[0], "EndTime", b[1],
                        "HasUsed", 0));
            }
            days.add(obj("WeekDay", d + 1, "TimeSecList", secs));
        }
        return days;
    }

    static double hoursPerWeek(int[][][] bands) {
        double h = 0;
        for (int[][] day : bands) {
            for (int[] b : day) {
                h += b[1] - b[0];
            }
        }
        return h;
    }

    /** A class lesson (Table). */
    static JsonObject table(ClassLesson c) {
        return obj("Id", c.Id, "TeacherId", c.TeacherId, "LessonTitle", c.LessonTitle, "GradeName", c.GradeName,
                "GradeId", gradeId(c.GradeName), "SubjectName", c.SubjectName, "SubjectId", subjectId(c.SubjectName),
                "StudentNum", c.StudentNum, "LeftPlaces", Backend.store().leftPlaces(c), "TotalPrice", c.TotalPrice,
                "Location", c.Location, "LessonDescript", c.LessonDescript, "StartTimeStr", c.StartTime,
                "EndTimeStr", c.EndTime, "LessonHoursOfAWeek", hoursPerWeek(c.Schedule),
                "TotalLessonHours", c.TotalLessonHours, "DayTimeSecList", week(c.Schedule), "CreateTime", c.CreateTime);
    }

    /** A one-to-one lesson (Model1v1ClassSettingBean). */
    static JsonObject lessonJson(Lesson121 l) {
        return obj("Id", l.Id, "TeacherId", l.TeacherId, "LessonTitle", l.LessonTitle, "GradeName", l.GradeName,
                "GradeId", gradeId(l.GradeName), "SubjectName", l.SubjectName, "SubjectId", subjectId(l.SubjectName),
                "Description", l.Description, "ClassAddress", l.ClassAddress,
                "PriceOfTeacherDropIn", l.PriceOfTeacherDropIn, "PriceOfStudentDropIn", l.PriceOfStudentDropIn,
                "PriceOfNegotiate", l.PriceOfNegotiate);
    }

    static List<JsonObject> photoList(int userId) {
        List<JsonObject> l = new ArrayList<>();
        for (Photo p : Backend.store().photos) {
            if (p.UserId == userId) {
                l.add(obj("Id", p.Id, "MediaUrl", url(p.Url)));
            }
        }
        return l;
    }

    private static User teacherOrFail(long id) {
        User t = Backend.store().teacher(id);
        if (t == null) {
            throw Backend.notFound("TeacherId");
        }
        return t;
    }

    // ---------------------------------------------------------------- search

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    private static double number(JsonObject c, String name) {
        String v = jstr(c, name, "");
        return v.isEmpty() ? -1 : jnum(c, name, -1);
    }

    private static Object queryList(Req r) {
        JsonObject c = r.data();
        Store s = Backend.store();
        double lng = jnum(c, "StudentLongitude", 0);
        double lat = jnum(c, "StudentLatitude", 0);
        if (lng == 0 && lat == 0 && r.user != null) {
            lng = r.user.Longitude;
            lat = r.user.Latitude;
        }
        String quick = jstr(c, "QuickFind", "");
        String grade = jstr(c, "Grade", "");
        String subject = jstr(c, "Subject", "");
        String sex = jstr(c, "Sex", "");
        String rank = jstr(c, "Rank", "");
        String area = jstr(c, "areaname", "");
        double workYears = number(c, "WorkYears");
        double low = number(c, "PriceRange_Low");
        double high = number(c, "PriceRange_High");
        double maxKm = number(c, "Distance");
        List<User> found = new ArrayList<>();
        for (User t : s.users) {
            if (t.Role != 1 || !Store.inCity(t, jstr(c, "CityCode", ""), jstr(c, "CityName", ""))) {
                continue;
            }
            if (!quick.isEmpty() && !contains(t.Name, quick) && !contains(t.Signature, quick)
                    && !contains(String.join(" ", s.subjects(t)), quick)) {
                continue;
            }
            if (!subject.isEmpty() && !s.subjects(t).contains(subject)) {
                continue;
            }
            if (!grade.isEmpty() && s.grades(t).stream().noneMatch(g -> gradeFits(g, grade))) {
                continue;
            }
            if (!sex.isEmpty() && !sex.equals(t.Sex)) {
                continue;
            }
            if (!rank.isEmpty() && !rank.equals(String.valueOf(t.RanksId))) {
                continue;
            }
            if (!area.isEmpty() && !area.equals(t.CurrAreaName)) {
                continue;
            }
            if (workYears >= 0 && t.WorkYears < workYears) {
                continue;
            }
            double price = s.minPrice(t);
            if ((low >= 0 && price < low) || (high >= 0 && price > high)) {
                continue;
            }
            if (maxKm >= 0) {
                double km = Store.km(lng, lat, t.Longitude, t.Latitude);
                if (km < 0 || km > maxKm) {
                    continue;
                }
            }
            found.add(t);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (User t : Backend.page(byDistance(found, lng, lat), Backend.jint(c, "PageNo", 0), 0,
                Backend.jint(c, "PageSize", 15))) {
            rows.add(listItem(t, lng, lat));
        }
        return ok(rows);
    }

    private static Object detail(Req r) {
        User t = teacherOrFail(r.dataId());
        Store s = Backend.store();
        List<JsonObject> classes = new ArrayList<>();
        for (ClassLesson c : s.classLessonsOf(t.Id)) {
            classes.add(table(c));
        }
        List<JsonObject> ones = new ArrayList<>();
        for (Lesson121 l : s.lessons121Of(t.Id)) {
            ones.add(lessonJson(l));
        }
        boolean fav = r.user != null && r.user.Favorites.contains(t.Id);
        return ok(obj("TeacherId", t.Id, "Name", displayName(t), "Sex", t.Sex, "HasFovirated", fav,
                "MyPhoto", url(t.MyPhoto), "Signature", t.Signature, "LevelStar", s.levelStar(t),
                "EvaluationNum", s.evaluationsOf(t.Id).size(), "EducationId", t.EducationId,
                "GraduateSchool", t.GraduateSchool, "RanksId", t.RanksId, "WorkYears", t.WorkYears,
                "ClassAddress", t.ClassAddress, "LabelList", t.LabelList, "IntroduceSelf", t.IntroduceSelf,
                "TaughtNum", s.taughtNum(t), "ConfirmIDCardStatus", t.ConfirmIDCardStatus,
                "ConfirmEducationStatus", t.ConfirmEducationStatus, "ConfirmDegreeStatus", t.ConfirmDegreeStatus,
                "ConfirmRankStatus", t.ConfirmRankStatus, "ConfirmVideoStatus", t.ConfirmVideoStatus,
                "ConfirmQualificationStatus", t.ConfirmQualificationStatus, "PhotoUrlList", photoList(t.Id),
                "ClassLessonList", classes, "OneToOneLessonList", ones));
    }

    // ---------------------------------------------------------------- favourites

    private static Object addFavourite(Req r) {
        User t = teacherOrFail(r.dataId());
        User me = r.me();
        if (!me.Favorites.contains(t.Id)) {
            me.Favorites.add(t.Id);
        }
        return ok(obj("TeacherId", t.Id, "HasFovirated", true), "收藏成功");
    }

    private static Object deleteFavourite(Req r) {
        long id = r.dataId();
        if (!r.me().Favorites.remove(Integer.valueOf((int) id))) {
            throw Backend.notFound("Data");
        }
        return ok(obj("TeacherId", id, "HasFovirated", false), "已取消收藏");
    }

    private static Object favourites(Req r) {
        User me = r.me();
        Store s = Backend.store();
        List<JsonObject> rows = new ArrayList<>();
        for (int id : me.Favorites) {
            User t = s.teacher(id);
            if (t != null) {
                rows.add(listItem(t, me.Longitude, me.Latitude));
            }
        }
        return ok(rows);
    }

    // ---------------------------------------------------------------- lessons

    private static Object classLesson(Req r) {
        ClassLesson c = Store.byId(Backend.store().classLessons, r.dataId());
        if (c == null) {
            throw Backend.notFound("Data");
        }
        return ok(table(c));
    }

    private static Object lesson121(Req r) {
        Lesson121 l = Store.byId(Backend.store().lessons121, r.dataId());
        if (l == null) {
            throw Backend.notFound("Data");
        }
        return ok(lessonJson(l));
    }

    /** Creates (Id -1 or 0) or edits (own Id) a one-to-one lesson. */
    private static Object saveLesson121(Req r) {
        User me = r.me();
        if (me.Role != 1) {
            throw Backend.refused("只有老师可以发布课程");
        }
        JsonObject d = r.data();
        Store s = Backend.store();
        long id = Backend.jlong(d, "Id", -1);
        Lesson121 l;
        if (id <= 0) {
            l = new Lesson121();
            l.TeacherId = me.Id;
        } else {
            l = Store.byId(s.lessons121, id);
            if (l == null || l.TeacherId != me.Id) {
                throw Backend.notFound("Id");
            }
        }
        String title = jstr(d, "LessonTitle", "");
        String grade = jstr(d, "GradeName", "");
        String subject = jstr(d, "SubjectName", "");
        if (title.isEmpty()) {
            throw Backend.missing("LessonTitle");
        }
        if (grade.isEmpty()) {
            throw Backend.missing("GradeName");
        }
        if (subject.isEmpty()) {
            throw Backend.missing("SubjectName");
        }
        double teacherDropIn = jnum(d, "PriceOfTeacherDropIn", 0);
        double studentDropIn = jnum(d, "PriceOfStudentDropIn", 0);
        double negotiated = jnum(d, "PriceOfNegotiate", 0);
        if (teacherDropIn < 0 || studentDropIn < 0 || negotiated < 0 || teacherDropIn + studentDropIn + negotiated == 0) {
            throw new Fail("1004", "请至少设置一种授课方式的价格");
        }
        l.LessonTitle = title;
        l.GradeName = grade;
        l.SubjectName = subject;
        l.Description = jstr(d, "Description", "");
        l.ClassAddress = jstr(d, "ClassAddress", "");
        l.PriceOfTeacherDropIn = teacherDropIn;
        l.PriceOfStudentDropIn = studentDropIn;
        l.PriceOfNegotiate = negotiated;
        if (id <= 0) {
            l.Id = s.newId();
            s.lessons121.add(l);
        }
        return ok(lessonJson(l), "保存成功");
    }

    private static Object lesson121List(Req r) {
        String asked = r.s("Data", "");
        long teacherId = asked.isEmpty() ? r.me().Id : r.dataId();
        List<JsonObject> rows = new ArrayList<>();
        for (Lesson121 l : Backend.store().lessons121Of((int) teacherId)) {
            rows.add(lessonJson(l));
        }
        return ok(rows);
    }

    private static Object deleteLesson121(Req r) {
        Store s = Backend.store();
        Lesson121 l = Store.byId(s.lessons121, r.dataId());
        if (l == null || l.TeacherId != r.me().Id) {
            throw Backend.notFound("Data");
        }
        s.lessons121.remove(l);
        return ok(obj("Id", l.Id), "删除成功");
    }

    // ---------------------------------------------------------------- free time

    /** 7 days (Monday first) from monday, slots from the teacher's weekly free time. */
    private static JsonArray slotWeek(User t, LocalDate monday) {
        Store s = Backend.store();
        JsonArray days = new JsonArray();
        for (int d = 0; d < 7; d++) {
            LocalDate date = monday.plusDays(d);
            List<JsonObject> secs = new ArrayList<>();
            for (int[] b : t.FreeTimes[d]) {
                long id = Store.slotId(t.Id, date, Store.band(b[0], b[1]));
                Store.Slot slot = s.slot(id);
                boolean used = s.slotTaken(id) || Store.slotPast(slot);
                secs.add(obj("Id", id, "StartTime", b[0], "EndTime", b[1], "HasUsed", used ? 1 : 0,
                        "Date", date.toString()));
            }
            days.add(obj("WeekDay", d + 1, "Date", date.toString(), "TimeSecList", secs));
        }
        return days;
    }

    private static Object usableTime(Req r) {
        JsonObject d = r.data();
        User t = teacherOrFail(Backend.jlong(d, "TeacherId", 0));
        String day = jstr(d, "CurrDay", "");
        LocalDate date;
        try {
            date = day.isEmpty() ? LocalDate.now() : LocalDate.parse(day);
        } catch (RuntimeException e) {
            throw Backend.badFormat("CurrDay");
        }
        LocalDate monday = date.with(DayOfWeek.MONDAY);
        return ok(obj("CurrWeek", slotWeek(t, monday), "NextWeek", slotWeek(t, monday.plusWeeks(1))));
    }

    /** The teacher's weekly free time: 7 DayTimeSec, Monday first. */
    static JsonArray usableTimeList(User t) {
        return week(t.FreeTimes);
    }

    private static Object teacherUsableTimeList(Req r) {
        String asked = r.s("Data", "");
        User t = asked.isEmpty() ? r.me() : teacherOrFail(r.dataId());
        if (t.Role != 1) {
            throw Backend.notFound("TeacherId");
        }
        return ok(usableTimeList(t));
    }

    // ---------------------------------------------------------------- album

    private static Object album(Req r) {
        String asked = r.s("Data", "");
        long id = asked.isEmpty() ? r.me().Id : r.dataId();
        return ok(photoList((int) id));
    }

    /** Multipart: UserId (+ token) and one or more file parts; at most 6 photos in all. */
    private static Object addPhotos(Req r) {
        User u = AccountApi.uploader(r);
        Store s = Backend.store();
        if (u.Role != 1) {
            throw new Fail("1002", "只有老师有相册", 400);
        }
        List<FilePart> files = new ArrayList<>();
        for (FilePart f : r.files) {
            if (f.bytes.length > 0) {
                files.add(f);
            }
        }
        if (files.isEmpty()) {
            throw new Fail("1003", "缺少必要参数(file)", 400);
        }
        if (photoList(u.Id).size() + files.size() > ALBUM_MAX) {
            throw new Fail("1002", "相册最多" + ALBUM_MAX + "张照片", 400);
        }
        for (FilePart f : files) {
            Photo p = new Photo();
            p.Id = s.newId();
            p.UserId = u.Id;
            p.Url = AccountApi.keep(f, u);
            s.photos.add(p);
        }
        return ok(photoList(u.Id), "上传成功");
    }

    private static Object deletePhoto(Req r) {
        Store s = Backend.store();
        Photo p = Store.byId(s.photos, r.dataId());
        if (p == null || p.UserId != r.me().Id) {
            throw Backend.notFound("Data");
        }
        s.photos.remove(p);
        return ok(photoList(p.UserId), "删除成功");
    }
}
