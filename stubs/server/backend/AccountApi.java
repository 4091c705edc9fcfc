// Part of the backend stand-in (stubs/server): stands in for the server's account endpoints:
// login/logout, registration and password recovery by SMS code, profiles, address, file
// upload, feedback and the app-update record.
package backend;

import backend.Backend.Fail;
import backend.Backend.FilePart;
import backend.Backend.Req;
import backend.Store.CheckCode;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.url;

final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    private AccountApi() {
    }

    static void register() {
        Backend.route(false, AccountApi::login, "/api/Register/PostLogin");
        Backend.route(true, AccountApi::logout, "/api/Register/PostLogout");
        Backend.route(false, r -> sendCode(r, "register"), "/api/Register/GetCheckCode");
        Backend.route(false, r -> sendCode(r, "backpwd"), "/api/Register/GetCheckCodeForGetBackPwd");
        Backend.route(false, AccountApi::registerUser, "/api/Register/PostRegister");
        Backend.route(false, AccountApi::backPwd, "/api/Register/PostGetBackPwd");
        Backend.route(true, AccountApi::studentInfo, "/api/Setting/GetStudentInfo");
        Backend.route(true, AccountApi::teacherInfo, "/api/Setting/PostGetTeacherInfo");
        Backend.route(true, AccountApi::postKey, "/api/Setting/PostKey");
        Backend.route(true, AccountApi::postStringListKey, "/api/Setting/PostStringListKey");
        Backend.route(true, AccountApi::postAddress, "/api/Setting/PostAddress");
        Backend.route(false, AccountApi::postFile, "/api/fileUpload/PostFile");
        Backend.route(true, AccountApi::suggest, "/api/Client/PostSuggest");
        Backend.route(false, AccountApi::updateInfo, "/api/SystemFunc/GetASUpdateInfo");
    }

    // ---------------------------------------------------------------- session

    private static Object login(Req r) {
        String phone = r.need("telno").replace(" ", "");
        String password = r.need("password");
        User u = Backend.store().userByPhone(phone);
        if (u == null || !u.Password.equals(password)) {
            throw new Fail("1002", "用户名或密码错误");
        }
        int role = r.i("CurrRole", u.Role);
        if (role != u.Role) {
            throw new Fail("1011", u.Role == 1 ? "该账号是老师账号，请用老师端登录" : "该账号是学生账号，请用学生端登录");
        }
        String token = Backend.store().issueToken(u);
        JsonObject userInfo = obj("UserId", u.Id, "Name", u.Name, "Sex", u.Sex, "MyPhoto", url(u.MyPhoto),
                "Phone", u.Phone, "IsIntegrated", u.isIntegrated());
        JsonObject data = obj("UserId", String.valueOf(u.Id), "Token", token, "CurrRole", u.Role, "UserInfo", userInfo);
        JsonObject out = obj("result_code", "1", "msg", "登录成功");
        for (String k : data.keySet()) {
            out.add(k, data.get(k));
        }
        out.add("Data", data);
        return out;
    }

    private static Object logout(Req r) {
        Backend.store().tokens.remove(r.s("token"));
        return ok(null, "已退出登录");
    }

    // ---------------------------------------------------------------- registration by SMS code

    private static String phone(Req r) {
        String phone = r.need("telno").replace(" ", "");
        if (!phone.matches("1\\d{10}")) {
            throw Backend.badFormat("telno");
        }
        return phone;
    }

    private static Object sendCode(Req r, String purpose) {
        String phone = phone(r);
        Store s = Backend.store();
        boolean known = s.userByPhone(phone) != null;
        if (purpose.equals("register") && known) {
            throw Backend.refused("该手机号已注册");
        }
        if (purpose.equals("backpwd") && !known) {
            throw new Fail("9005", "账号信息不存在");
        }
        s.checkCodes.removeIf(c -> c.Phone.equals(phone) && c.Purpose.equals(purpose));
        CheckCode c = new CheckCode();
        c.Phone = phone;
        c.Purpose = purpose;
        c.Code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.Expires = System.currentTimeMillis() + CODE_LIFE_MS;
        s.checkCodes.add(c);
        // No SMS is sent here. The six-digit check code is only printed to standard output, so a
        // tester reads it from the console before calling PostRegister or PostGetBackPwd.
        System.out.println("SMS to " + phone + ": " + c.Code);
        return ok(obj("telno", phone, "ExpireSeconds", CODE_LIFE_MS / 1000), "验证码已发送");
    }

    /** Checks and uses up the code kept for phone + purpose. */
    private static void useCode(String phone, String purpose, String code) {
        Store s = Backend.store();
        for (CheckCode c : s.checkCodes) {
            if (c.Phone.equals(phone) && c.Purpose.equals(purpose)) {
                if (c.Expires < System.currentTimeMillis()) {
                    s.checkCodes.remove(c);
                    throw Backend.refused("验证码已过期，请重新获取");
                }
                if (!c.Code.equals(code)) {
                    throw Backend.refused("验证码错误");
                }
                s.checkCodes.remove(c);
                return;
            }
        }
        throw Backend.refused("请先获取验证码");
    }

    private static String password(Req r) {
        String p = r.need("password");
        if (p.length() < 6) {
            throw new Fail("1004", "密码至少6位");
        }
        return p;
    }

    private static Object registerUser(Req r) {
        String phone = phone(r);
        String password = password(r);
        String code = r.need("checkcode");
        int role = r.i("CurrRole", 2);
        if (role != 1 && role != 2) {
            throw Backend.badFormat("CurrRole");
        }
        Store s = Backend.store();
        if (s.userByPhone(phone) != null) {
            throw Backend.refused("该手机号已注册");
        }
        useCode(phone, "register", code);
        User u = new User();
        u.Id = s.newId();
        u.Role = role;
        u.Phone = phone;
        u.Password = password;
        u.CreateTime = Backend.now();
        s.users.add(u);
        s.message(u.Id, "4", "欢迎注册，请先完善您的个人资料。", null, null, 0);
        return ok(obj("UserId", String.valueOf(u.Id), "CurrRole", role, "IsIntegrated", u.isIntegrated()), "注册成功");
    }

    private static Object backPwd(Req r) {
        String phone = phone(r);
        String password = password(r);
        String code = r.need("checkcode");
        User u = Backend.store().userByPhone(phone);
        if (u == null) {
            throw new Fail("9005", "账号信息不存在");
        }
        useCode(phone, "backpwd", code);
        u.Password = password;
        Backend.store().tokens.values().removeIf(id -> id == u.Id);
        return ok(obj("UserId", String.valueOf(u.Id)), "密码已重置，请重新登录");
    }

    // ---------------------------------------------------------------- profiles

    private static Object studentInfo(Req r) {
        User u = r.me();
        return ok(obj("UserId", u.Id, "Phone", u.Phone, "Name", u.Name, "Sex", u.Sex, "Alias", u.Alias,
                "SchoolName", u.SchoolName, "Signature", u.Signature, "MyPhoto", url(u.MyPhoto),
                "IsIntegrated", u.isIntegrated(), "CurrAddress", u.CurrAddress, "Balance", u.Balance));
    }

    private static Object teacherInfo(Req r) {
        User u = r.me();
        String asked = r.s("Data", "");
        if (!asked.isEmpty() && !asked.equals(String.valueOf(u.Id))) {
            throw Backend.notFound("Data");
        }
        Store s = Backend.store();
        return ok(obj("UserId", u.Id, "Phone", u.Phone, "Name", u.Name, "Signature", u.Signature,
                "TaughtNum", s.taughtNum(u), "LevelStar", s.levelStar(u), "MyPhoto", url(u.MyPhoto), "Sex", u.Sex,
                "EducationId", u.EducationId, "RanksId", u.RanksId, "WalletType", u.WalletType,
                "WalletAccount", u.WalletAccount, "Bankname", u.BankName, "BankName", u.BankName,
                "WorkYears", u.WorkYears, "GraduateSchool", u.GraduateSchool, "IntroduceSelf", u.IntroduceSelf,
                "LabelList", u.LabelList, "ClassAddress", u.ClassAddress, "QQ", u.QQ, "HideName", u.HideName,
                "IsIntegrated", u.isIntegrated(),
                "ConfirmIDCardStatus", u.ConfirmIDCardStatus, "ConfirmEducationStatus", u.ConfirmEducationStatus,
                "ConfirmDegreeStatus", u.ConfirmDegreeStatus, "ConfirmQualificationStatus", u.ConfirmQualificationStatus,
                "ConfirmRankStatus", u.ConfirmRankStatus, "ConfirmVideoStatus", u.ConfirmVideoStatus));
    }

    private static int intValue(String key, String v, int min, int max) {
        try {
            int n = Integer.parseInt(v);
            if (n >= min && n <= max) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw Backend.badFormat(key);
    }

    /** One profile field: key (case-insensitive) and value. */
    private static Object postKey(Req r) {
        User u = r.me();
        String key = r.need("key");
        String v = r.s("value", "");
        switch (key.toLowerCase(Locale.ROOT)) {
            case "sex":
                if (!v.equals("男") && !v.equals("女")) {
                    throw Backend.badFormat(key);
                }
                u.Sex = v;
                break;
            case "name":
                u.Name = v;
                break;
            case "alias":
                u.Alias = v;
                break;
            case "schoolname":
                u.SchoolName = v;
                break;
            case "signature":
                u.Signature = v;
                break;
            case "educationid":
                u.EducationId = intValue(key, v, 0, 6);
                break;
            case "ranksid":
                u.RanksId = intValue(key, v, -1, 4);
                break;
            case "workyears":
                u.WorkYears = intValue(key, v, 0, 80);
                break;
            case "wallettype":
                u.WalletType = intValue(key, v, 0, 3);
                break;
            case "walletaccount":
                u.WalletAccount = v;
                break;
            case "bankname":
                u.BankName = v;
                break;
            case "hidename":
                u.HideName = Boolean.parseBoolean(v) || v.equals("1");
                break;
            case "introduceself":
                u.IntroduceSelf = v;
                break;
            case "graduateschool":
                u.GraduateSchool = v;
                break;
            case "classaddress":
                u.ClassAddress = v;
                break;
            case "qq":
                u.QQ = v;
                break;
            default:
                throw Backend.badFormat("key");
        }
        return ok(obj("key", key, "value", v, "IsIntegrated", u.isIntegrated()), "修改成功");
    }

    /** A list-valued profile field: key LabelList (tags) or UsableTimeList (weekly free time). */
    private static Object postStringListKey(Req r) {
        User u = r.me();
        String key = r.need("key");
        JsonArray a;
        try {
            JsonElement e = JsonParser.parseString(r.need("value"));
            if (!e.isJsonArray()) {
                throw Backend.badFormat("value");
            }
            a = e.getAsJsonArray();
        } catch (RuntimeException e) {
            throw e instanceof Fail ? (Fail) e : Backend.badFormat("value");
        }
        switch (key.toLowerCase(Locale.ROOT)) {
            case "labellist":
                List<String> labels = new ArrayList<>();
                for (JsonElement e : a) {
                    String l = e.isJsonPrimitive() ? e.getAsString().trim() : "";
                    if (l.isEmpty()) {
                        throw Backend.badFormat("value");
                    }
                    labels.add(l);
                }
                u.LabelList = labels;
                return ok(labels, "修改成功");
            case "usabletimelist":
                if (u.Role != 1 || a.size() != 7) {
                    throw Backend.badFormat("value");
                }
                int[][][] week = new int[7][][];
                for (int d = 0; d < 7; d++) {
                    JsonElement day = a.get(d);
                    JsonArray secs = day.isJsonObject() && Backend.field(day.getAsJsonObject(), "TimeSecList") != null
                            ? Backend.field(day.getAsJsonObject(), "TimeSecList").getAsJsonArray() : new JsonArray();
                    week[d] = new int[secs.size()][];
                    boolean[] bands = new boolean[3];
                    for (int i = 0; i < secs.size(); i++) {
                        JsonObject sec = secs.get(i).getAsJsonObject();
                        int st = Backend.jint(sec, "StartTime", -1);
                        int en = Backend.jint(sec, "EndTime", -1);
                        if (st < 0 || en > 24 || st >= en || bands[Store.band(st, en)]) {
                            throw Backend.badFormat("value");
                        }
                        bands[Store.band(st, en)] = true;
                        week[d][i] = new int[]{st, en};
                    }
                }
                u.FreeTimes = week;
                return ok(TeacherApi.usableTimeList(u), "修改成功");
            default:
                throw Backend.badFormat("key");
        }
    }

    private static Object postAddress(Req r) {
        User u = r.me();
        u.CurrAddress = r.s("CurrAddress", u.CurrAddress);
        u.CurrProvinceName = r.s("CurrProvinceName", u.CurrProvinceName);
        u.CurrCityName = r.s("CurrCityName", u.CurrCityName);
        u.CurrAreaName = r.s("CurrAreaName", u.CurrAreaName);
        u.CurrStreet = r.s("CurrStreet", u.CurrStreet);
        u.HideAddress = r.i("HideAddress", u.HideAddress);
        u.Longitude = r.d("longitude", u.Longitude);
        u.Latitude = r.d("latitude", u.Latitude);
        return ok(obj("CurrAddress", u.CurrAddress, "CurrCityName", u.CurrCityName, "longitude", u.Longitude,
                "latitude", u.Latitude), "保存成功");
    }

    // ---------------------------------------------------------------- uploads

    /**
     * The user of a multipart upload: UserId must name a user; a token, when sent, must be live.
     * Refusals are HTTP 400 (the client judges uploads by the status code only).
     */
    static User uploader(Req r) {
        User u = null;
        String id = r.s("UserId", "");
        if (id.matches("\\d+")) {
            u = Backend.store().user(Long.parseLong(id));
        }
        if (u == null) {
            throw new Fail("1011", "个人用户信息不存在", 400);
        }
        if (r.s("token") != null && r.user == null) {
            throw new Fail("115", "Token超时错误，请重新登录", 400);
        }
        return u;
    }

    /** Keeps an uploaded file and returns the path it is served at. */
    static String keep(FilePart f, User u) {
        Store s = Backend.store();
        Store.Upload up = new Store.Upload();
        boolean png = f.bytes.length > 4 && f.bytes[1] == 'P' && f.bytes[2] == 'N' && f.bytes[3] == 'G';
        boolean jpg = f.bytes.length > 2 && (f.bytes[0] & 0xff) == 0xFF && (f.bytes[1] & 0xff) == 0xD8;
        up.Type = png ? "image/png" : jpg ? "image/jpeg"
                : f.type != null && !f.type.isEmpty() ? f.type : "application/octet-stream";
        up.Key = s.newId() + (png ? ".png" : jpg ? ".jpg" : "");
        up.UserId = u.Id;
        up.Name = f.fileName;
        up.Bytes = f.bytes;
        s.uploads.put(up.Key, up);
        return "/upload/" + up.Key;
    }

    private static FilePart filePart(Req r, String name) {
        for (FilePart f : r.files) {
            if (f.name.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return r.files.isEmpty() ? null : r.files.get(0);
    }

    /**
     * Multipart: file part profile_picture, UserId, imgtype. imgtype 10 = avatar (MyPhoto);
     * 1 ID card, 2 education, 3 degree, 4 qualification, 5 rank, 6 video = certification
     * documents, whose status becomes 1 (pending review).
     */
    private static Object postFile(Req r) {
        User u = uploader(r);
        FilePart f = filePart(r, "profile_picture");
        if (f == null || f.bytes.length == 0) {
            throw new Fail("1003", "缺少必要参数(profile_picture)", 400);
        }
        int type;
        try {
            type = Integer.parseInt(r.s("imgtype", "10"));
        } catch (NumberFormatException e) {
            throw new Fail("1004", "字段数据格式有误(imgtype)", 400);
        }
        if (type < 1 || (type > 6 && type != 10)) {
            throw new Fail("1004", "字段数据格式有误(imgtype)", 400);
        }
        String path = keep(f, u);
        switch (type) {
            case 10: u.MyPhoto = path; break;
            case 1: u.ConfirmIDCardStatus = 1; break;
            case 2: u.ConfirmEducationStatus = 1; break;
            case 3: u.ConfirmDegreeStatus = 1; break;
            case 4: u.ConfirmQualificationStatus = 1; break;
            case 5: u.ConfirmRankStatus = 1; break;
            default: u.ConfirmVideoStatus = 1; break;
        }
        return ok(obj("imgtype", type, "Url", url(path)), "上传成功");
    }

    // ---------------------------------------------------------------- misc

    private static Object suggest(Req r) {
        Store.Suggestion s = new Store.Suggestion();
        s.Id = Backend.store().newId();
        s.UserId = r.me().Id;
        s.Content = r.need("Content");
        s.Contact = r.s("Contact", "");
        s.CreateTime = Backend.now();
        Backend.store().suggestions.add(s);
        return ok(obj("Id", s.Id), "感谢您的反馈");
    }

    private static Object updateInfo(Req r) {
        Store.Version v = Backend.store().version;
        String sentName = r.s("versionNo", "");
        int sentCode = r.i("VersionCode", -1);
        boolean newer = sentCode >= 0 ? v.VersionCode > sentCode
                : !sentName.isEmpty() && compareVersions(v.VersionName, sentName) > 0;
        return ok(obj("VersionName", v.VersionName, "VersionCode", v.VersionCode, "UpdateContent", v.UpdateContent,
                "ReleaseTime", v.ReleaseTime, "NeedUpdate", newer ? 1 : 0));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
