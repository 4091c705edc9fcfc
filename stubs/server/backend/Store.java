// Part of the backend stand-in (stubs/server): stands in for the tutoring market's database.
// An in-memory store seeded from seed.json, with the records and rules that several APIs share.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    // Order states (numeric status, Chinese name as the client compares it)
    public static final int UNPAID = 10;
    public static final int PAID = 20;
    public static final int ACCEPTED = 30;
    public static final int BEGUN = 40;
    public static final int EVALUATED = 50;
    public static final int REFUSED = 60;
    public static final int CANCELLED = 70;
    static final double TEACHER_SHARE = 0.9;

    static String statusName(int s) {
        switch (s) {
            case UNPAID: return "待付款";
            case PAID: return "已付款";
            case ACCEPTED: return "老师已接受";
            case BEGUN: return "已开课";
            case EVALUATED: return "评价完成";
            case REFUSED: return "老师已拒绝";
            case CANCELLED: return "已取消";
            default: return "";
        }
    }

    static boolean live(Order o) {
        return o.Status != REFUSED && o.Status != CANCELLED;
    }

    // ---------------------------------------------------------------- records (field names = seed.json keys)

    public static class User {
        public int Id;
        public int Role; // 1 teacher, 2 student
        public String Phone = "";
        public String Password = "";
        public String Name = "";
        public String Sex = "";
        public String Alias = "";
        public String SchoolName = "";
        public String Signature = "";
        public String MyPhoto = "";
        public String QQ = "";
        public String CurrAddress = "";
        public String CurrProvinceName = "";
        public String CurrCityName = "";
        public String CurrAreaName = "";
        public String CurrStreet = "";
        public double Longitude;
        public double Latitude;
        public int HideAddress;
        public double Balance;
        public int WalletType;
        public String WalletAccount = "";
        public String BankName = "";
        public int EducationId;
        public int RanksId = -1;
        public int WorkYears;
        public int TaughtNum;
        public String GraduateSchool = "";
        public String IntroduceSelf = "";
        public String ClassAddress = "";
        public boolean HideName;
        public List<String> LabelList = new ArrayList<>();
        public int ConfirmIDCardStatus;
        public int ConfirmEducationStatus;
        public int ConfirmDegreeStatus;
        public int ConfirmQualificationStatus;
        public int ConfirmRankStatus;
        public int ConfirmVideoStatus;
        /** Weekly free time of a teacher: 7 days (Monday first) of [start hour, end hour] bands. */
        public int[][][] FreeTimes = new int[7][0][];
        public List<Integer> Favorites = new ArrayList<>();
        public String CreateTime = "";

        /** 1 once name and sex are set. */
        public int isIntegrated() {
            return !Name.isEmpty() && !Sex.isEmpty() ? 1 : 0;
        }
    }

    public static class ClassLesson {
        public int Id;
        public int TeacherId;
        public String LessonTitle = "";
        public String GradeName = "";
        public String SubjectName = "";
        public int StudentNum;
        public double TotalPrice;
        public String Location = "";
        public String LessonDescript = "";
        public String StartTime = "";
        public String EndTime = "";
        public int TotalLessonHours;
        public int[][][] Schedule = new int[7][0][];
        public String CreateTime = "";
    }

    public static class Lesson121 {
        public int Id;
        public int TeacherId;
        public String LessonTitle = "";
        public String GradeName = "";
        public String SubjectName = "";
        public String Description = "";
        public String ClassAddress = "";
        public double PriceOfTeacherDropIn;
        public double PriceOfStudentDropIn;
        public double PriceOfNegotiate;
    }

    public static class Photo {
        public int Id;
        public int UserId;
        public String Url = "";
    }

    public static class Upload {
        public String Key;
        public int UserId;
        public String Name;
        public String Type;
        public byte[] Bytes;
    }

    public static class News {
        public int Id;
        public String Title = "";
        public String Content = "";
        public String Source = "";
        public String Writer = "";
        public String Recorder = "";
        public String NewsTime = "";
        public String CreateTime = "";
        public List<String> Photos = new ArrayList<>();
        public int ClickCount;
    }

    public static class Reply {
        public int Id;
        public int NewsId;
        public int ReplyToId;
        public int UserId;
        public String Content = "";
        public String CreateTime = "";
    }

    public static class Coupon {
        public int Id;
        public int UserId;
        public int FaceValue;
        public int Number = 1;
        public String ValidStart = "";
        public String ValidEnd = "";
        public boolean Used;
        public int UsedOrderId;

        /** Usable for order totals of at least this much (5 -> 100, 10 -> 200, ...). */
        public double minTotal() {
            return FaceValue * 20.0;
        }
    }

    public static class Evaluation {
        public int Id;
        public int OrderId;
        public int LessonId;
        public int TeacherId;
        public int StudentId;
        public int Result;
        public String EvaluationName = "";
        public String Text = "";
        public int IsHiden;
        public String CreateTime = "";
        public String Reply = "";
        public String ReplyTime = "";
    }

    /** A teacher's comment on a student (student archives). */
    public static class Comment {
        public int Id;
        public int TeacherId;
        public int StudentId;
        public int OrderId;
        public int LessonId;
        public String Text = "";
        public List<String> Labels = new ArrayList<>();
        public String GradeName = "";
        public String SubjectName = "";
        public String PublishType = "2";
        public String CreateTime = "";
    }

    public static class Message {
        public int Id;
        public int UserId;
        public String Type;
        public String Content;
        public String DataId;
        public String DataId2;
        public int Sender;
        public long Time;
    }

    /** A student's published demand. */
    public static class Demand {
        public int Id;
        public int UserId;
        public String GradeName = "";
        public String SubjectName = "";
        public int PositionMode;
        public String TeacherSex = "";
        public String Location = "";
        public String LocationCity = "";
        public String CityId = "";
        public double Longitude;
        public double Latitude;
        public String LessonDescript = "";
        public String StartTime = "";
        public String EndTime = "";
        public int Status = 20;
        public double MinPrice;
        public double Price;
        public String CreateTime = "";
    }

    /** A teacher's invitation to a student (answering the student's demand). */
    public static class Offer {
        public int Id;
        public int TeacherId;
        public int StudentId;
        public int DemandId;
        public double Price;
        public String Remark = "";
        public String CreateTime = "";
    }

    public static class Slot {
        public long Id;
        public String Date;
        public int StartTime;
        public int EndTime;
    }

    public static class Order {
        public int Id;
        public String BuyOrderNo;
        public int StudentId;
        public int TeacherId;
        public String PublishType; // "1" class lesson, "2" one-to-one or teacher offer
        public int LessonId;
        public String GradeName = "";
        public String SubjectName = "";
        public String LessonTitle = "";
        public double Price;
        public double LessionNum;
        public double RealPrice;
        public int Status = UNPAID;
        public int PositionMode;
        public String Location = "";
        public String BeginDate = "";
        public String EndDate = "";
        public List<Slot> Slots = new ArrayList<>();
        public String CreateTime = "";
        public String PayTime = "";
        public double BalanceAmount;
        public double AccountAmount;
        public int CouponId;
        public int FaceValue;

        public double teacherIncome() {
            return Backend.money(RealPrice * TEACHER_SHARE);
        }
    }

    public static class WalletLog {
        public int Id;
        public int UserId;
        public double Amount;
        public String Kind;
        public int OrderId;
        public String BuyOrderNo = "";
        public int WalletType;
        public String WalletAccount = "";
        public String BankName = "";
        public String AccountName = "";
        public String AccountTelNo = "";
        public double BalanceAfter;
        public String CreateTime;
    }

    /** A pay number issued for a recharge (OrderId 0) or for paying an order. */
    public static class PayNo {
        public String BuyOrderNo;
        public int UserId;
        public double Amount;
        public int OrderId;
        public boolean Used;
        public String CreateTime;
    }

    public static class Prepay {
        public String PrepayId;
        public String BuyOrderNo;
        public int UserId;
        public double Amount;
        public int OrderId;
        public String NonceStr;
        public String TimeStamp;
        public String CreateTime;
    }

    public static class Suggestion {
        public int Id;
        public int UserId;
        public String Content;
        public String Contact;
        public String CreateTime;
    }

    public static class CheckCode {
        public String Phone;
        public String Purpose;
        public String Code;
        public long Expires;
    }

    public static class Version {
        public String VersionName = "";
        public int VersionCode;
        public String UpdateContent = "";
        public String ReleaseTime = "";
    }

    /** The shape of seed.json. */
    static class Seed {
        List<User> Users = new ArrayList<>();
        List<ClassLesson> ClassLessons = new ArrayList<>();
        List<Lesson121> Lessons121 = new ArrayList<>();
        List<Photo> Photos = new ArrayList<>();
        List<News> News = new ArrayList<>();
        List<Reply> Replies = new ArrayList<>();
        List<Coupon> Coupons = new ArrayList<>();
        List<Evaluation> Evaluations = new ArrayList<>();
        List<Comment> Comments = new ArrayList<>();
        Version Version = new Version();
    }

    // ---------------------------------------------------------------- the store

    public final List<User> users = new ArrayList<>();
    public final List<ClassLesson> classLessons = new ArrayList<>();
    public final List<Lesson121> lessons121 = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final List<Reply> replies = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Evaluation> evaluations = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Demand> demands = new ArrayList<>();
    public final List<Offer> offers = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<WalletLog> walletLogs = new ArrayList<>();
    public final List<PayNo> payNos = new ArrayList<>();
    public final List<Prepay> prepays = new ArrayList<>();
    public final List<Suggestion> suggestions = new ArrayList<>();
    public final List<CheckCode> checkCodes = new ArrayList<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public Version version = new Version();
    private int nextId;
    private long lastMessageTime;
    private int serial;

    Store() {
        load();
    }

    /** (Re-)seeds everything from seed.json. */
    synchronized void load() {
        Seed seed = Backend.GSON.fromJson(readSeed(), Seed.class);
        for (List<?> l : Arrays.<List<?>>asList(users, classLessons, lessons121, photos, news, replies, coupons,
                evaluations, comments, messages, demands, offers, orders, walletLogs, payNos, prepays, suggestions,
                checkCodes)) {
            l.clear();
        }
        uploads.clear();
        tokens.clear();
        users.addAll(seed.Users);
        classLessons.addAll(seed.ClassLessons);
        lessons121.addAll(seed.Lessons121);
        photos.addAll(seed.Photos);
        news.addAll(seed.News);
        replies.addAll(seed.Replies);
        coupons.addAll(seed.Coupons);
        evaluations.addAll(seed.Evaluations);
        comments.addAll(seed.Comments);
        version = seed.Version;
        nextId = 1000;
        lastMessageTime = 0;
        serial = 0;
    }

    private static String readSeed() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in != null) {
                return new String(Backend.readAll(in), StandardCharsets.UTF_8);
            }
            return new String(Files.readAllBytes(Paths.get("stubs/server/backend/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** A fresh order/pay number: yyyyMMddHHmmss + 4-digit serial. */
    synchronized String newOrderNo() {
        serial = (serial + 1) % 10000;
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", serial);
    }

    // ---------------------------------------------------------------- look-ups

    static <T> T byId(List<T> list, long id) {
        for (T t : list) {
            try {
                if (((Number) t.getClass().getField("Id").get(t)).longValue() == id) {
                    return t;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public User user(long id) {
        return byId(users, id);
    }

    public User userByPhone(String phone) {
        for (User u : users) {
            if (u.Phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User teacher(long id) {
        User u = user(id);
        return u != null && u.Role == 1 ? u : null;
    }

    public Order order(long id) {
        return byId(orders, id);
    }

    Upload upload(String key) {
        return uploads.get(key);
    }

    // ---------------------------------------------------------------- tokens

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.Id);
        return t;
    }

    /** The user that UserId + token name, or null. */
    User tokenUser(String userId, String token) {
        if (userId == null || token == null) {
            return null;
        }
        Integer id = tokens.get(token);
        return id != null && String.valueOf(id).equals(userId) ? user(id) : null;
    }

    // ---------------------------------------------------------------- messages

    /** Leaves a message for a user (types: 1 booking, 2 evaluation, 3 money, 4 system). */
    Message message(int userId, String type, String content, Object dataId, Object dataId2, int sender) {
        Message m = new Message();
        m.Id = newId();
        m.UserId = userId;
        m.Type = type;
        m.Content = content;
        m.DataId = dataId == null ? "" : String.valueOf(dataId);
        m.DataId2 = dataId2 == null ? "" : String.valueOf(dataId2);
        m.Sender = sender;
        m.Time = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        lastMessageTime = m.Time;
        messages.add(m);
        return m;
    }

    // ---------------------------------------------------------------- wallet

    WalletLog log(User u, double amount, String kind, int orderId, String buyOrderNo) {
        u.Balance = Backend.money(u.Balance + amount);
        WalletLog l = new WalletLog();
        l.Id = newId();
        l.UserId = u.Id;
        l.Amount = Backend.money(amount);
        l.Kind = kind;
        l.OrderId = orderId;
        l.BuyOrderNo = buyOrderNo == null ? "" : buyOrderNo;
        l.BalanceAfter = u.Balance;
        l.CreateTime = Backend.now();
        walletLogs.add(l);
        return l;
    }

    // ---------------------------------------------------------------- teachers

    static final String[] CITY_NAMES = {"深圳市", "广州市", "北京市"};
    static final String[] CITY_CODES = {"0755", "020", "010"};

    static String cityCode(String cityName) {
        for (int i = 0; i < CITY_NAMES.length; i++) {
            if (sameCity(CITY_NAMES[i], cityName)) {
                return CITY_CODES[i];
            }
        }
        return "";
    }

    static boolean sameCity(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return false;
        }
        return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    /** Whether the user is in the city named by code or by name (with or without 市). */
    static boolean inCity(User u, String code, String name) {
        if (code != null && !code.isEmpty() && !code.equals("0")) {
            return code.equals(cityCode(u.CurrCityName));
        }
        if (name != null && !name.isEmpty()) {
            return sameCity(u.CurrCityName, name);
        }
        return true;
    }

    List<Evaluation> evaluationsOf(int teacherId) {
        List<Evaluation> l = new ArrayList<>();
        for (Evaluation e : evaluations) {
            if (e.TeacherId == teacherId) {
                l.add(e);
            }
        }
        return l;
    }

    int levelStar(User t) {
        List<Evaluation> l = evaluationsOf(t.Id);
        if (l.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Evaluation e : l) {
            sum += e.Result;
        }
        return (int) Math.round(sum / l.size());
    }

    /** Students taught: seeded history plus this store's begun or evaluated orders. */
    int taughtNum(User t) {
        Set<Integer> students = new LinkedHashSet<>();
        for (Order o : orders) {
            if (o.TeacherId == t.Id && (o.Status == BEGUN || o.Status == EVALUATED)) {
                students.add(o.StudentId);
            }
        }
        return t.TaughtNum + students.size();
    }

    List<ClassLesson> classLessonsOf(int teacherId) {
        List<ClassLesson> l = new ArrayList<>();
        for (ClassLesson c : classLessons) {
            if (c.TeacherId == teacherId) {
                l.add(c);
            }
        }
        return l;
    }

    List<Lesson121> lessons121Of(int teacherId) {
        List<Lesson121> l = new ArrayList<>();
        for (Lesson121 c : lessons121) {
            if (c.TeacherId == teacherId) {
                l.add(c);
            }
        }
        return l;
    }

    List<String> subjects(User t) {
        Set<String> s = new LinkedHashSet<>();
        for (Lesson121 l : lessons121Of(t.Id)) {
            s.add(l.SubjectName);
        }
        for (ClassLesson l : classLessonsOf(t.Id)) {
            s.add(l.SubjectName);
        }
        return new ArrayList<>(s);
    }

    List<String> grades(User t) {
        Set<String> s = new LinkedHashSet<>();
        for (Lesson121 l : lessons121Of(t.Id)) {
            s.add(l.GradeName);
        }
        for (ClassLesson l : classLessonsOf(t.Id)) {
            s.add(l.GradeName);
        }
        return new ArrayList<>(s);
    }

    /** Lowest hourly one-to-one price offered (0 when none). */
    double minPrice(User t) {
        double min = 0;
        for (Lesson121 l : lessons121Of(t.Id)) {
            for (double p : new double[]{l.PriceOfTeacherDropIn, l.PriceOfStudentDropIn, l.PriceOfNegotiate}) {
                if (p > 0 && (min == 0 || p < min)) {
                    min = p;
                }
            }
        }
        return min;
    }

    int leftPlaces(ClassLesson c) {
        double taken = 0;
        for (Order o : orders) {
            if (o.PublishType.equals("1") && o.LessonId == c.Id && live(o)) {
                taken += o.LessionNum;
            }
        }
        return Math.max(0, c.StudentNum - (int) taken);
    }

    /** Distance in km between two points (0 when either is unknown: returns -1). */
    static double km(double lng1, double lat1, double lng2, double lat2) {
        if ((lng1 == 0 && lat1 == 0) || (lng2 == 0 && lat2 == 0)) {
            return -1;
        }
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- one-to-one time slots

    /** The hour band the client sorts a slot into: 0 = 6..12, 1 = 12..18, 2 = anything else. */
    static int band(int start, int end) {
        if (start >= 6 && end <= 12) {
            return 0;
        }
        if (start >= 12 && end <= 18) {
            return 1;
        }
        return 2;
    }

    /** Stable slot id: teacherId * 10^9 + yyyyMMdd * 10 + band. */
    static long slotId(int teacherId, LocalDate date, int band) {
        long ymd = date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
        return teacherId * 1_000_000_000L + ymd * 10 + band;
    }

    /** The slot a slot id names, if the teacher is free then; null otherwise. */
    Slot slot(long id) {
        int teacherId = (int) (id / 1_000_000_000L);
        long rest = id % 1_000_000_000L;
        int band = (int) (rest % 10);
        long ymd = rest / 10;
        User t = teacher(teacherId);
        if (t == null) {
            return null;
        }
        LocalDate date;
        try {
            date = LocalDate.of((int) (ymd / 10000), (int) (ymd / 100 % 100), (int) (ymd % 100));
        } catch (RuntimeException e) {
            return null;
        }
        for (int[] b : t.FreeTimes[date.getDayOfWeek().getValue() - 1]) {
            if (band(b[0], b[1]) == band) {
                Slot s = new Slot();
                s.Id = id;
                s.Date = date.toString();
                s.StartTime = b[0];
                s.EndTime = b[1];
                return s;
            }
        }
        return null;
    }

    /** Held by a live order. */
    boolean slotTaken(long slotId) {
        for (Order o : orders) {
            if (live(o)) {
                for (Slot s : o.Slots) {
                    if (s.Id == slotId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static boolean slotPast(Slot s) {
        LocalDateTime start = LocalDate.parse(s.Date).atTime(s.StartTime % 24, 0);
        return !start.isAfter(LocalDateTime.now(ZoneId.systemDefault()));
    }
}
