// Part of the backend stand-in (stubs/server): stands in for the server's student-demand
// endpoints: a student publishes, edits, lists and removes demands; teachers browse and search
// them; teachers matching a demand are listed.
package backend;

import backend.Backend.Req;
import backend.Store.Demand;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.url;

final class DemandApi {

    private DemandApi() {
    }

    static void register() {
        Backend.route(true, DemandApi::postNew, "/api/ClientPublish/PostNew");
        Backend.route(true, DemandApi::myList, "/api/ClientPublish/PostGetLists");
        Backend.route(true, DemandApi::remove, "/api/ClientPublish/RemoveData");
        Backend.route(true, DemandApi::queryEdit, "/api/ClientPublish/QueryEditById");
        Backend.route(false, DemandApi::latest, "/api/Register/GetStudentRequestList");
        Backend.route(false, DemandApi::search, "/api/StudentMessag/SearchClass2");
        Backend.route(true, DemandApi::one, "/api/StudentMessag/PostGetReuestClass");
        Backend.route(false, DemandApi::teachersFor, "/api/ClassMessage/SearchClass");
    }

    /** A demand with the student's profile: the keys of StudentRequestItemVo, MyPublishStuItemVo and StudentRequestSearchItemBean. */
    static JsonObject demandJson(Demand d) {
        User u = Backend.store().user(d.UserId);
        String photo = u == null ? "" : url(u.MyPhoto);
        return obj("Id", d.Id, "LessionId", String.valueOf(d.Id), "UserId", String.valueOf(d.UserId),
                "HeadImgUrl", photo, "ImgUrl", photo, "Name", u == null ? "" : u.Name,
                "Signature", u == null ? "" : u.Signature, "Sex", u == null ? "" : u.Sex,
                "SchoolName", u == null ? "" : u.SchoolName, "GradeName", d.GradeName, "SubjectName", d.SubjectName,
                "StartTime", d.StartTime, "EndTime", d.EndTime, "StartTimeStr", d.StartTime, "EndTimeStr", d.EndTime,
                "TeacherSex", d.TeacherSex, "PositionMode", d.PositionMode, "Location", d.Location,
                "CurrAddress", d.Location, "LocationCity", d.LocationCity, "Price", d.Price, "MinPrice", d.MinPrice,
                "LessonDescript", d.LessonDescript, "Status", d.Status, "CreatTimeStr", d.CreateTime);
    }

    private static Demand own(Req r, long id) {
        Demand d = Store.byId(Backend.store().demands, id);
        if (d == null || d.UserId != r.me().Id) {
            throw Backend.notFound("Id");
        }
        return d;
    }

    private static String date(Req r, String name, String old) {
        String v = r.s(name, old);
        if (!v.isEmpty()) {
            try {
                LocalDate.parse(v);
            } catch (RuntimeException e) {
                throw Backend.badFormat(name);
            }
        }
        return v;
    }

    /** A coordinate; the post screen sends "null" when it has no picked location: then def. */
    private static double coord(Req r, String name, double def) {
        try {
            return r.d(name, def);
        } catch (Backend.Fail e) {
            return def;
        }
    }

    /** Creates a demand, or edits the caller's demand named by id. */
    private static Object postNew(Req r) {
        User me = r.me();
        Store s = Backend.store();
        String id = r.s("id", "");
        Demand d = id.isEmpty() ? new Demand() : own(r, r.id("id"));
        d.GradeName = r.s("GradeName", d.GradeName);
        d.SubjectName = r.s("SubjectName", d.SubjectName);
        if (d.GradeName.isEmpty()) {
            throw Backend.missing("GradeName");
        }
        if (d.SubjectName.isEmpty()) {
            throw Backend.missing("SubjectName");
        }
        d.PositionMode = r.i("PositionMode", d.PositionMode);
        if (d.PositionMode < 0 || d.PositionMode > 2) {
            throw Backend.badFormat("PositionMode");
        }
        d.TeacherSex = r.s("TeacherSex", d.TeacherSex);
        if (!d.TeacherSex.isEmpty() && !d.TeacherSex.equals("男") && !d.TeacherSex.equals("女")) {
            d.TeacherSex = "";
        }
        d.Location = r.s("Location", d.Location);
        d.LessonDescript = r.s("LessonDescript", d.LessonDescript);
        d.StartTime = date(r, "StartTime", d.StartTime);
        d.EndTime = date(r, "EndTime", d.EndTime);
        if (!d.StartTime.isEmpty() && !d.EndTime.isEmpty() && d.EndTime.compareTo(d.StartTime) < 0) {
            throw new Backend.Fail("1004", "结束时间不能早于开始时间");
        }
        d.Status = r.i("Status", d.Status);
        d.MinPrice = r.d("MinPrice", d.MinPrice);
        d.Price = r.d("Price", d.Price);
        if (d.MinPrice < 0 || d.Price < 0 || (d.Price > 0 && d.MinPrice > d.Price)) {
            throw new Backend.Fail("1004", "价格区间有误");
        }
        d.LocationCity = r.s("LocationCity", d.LocationCity.isEmpty() ? me.CurrCityName : d.LocationCity);
        d.CityId = r.s("CityId", d.CityId.isEmpty() ? Store.cityCode(d.LocationCity) : d.CityId);
        d.Longitude = coord(r, "longitude", d.Longitude == 0 ? me.Longitude : d.Longitude);
        d.Latitude = coord(r, "latitude", d.Latitude == 0 ? me.Latitude : d.Latitude);
        if (id.isEmpty()) {
            d.Id = s.newId();
            d.UserId = me.Id;
            d.CreateTime = Backend.now();
            s.demands.add(d);
        }
        return ok(demandJson(d), id.isEmpty() ? "发布成功" : "修改成功");
    }

