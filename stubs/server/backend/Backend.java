// Part of the backend stand-in (stubs/server): stands in for the tutoring market's REST server.
// This file is its core: the HTTP server on 127.0.0.1, request parsing, routing, the JSON
// envelope, the token check and the image routes. The *Api files register the endpoints.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final Store STORE = new Store();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<Integer, byte[]> PNGS = new HashMap<>();
    private static HttpServer server;
    private static String base = "";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    static {
        AccountApi.register();
        TeacherApi.register();
        DemandApi.register();
        OrderApi.register();
        EvaluationApi.register();
        MessageApi.register();
        NewsApi.register();
        WalletApi.register();
    }

    private Backend() {
    }

    /** Starts the stand-in once on a free port of 127.0.0.1, sets service.url and returns it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so that the dispatcher thread is a daemon too and a
            // JVM that used the stand-in can end on its own.
            Thread starter = new Thread(server::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("service.url", base);
        return base;
    }

    /** Re-seeds the store from seed.json. */
    public static void reset() {
        synchronized (STORE) {
            STORE.load();
        }
    }

    public static Store store() {
        return STORE;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /** Registers a handler for one or more paths; auth=true needs UserId + a live token. */
    static void route(boolean auth, Handler handler, String... paths) {
        for (String p : paths) {
            ROUTES.put(p.toLowerCase(Locale.ROOT), new Route(auth, handler));
        }
    }

    // ---------------------------------------------------------------- serving

    private static void serve(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        String key = path.toLowerCase(Locale.ROOT);
        while (key.length() > 1 && key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        try {
            // Any /img/ id of one to nine digits is answered with a generated 48x48 solid-colour
            // PNG rather than a stored picture, so every such id exists here. Other ids get a 404.
            if (key.startsWith("/img/")) {
                String id = key.substring(5).replace(".png", "");
                if (id.matches("\\d{1,9}")) {
                    sendRaw(ex, 200, "image/png", png(Integer.parseInt(id)));
                } else {
                    sendRaw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (key.startsWith("/upload/")) {
                Store.Upload up;
                synchronized (STORE) {
                    up = STORE.upload(path.substring(8));
                }
                if (up == null) {
                    sendRaw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendRaw(ex, 200, up.Type, up.Bytes);
                }
                return;
            }
            Route route = ROUTES.get(key);
            if (route == null) {
                sendRaw(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = Req.parse(ex);
            Object out;
            int status = 200;
            synchronized (STORE) {
                try {
                    req.user = STORE.tokenUser(req.s("UserId"), req.s("token"));
                    if (route.auth && req.user == null) {
                        throw new Fail("115", "Token超时错误，请重新登录");
                    }
                    out = route.handler.handle(req);
                } catch (Fail f) {
                    status = f.http;
                    out = obj("result_code", f.code, "msg", f.getMessage(), "request", path);
                }
            }
            byte[] body = (out instanceof JsonElement ? GSON.toJson((JsonElement) out) : GSON.toJson(out))
                    .getBytes(StandardCharsets.UTF_8);
            sendRaw(ex, status, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = GSON.toJson(obj("result_code", "1001", "msg", "系统错误", "request", path))
                    .getBytes(StandardCharsets.UTF_8);
            try {
                sendRaw(ex, 500, "application/json; charset=utf-8", body);
            } catch (IOException ignored) {
                ex.close();
            }
        }
    }

    private static void sendRaw(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- answers

    static JsonObject ok(Object data) {
        return ok(data, "成功");
    }

    static JsonObject ok(Object data, String msg) {
        return obj("result_code", "1", "msg", msg, "Data", data == null ? new JsonArray() : data);
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            a.add(tree(o));
        }
        return a;
    }

    static <T> List<T> page(List<T> all, int pageNo, int firstPage, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, pageNo - firstPage) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** Absolute URL of a path served here ("" stays ""). */
    static String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return base + path;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- errors

    static final class Fail extends RuntimeException {
        final String code;
        final int http;

        Fail(String code, String msg) {
            this(code, msg, 200);
        }

        Fail(String code, String msg, int http) {
            super(msg);
            this.code = code;
            this.http = http;
        }
    }

    static Fail missing(String name) {
        return new Fail("1003", "缺少必要参数(" + name + ")");
    }

    static Fail badFormat(String name) {
        return new Fail("1004", "字段数据格式有误(" + name + ")");
    }

    static Fail notFound(String what) {
        return new Fail("1013", "根据条件查询不到数据(" + what + ")");
    }

    static Fail refused(String msg) {
        return new Fail("1002", msg);
    }

    // ---------------------------------------------------------------- requests

    static final class FilePart {
        String name;
        String fileName;
        String type;
        byte[] bytes;
    }

    /** One request: params from query, form body and multipart text parts, names case-insensitive. */
    static final class Req {
        final String path;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<FilePart> files = new ArrayList<>();
        Store.User user;

        private Req(String path) {
            this.path = path;
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req(ex.getRequestURI().getPath());
            r.form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("multipart/form-data")) {
                r.multipart(body, boundary(type));
            } else if (body.length > 0) {
                r.form(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static String boundary(String type) {
            for (String part : type.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    String b = p.substring(9);
                    return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
                }
            }
            return "";
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                String name = null;
                String fileName = null;
                String ctype = null;
                for (String line : head.split("\r\n")) {
                    String l = line.toLowerCase(Locale.ROOT);
                    if (l.startsWith("content-disposition")) {
                        name = attr(line, "name");
                        fileName = attr(line, "filename");
                    } else if (l.startsWith("content-type")) {
                        ctype = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) {
                    if (fileName != null) {
                        FilePart f = new FilePart();
                        f.name = name;
                        f.fileName = fileName;
                        f.type = ctype;
                        f.bytes = data;
                        files.add(f);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String line, String name) {
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                    String v = p.substring(name.length() + 1);
                    return v.startsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The param, trimmed, or null when absent. */
        String s(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }

        String s(String name, String def) {
            String v = s(name);
            return v == null ? def : v;
        }

        String need(String name) {
            String v = s(name);
            if (v == null || v.isEmpty()) {
                throw missing(name);
            }
            return v;
        }

        int i(String name, int def) {
            String v = s(name);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw badFormat(name);
            }
        }

        double d(String name, double def) {
            String v = s(name);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw badFormat(name);
            }
        }

        long id(String name) {
            String v = need(name);
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw badFormat(name);
            }
        }

        /** The Data param parsed as a JSON object. */
        JsonObject data() {
            String v = need("Data");
            try {
                JsonElement e = JsonParser.parseString(v);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // falls through to the format error
            }
            throw badFormat("Data");
        }

        /** The Data param as a bare id. */
        long dataId() {
            return id("Data");
        }

        Store.User me() {
            if (user == null) {
                throw new Fail("115", "Token超时错误，请重新登录");
            }
            return user;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON fields of Data

    /** Member of o, name case-insensitive, or null. */
    static JsonElement field(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
                return e.getValue();
            }
        }
        return null;
    }

    static String jstr(JsonObject o, String name, String def) {
        JsonElement e = field(o, name);
        return e == null ? def : (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    static double jnum(JsonObject o, String name, double def) {
        String v = jstr(o, name, "");
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw badFormat(name);
        }
    }

    static long jlong(JsonObject o, String name, long def) {
        return (long) jnum(o, name, def);
    }

    static int jint(JsonObject o, String name, int def) {
        return (int) jnum(o, name, def);
    }

    // ---------------------------------------------------------------- images

    /** A small solid-colour PNG, a different colour per image id. */
    static synchronized byte[] png(int id) {
        byte[] cached = PNGS.get(id);
        if (cached != null) {
            return cached;
        }
        int rgb = hueToRgb((id * 0.618034) % 1.0);
        int w = 48;
        int h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        byte[] png = out.toByteArray();
        PNGS.put(id, png);
        return png;
    }

    /** Saturated colour of the given hue (0..1), as 0xRRGGBB. */
    private static int hueToRgb(double hue) {
        double h6 = hue * 6;
        int sector = (int) h6;
        double f = h6 - sector;
        int hi = 217;
        int lo = 98;
        int up = (int) (lo + (hi - lo) * f);
        int down = (int) (hi - (hi - lo) * f);
        int[][] rgb = {{hi, up, lo}, {down, hi, lo}, {lo, hi, up}, {lo, down, hi}, {up, lo, hi}, {hi, lo, down}};
        int[] c = rgb[sector % 6];
        return (c[0] << 16) | (c[1] << 8) | c[2];
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
