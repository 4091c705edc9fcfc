// Part of the backend stand-in (stubs/server): stands in for the server's wallet and payment
// endpoints: wallet info and history, recharge and withdrawal, paying an order from balance,
// coupon and WeChat, coupons, pay numbers and WeChat prepay records.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Coupon;
import backend.Store.Order;
import backend.Store.PayNo;
import backend.Store.Prepay;
import backend.Store.User;
import backend.Store.WalletLog;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static backend.Backend.obj;
import static backend.Backend.ok;

/**
 * Pay numbers tie the flows together: the buyOrderNo handler issues one for a recharge amount or
 * for part or all of an unpaid order. The prepay handler refuses used pay numbers and checks the
 * amount and order against the request, without marking the number used. The ledger handler
 * (recharge) and savePayInfo (order payment) are the only places that set Used, so each pay number
 * can settle at most one payment.
 */
final class WalletApi {

    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_PARTNER_ID = "1900000001";
    private static final String WX_KEY = "stand-in-merchant-key";
    private static final double CENT = 0.005;

    private WalletApi() {
    }

    static void register() {
        Backend.route(true, WalletApi::walletInfo, "/api/Account/PostGetWalletInfo");
        Backend.route(true, WalletApi::history, "/api/Account/GetWalletInfo");
        Backend.route(true, WalletApi::ledger, "/api/account/PostLSZ");
        Backend.route(true, WalletApi::savePayInfo, "/api/account/PostSavePayInfo");
        Backend.route(true, WalletApi::coupons, "/api/V0102_Coupon/PostQueryCoupon");
        Backend.route(true, WalletApi::buyOrderNo, "/api/Account/PostGetBuyOrderNo");
        Backend.route(true, WalletApi::prepay, "/api/Account/PostGetWXPrepayid");
    }

    // ---------------------------------------------------------------- wallet

    /** Totals of the caller's orders: as teacher their income, as student what they paid. */
    private static Object walletInfo(Req r) {
        User me = r.me();
        double done = 0;
        double open = 0;
        for (Order o : Backend.store().orders) {
            boolean mine = me.Role == 1 ? o.TeacherId == me.Id : o.StudentId == me.Id;
            double amount = me.Role == 1 ? o.teacherIncome() : o.RealPrice;
            if (mine && (o.Status == Store.BEGUN || o.Status == Store.EVALUATED)) {
                done += amount;
            } else if (mine && (o.Status == Store.PAID || o.Status == Store.ACCEPTED)) {
                open += amount;
            }
        }
        return ok(obj("Balance", me.Balance, "TotalFinalAmount", Backend.money(done),
                "TotalNotFinalAmount", Backend.money(open), "BankName", me.BankName, "WalletAccount", me.WalletAccount,
                "WalletType", me.WalletType));
    }

