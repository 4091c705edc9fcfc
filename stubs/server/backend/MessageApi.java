// Part of the backend stand-in (stubs/server): stands in for the server's message endpoints:
// a user's messages (made by the other APIs when things happen) and a teacher's invitation to a
// student, which becomes an offer the student can book.
package backend;

import backend.Backend.Req;
import backend.Store.Demand;
import backend.Store.Message;
import backend.Store.Offer;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.ok;

final class MessageApi {

    /** LastTime / LastQueryTime format: milliseconds, so that no message is missed. */
    static final DateTimeFormatter LAST = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private MessageApi() {
    }

    static void register() {
        Backend.route(true, MessageApi::query, "/api/Message/QueryMessages");
        Backend.route(true, MessageApi::send, "/api/Message/SendMessage");
    }

    private static String last(long millis) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(LAST);
    }

    private static long parseLast(String s) {
        try {
            return LocalDateTime.parse(s, LAST).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(s, Backend.TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 999;
            } catch (DateTimeParseException e2) {
                throw Backend.badFormat("LastQueryTime");
            }
        }
    }

    /** LastQueryTime: the messages newer than it ("" = all); else pageIndex (from 1) / pageSize. Newest first. */
    private static Object query(Req r) {
        User me = r.me();
        List<Message> mine = new ArrayList<>();
        long newest = 0;
        for (Message m : Backend.store().messages) {
            if (m.UserId == me.Id) {
                mine.add(m);
                newest = Math.max(newest, m.Time);
            }
        }
        mine.sort(Comparator.comparingLong((Message m) -> m.Time).reversed());
        String since = r.s("LastQueryTime");
        List<Message> out;
        if (since != null) {
            long t = since.isEmpty() ? Long.MIN_VALUE : parseLast(since);
            out = new ArrayList<>();
            for (Message m : mine) {
                if (m.Time > t) {
                    out.add(m);
                }
            }
        } else {
            out = Backend.page(mine, r.i("pageIndex", 1), 1, r.i("pageSize", 0));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Message m : out) {
            String time = Backend.time(m.Time);
            rows.add(obj("Id", String.valueOf(m.Id), "DataId", m.DataId, "DataId2", m.DataId2,
                    "Sender", String.valueOf(m.Sender), "Message_type", m.Type, "Message_content", m.Content,
                    "CreateTime", time, "CreateTimeStr", time));
        }
        JsonObject res = ok(rows);
        res.addProperty("LastTime", newest > 0 ? last(newest) : since == null ? "" : since);
        return res;
    }

    /** A teacher invites a student (ContactId): an offer on the student's latest demand, and a type-1 message. */
    private static Object send(Req r) {
        User me = r.me();
        Store s = Backend.store();
        if (me.Role != 1) {
            throw Backend.refused("只有老师可以发送邀请");
        }
        User student = s.user(r.id("ContactId"));
        if (student == null || student.Role != 2) {
            throw new Backend.Fail("1011", "个人用户信息不存在");
        }
        String text = r.s("SendMessage", "");
        String type = r.s("MessageType", "1");
        if (!type.matches("[1-4]")) {
            throw Backend.badFormat("MessageType");
        }
        Demand demand = null;
        for (Demand d : s.demands) {
            if (d.UserId == student.Id) {
                demand = d;
            }
        }
        Offer o = new Offer();
        o.Id = s.newId();
        o.TeacherId = me.Id;
        o.StudentId = student.Id;
        o.DemandId = demand == null ? 0 : demand.Id;
        o.Price = demand != null && demand.Price > 0 ? demand.Price : s.minPrice(me);
        o.Remark = text;
        o.CreateTime = Backend.now();
        s.offers.add(o);
        Message m = s.message(student.Id, type, text.isEmpty() ? me.Name + "老师邀请您上课" : text, o.Id, o.DemandId, me.Id);
        return ok(obj("OfferId", o.Id, "MessageId", m.Id), "发送成功");
    }
}