    private static List<Demand> newestFirst(List<Demand> l) {
        l.sort(Comparator.comparingInt((Demand d) -> d.Id).reversed());
        return l;
    }

    private static List<JsonObject> rows(List<Demand> l) {
        List<JsonObject> rows = new ArrayList<>();
        for (Demand d : l) {
            rows.add(demandJson(d));
        }
        return rows;
    }

    private static Object myList(Req r) {
        List<Demand> mine = new ArrayList<>();
        for (Demand d : Backend.store().demands) {
            if (d.UserId == r.me().Id) {
                mine.add(d);
            }
        }
        return ok(rows(Backend.page(newestFirst(mine), r.i("pageIndex", 1), 1, r.i("pageSize", 0))));
    }

    private static Object remove(Req r) {
        Demand d = own(r, r.id("Id"));
        Backend.store().demands.remove(d);
        return ok(obj("Id", d.Id), "删除成功");
    }

    private static Object queryEdit(Req r) {
        JsonObject d = demandJson(own(r, r.id("Id")));
        JsonObject out = ok(d);
        out.add("Publish", d);
        return out;
    }

    private static boolean inCity(Demand d, String city) {
        if (city == null || city.isEmpty()) {
            return true;
        }
        String place = d.LocationCity.isEmpty() ? Backend.store().user(d.UserId).CurrCityName : d.LocationCity;
        return Store.sameCity(place, city) || city.equals(d.CityId) || city.equals(Store.cityCode(place));
    }

    private static Object latest(Req r) {
        List<Demand> l = new ArrayList<>();
        for (Demand d : Backend.store().demands) {
            if (inCity(d, r.s("city"))) {
                l.add(d);
            }
        }
        return ok(rows(Backend.page(newestFirst(l), 1, 1, r.i("returnRecordCount", 15))));
    }

    private static Object search(Req r) {
        String word = r.s("SearchDataStr", "").toLowerCase(Locale.ROOT);
        List<Demand> l = new ArrayList<>();
        for (Demand d : Backend.store().demands) {
            String text = (d.GradeName + " " + d.SubjectName + " " + d.LessonDescript + " " + d.Location)
                    .toLowerCase(Locale.ROOT);
            if (inCity(d, r.s("city")) && (word.isEmpty() || text.contains(word))) {
                l.add(d);
            }
        }
        return ok(rows(Backend.page(newestFirst(l), r.i("pageno", 1), 1, r.i("pagesize", 15))));
    }

    private static Object one(Req r) {
        String id = r.s("ReuquestId", r.s("requestid", ""));
        if (id.isEmpty()) {
            throw Backend.missing("ReuquestId");
        }
        Demand d;
        try {
            d = Store.byId(Backend.store().demands, Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw Backend.badFormat("ReuquestId");
        }
        if (d == null) {
            throw Backend.notFound("ReuquestId");
        }
        return ok(demandJson(d));
    }

    /** Teachers fitting a demand (UserId = the demand id): its city, subject, grade and teacher sex. */
    private static Object teachersFor(Req r) {
        Store s = Backend.store();
        Demand d = Store.byId(s.demands, r.id("UserId"));
        if (d == null) {
            throw Backend.notFound("UserId");
        }
        String city = r.s("city", "");
        List<User> found = new ArrayList<>();
        for (User t : s.users) {
            if (t.Role == 1 && (city.isEmpty() ? inCity(d, t.CurrCityName)
                    : city.equals(Store.cityCode(t.CurrCityName)) || Store.sameCity(t.CurrCityName, city))
                    && s.subjects(t).contains(d.SubjectName)
                    && s.grades(t).stream().anyMatch(g -> TeacherApi.gradeFits(g, d.GradeName))
                    && (d.TeacherSex.isEmpty() || d.TeacherSex.equals(t.Sex))) {
                found.add(t);
            }
        }
        double lng = d.Longitude != 0 ? d.Longitude : r.d("longitude", 0);
        double lat = d.Latitude != 0 ? d.Latitude : r.d("latitude", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (User t : Backend.page(TeacherApi.byDistance(found, lng, lat), r.i("pageno", 1), 1, r.i("pagesize", 15))) {
            rows.add(TeacherApi.listItem(t, lng, lat));
        }
        return ok(rows);
    }
}