    /** The caller's wallet rows, newest first (PayInfoListVo). */
    private static Object history(Req r) {
        User me = r.me();
        Store s = Backend.store();
        List<WalletLog> logs = new ArrayList<>();
        for (WalletLog l : s.walletLogs) {
            if (l.UserId == me.Id) {
                logs.add(l);
            }
        }
        logs.sort(Comparator.comparingInt((WalletLog l) -> l.Id).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (WalletLog l : logs) {
            Order o = s.order(l.OrderId);
            User st = o == null ? null : s.user(o.StudentId);
            User te = o == null ? null : s.user(o.TeacherId);
            rows.add(obj("Id", l.Id, "OrderNo", l.BuyOrderNo, "CreateTimeStr", l.CreateTime, "RealPrice", l.Amount,
                    "StatusName", l.Kind, "StudentName", st == null ? "" : st.Name,
                    "TeacherName", te == null ? "" : TeacherApi.displayName(te), "Balance", l.BalanceAfter));
        }
        return ok(obj("Balance", me.Balance, "PayInfoList", rows));
    }

    /** Data = UserInfoWalletLogBean: Amount > 0 recharge (BuyOrderNo from PostGetBuyOrderNo), < 0 withdrawal. */
    private static Object ledger(Req r) {
        User me = r.me();
        Store s = Backend.store();
        JsonObject d = r.data();
        double amount = Backend.money(Backend.jnum(d, "Amount", 0));
        if (amount == 0) {
            throw Backend.badFormat("Amount");
        }
        String no = Backend.jstr(d, "BuyOrderNo", "");
        WalletLog log;
        if (amount > 0) {
            if (!no.isEmpty()) {
                PayNo p = payNo(me, no);
                if (p.OrderId != 0 || p.Used) {
                    throw Backend.refused("该充值单号已使用");
                }
                if (Math.abs(p.Amount - amount) > CENT) {
                    throw new Fail("1004", "充值金额与单号不符");
                }
                p.Used = true;
            }
            log = s.log(me, amount, "充值", 0, no);
            s.message(me.Id, "3", "充值" + amount + "元已到账，余额" + me.Balance + "元", log.Id, null, 0);
        } else {
            if (-amount > me.Balance + CENT) {
                throw Backend.refused("余额不足");
            }
            String account = Backend.jstr(d, "WalletAccount", "");
            if (account.isEmpty()) {
                throw Backend.missing("WalletAccount");
            }
            int type = Backend.jint(d, "WalletType", 0);
            if (type < 0 || type > 3) {
                throw Backend.badFormat("WalletType");
            }
            log = s.log(me, amount, "提现", 0, no.isEmpty() ? s.newOrderNo() : no);
            log.WalletType = type;
            log.WalletAccount = account;
            log.BankName = Backend.jstr(d, "BankName", "");
            log.AccountName = Backend.jstr(d, "AccountName", "");
            log.AccountTelNo = Backend.jstr(d, "AccountTelNo", "");
            s.message(me.Id, "3", "提现" + (-amount) + "元已受理，余额" + me.Balance + "元", log.Id, null, 0);
        }
        return ok(obj("Id", log.Id, "Amount", log.Amount, "Balance", me.Balance, "BuyOrderNo", log.BuyOrderNo),
                amount > 0 ? "充值成功" : "提现成功");
    }

    // ---------------------------------------------------------------- paying an order

    /** Data = PayFromBalanceInfoBean {BuyId, BalanceAmount, AccountAmount, CouponId, FaceValue, BuyOrderNo, ...}. */
    private static Object savePayInfo(Req r) {
        User me = r.me();
        Store s = Backend.store();
        JsonObject d = r.data();
        Order o = s.order(Backend.jlong(d, "BuyId", 0));
        if (o == null || o.StudentId != me.Id) {
            throw Backend.notFound("BuyId");
        }
        if (o.Status != Store.UNPAID) {
            throw Backend.refused("订单状态为" + Store.statusName(o.Status) + "，不能支付");
        }
        double balance = Backend.money(Backend.jnum(d, "BalanceAmount", 0));
        double account = Backend.money(Backend.jnum(d, "AccountAmount", 0));
        if (balance < 0 || account < 0) {
            throw Backend.badFormat("BalanceAmount");
        }
        if (balance > me.Balance + CENT) {
            throw Backend.refused("余额不足");
        }
        Coupon coupon = null;
        long couponId = Backend.jlong(d, "CouponId", 0);
        if (couponId != 0) {
            coupon = Store.byId(s.coupons, couponId);
            if (coupon == null || coupon.UserId != me.Id || coupon.Used || !valid(coupon)) {
                throw Backend.refused("优惠券不可用");
            }
            if (Backend.jint(d, "FaceValue", coupon.FaceValue) != coupon.FaceValue) {
                throw Backend.badFormat("FaceValue");
            }
            if (o.RealPrice < coupon.minTotal()) {
                throw Backend.refused("订单金额未满" + (int) coupon.minTotal() + "元，不能使用该优惠券");
            }
        }
        int face = coupon == null ? 0 : coupon.FaceValue;
        if (balance + account + face < o.RealPrice - CENT) {
            throw Backend.refused("支付金额不足");
        }
        String no = Backend.jstr(d, "BuyOrderNo", "");
        PayNo paid = null;
        for (PayNo p : s.payNos) {
            if (p.BuyOrderNo.equals(no) && p.UserId == me.Id && p.OrderId == o.Id && !p.Used) {
                paid = p;
            }
        }
        // A WeChat part needs this order's unused pay number covering it.
        if (account > CENT && (paid == null || paid.Amount < account - CENT)) {
            throw Backend.refused("微信支付单号无效");
        }
        if (paid != null) {
            paid.Used = true;
        }
        o.Status = Store.PAID;
        o.PayTime = Backend.now();
        o.BalanceAmount = balance;
        o.AccountAmount = account;
        if (coupon != null) {
            coupon.Used = true;
            coupon.UsedOrderId = o.Id;
            o.CouponId = coupon.Id;
            o.FaceValue = coupon.FaceValue;
        }
        if (balance > 0) {
            s.log(me, -balance, "订单支付", o.Id, o.BuyOrderNo);
        }
        s.message(me.Id, "3", "订单" + o.BuyOrderNo + "支付成功，共" + o.RealPrice + "元", o.Id, o.LessonId, 0);
        s.message(o.TeacherId, "3", "学生" + me.Name + "已支付订单" + o.BuyOrderNo + "，请确认接单", o.Id, o.LessonId, me.Id);
        return ok(OrderApi.orderJson(o), "支付成功");
    }

    // ---------------------------------------------------------------- coupons

    static boolean valid(Coupon c) {
        String today = LocalDate.now(ZoneId.systemDefault()).toString();
        return c.ValidStart.compareTo(today) <= 0 && c.ValidEnd.compareTo(today) >= 0;
    }

    private static String millis(String date) {
        return "/Date(" + LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/";
    }

    private static String cn(String date) {
        LocalDate d = LocalDate.parse(date);
        return String.format("%d年%02d月%02d日", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    /** The caller's unused, valid coupons; with totalprice only those usable for that total. */
    private static Object coupons(Req r) {
        User me = r.me();
        double total = r.d("totalprice", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (Coupon c : Backend.store().coupons) {
            if (c.UserId == me.Id && !c.Used && valid(c) && (total <= 0 || total >= c.minTotal())) {
                rows.add(obj("Id", c.Id, "UserId", c.UserId, "FaceValue", c.FaceValue, "Number", c.Number,
                        "MinTotal", c.minTotal(), "ValidTimeStart", millis(c.ValidStart),
                        "ValidTimeEnd", millis(c.ValidEnd), "ValidTimeStartStr", cn(c.ValidStart),
                        "ValidTimeEndStr", cn(c.ValidEnd)));
            }
        }
        return ok(rows);
    }

    // ---------------------------------------------------------------- pay numbers and WeChat prepay

    private static PayNo payNo(User me, String no) {
        for (PayNo p : Backend.store().payNos) {
            if (p.BuyOrderNo.equals(no) && p.UserId == me.Id) {
                return p;
            }
        }
        throw Backend.notFound("BuyOrderNo");
    }

    /** OrderId (an unpaid order of the caller) or amount (a recharge): a new pay number. */
    private static Object buyOrderNo(Req r) {
        User me = r.me();
        Store s = Backend.store();
        PayNo p = new PayNo();
        String orderId = r.s("OrderId", "");
        if (!orderId.isEmpty()) {
            Order o = s.order(r.id("OrderId"));
            if (o == null || o.StudentId != me.Id) {
                throw Backend.notFound("OrderId");
            }
            if (o.Status != Store.UNPAID) {
                throw Backend.refused("订单状态为" + Store.statusName(o.Status) + "，不能支付");
            }
            p.OrderId = o.Id;
            // With amount: the part of the order paid by WeChat (the rest from balance and coupon).
            double part = Backend.money(r.d("amount", 0));
            if (part < 0 || part > o.RealPrice + CENT) {
                throw Backend.badFormat("amount");
            }
            p.Amount = part > 0 ? part : o.RealPrice;
        } else {
            p.Amount = Backend.money(r.d("amount", 0));
            if (p.Amount <= 0) {
                throw Backend.missing("amount");
            }
        }
        p.UserId = me.Id;
        p.BuyOrderNo = s.newOrderNo();
        p.CreateTime = Backend.now();
        s.payNos.add(p);
        return ok(obj("BuyOrderNo", p.BuyOrderNo, "Amount", p.Amount, "OrderId", p.OrderId));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Data = WxPrepayidAddParam {AMount (yuan), OrderId, BuyOrderNo}: the fields of a WeChat pay request. */
    private static Object prepay(Req r) {
        User me = r.me();
        Store s = Backend.store();
        JsonObject d = r.data();
        String no = Backend.jstr(d, "BuyOrderNo", "");
        if (no.isEmpty()) {
            throw Backend.missing("BuyOrderNo");
        }
        PayNo p = payNo(me, no);
        if (p.Used) {
            throw Backend.refused("该单号已支付");
        }
        double amount = Backend.jnum(d, "AMount", p.Amount);
        long orderId = Backend.jlong(d, "OrderId", p.OrderId);
        if (Math.abs(amount - p.Amount) > CENT || orderId != p.OrderId) {
            throw new Fail("1004", "金额或订单与单号不符");
        }
        Prepay w = new Prepay();
        // The prepay id is made locally from a random UUID, whereas in WeChat Pay a prepay id is
        // returned by WeChat's own order API; the fields signed below therefore refer to no order
        // that WeChat knows.
        w.PrepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        w.BuyOrderNo = no;
        w.UserId = me.Id;
        w.Amount = p.Amount;
        w.OrderId = p.OrderId;
        w.NonceStr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        w.TimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        w.CreateTime = Backend.now();
        s.prepays.add(w);
        Map<String, String> f = new TreeMap<>();
        f.put("appid", WX_APP_ID);
        f.put("noncestr", w.NonceStr);
        f.put("package", "Sign=WXPay");
        f.put("partnerid", WX_PARTNER_ID);
        f.put("prepayid", w.PrepayId);
        f.put("timestamp", w.TimeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        JsonObject out = obj("BuyOrderNo", no, "Amount", w.Amount, "OrderId", w.OrderId);
        for (Map.Entry<String, String> e : f.entrySet()) {
            out.addProperty(e.getKey(), e.getValue());
        }
        out.addProperty("sign", md5(sb + "key=" + WX_KEY));
        return ok(out);
    }
}
