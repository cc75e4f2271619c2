// Stand-in for the app's own backend server (the endpoints the app calls, real rules over in-memory state) and for the
// Baidu reverse-geocoding and weather web services the app reaches at R.string.geocoder_host_url / weather_host_url.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.all;
import static stubserver.Store.b;
import static stubserver.Store.d;
import static stubserver.Store.find;
import static stubserver.Store.l;
import static stubserver.Store.s;

public class BackendServer {
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final long SESSION_IDLE = 7 * 24 * 3600 * 1000L, MAX_FILE = 10 * 1024 * 1024;
    private static final List<String> MODELS = Arrays.asList("high_sided", "flatbed", "van", "semitrailer", "trailer", "other");
    private static final List<String> ACTIVE = Arrays.asList("todepart", "underway", "signing");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Store st;

    /** A refused request: HTTP status and a short plain-text message. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One exchange: parsed input, the session driver, and the answer to send. */
    private static class Req {
        final HttpExchange ex;
        final String method, path;
        final String[] seg;
        final JsonObject p = new JsonObject();
        JsonObject body = new JsonObject();
        byte[] raw;
        JsonObject me;
        int code = 200;
        String type = JSON, location, cookie;
        byte[] out = new byte[0];

        Req(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String pa = ex.getRequestURI().getPath();
            while (pa.startsWith("/")) pa = pa.substring(1);
            while (pa.endsWith("/")) pa = pa.substring(0, pa.length() - 1);
            path = pa;
            seg = pa.split("/");
        }

        String str(String k) {
            JsonElement e = p.get(k);
            if (e == null && body.has(k)) e = body.get(k);
            String v = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return v == null || v.isEmpty() ? null : v;
        }

        int num(String k, int def) {
            String v = str(k);
            return v == null ? def : Integer.parseInt(v);
        }

        long me() {
            return l(me, "id");
        }

        String base() {
            String h = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (h == null ? "127.0.0.1" : h) + "/";
        }

        void json(JsonElement e) {
            out = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
        }

        void text(int c, String t, String contentType) {
            code = c;
            type = contentType;
            out = t.getBytes(StandardCharsets.UTF_8);
        }

        void ok() {
            json(new JsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        st = new Store();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        System.out.println("[stubserver] listening on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest captcha made for this phone and purpose ("signup" or "reset"), or null. */
    public String lastCaptcha(String phone, String purpose) {
        synchronized (st) {
            return s(st.captchas.get(phone + "|" + purpose), "code");
        }
    }

    /** The area code a driver was registered with, or null for an unknown phone. */
    public String areaCodeOf(String phone) {
        synchronized (st) {
            return s(st.driverByPhone(phone), "areaCode");
        }
    }

    private void handle(HttpExchange ex) {
        Req q = new Req(ex);
        try {
            read(q);
            synchronized (st) {
                dispatch(q);
            }
        } catch (Fail f) {
            q.text(f.code, f.getMessage(), TEXT);
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | JsonParseException | ClassCastException
                | NullPointerException e) {
            q.text(400, "参数错误", TEXT);
        } catch (Exception e) {
            e.printStackTrace();
            q.text(500, "服务器错误", TEXT);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", q.type);
            if (q.location != null) ex.getResponseHeaders().set("Location", q.location);
            if (q.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + q.cookie + "; Path=/; HttpOnly");
            ex.sendResponseHeaders(q.code, q.out.length == 0 ? -1 : q.out.length);
            OutputStream os = ex.getResponseBody();
            os.write(q.out);
            os.close();
        } catch (IOException e) {
            System.out.println("[stubserver] " + e);
        } finally {
            ex.close();
        }
    }

    /** Query parameters, then a JSON or form body on top; a multipart/raw upload stays in raw. */
    private static void read(Req q) throws IOException {
        String query = q.ex.getRequestURI().getRawQuery();
        if (query != null) form(q.p, query);
        InputStream in = q.ex.getRequestBody();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
            if (bo.size() > MAX_FILE + 65536) throw new Fail(400, "文件过大");
        }
        q.raw = bo.toByteArray();
        String ct = q.ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        String text = new String(q.raw, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(q.p, text);
        } else if (!ct.startsWith("multipart/") && text.startsWith("{")) {
            q.body = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : q.body.entrySet()) {
                if (e.getValue().isJsonPrimitive() || e.getValue().isJsonNull()) q.p.add(e.getKey(), e.getValue());
            }
        }
    }

    private static void form(JsonObject p, String s) throws IOException {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            if (!v.isEmpty()) p.addProperty(k, v);
        }
    }

    private static boolean is(Req q, String method, String pattern) {
        String[] pt = pattern.split("/");
        if (!q.method.equals(method) || pt.length != q.seg.length) return false;
        for (int i = 0; i < pt.length; i++) {
            if (!pt[i].equals("*") && !pt[i].equals(q.seg[i])) return false;
        }
        return true;
    }

    private void dispatch(Req q) throws IOException {
        String path = q.path;
        boolean open = path.equals("auth") || path.startsWith("auth/") || path.equals("version") || path.startsWith("Mobile/")
                || (q.method.equals("GET") && path.startsWith("file/")) || path.startsWith("ssq/page/") || path.startsWith("ssq/contract/")
                || path.startsWith("reverse_geocoding/") || path.equals("data");
        if (!open) session(q);
        if (is(q, "POST", "auth/sign-up/captcha")) captcha(q, "signup");
        else if (is(q, "POST", "auth/password/reset/captcha")) captcha(q, "reset");
        else if (is(q, "POST", "auth/sign-up/new")) signUp(q);
        else if (is(q, "POST", "auth/password/reset")) resetPassword(q);
        else if (is(q, "POST", "auth")) login(q);
        else if (is(q, "GET", "profile/new")) q.json(st.profile(q.me));
        else if (is(q, "POST", "profile/ping")) {
            q.me.addProperty("lastPingAt", System.currentTimeMillis());
            q.json(st.profile(q.me));
        } else if (is(q, "POST", "profile/new")) updateProfile(q);
        else if (is(q, "POST", "profile/password")) changePassword(q);
        else if (is(q, "POST", "profile/location")) location(q);
        else if (is(q, "POST", "profile/audit/driver")) auditDriver(q);
        else if (is(q, "POST", "carrier/addCarrier")) addCarrier(q);
        else if (is(q, "POST", "profile/add/vehicle")) addVehicle(q);
        else if (is(q, "POST", "vehicle/del")) deleteVehicle(q);
        else if (is(q, "GET", "profile/payAccount/2.0") || is(q, "GET", "profile/payAccount")) {
            JsonObject a = find(st.payAccounts, "driverId", q.me());
            if (a != null) q.json(st.payAccount(a));
        } else if (is(q, "POST", "profile/payAccount/2.0")) bindCard(q);
        else if (is(q, "GET", "route")) {
            JsonArray a = new JsonArray();
            for (JsonObject r : all(st.routes, "driverId", q.me())) a.add(st.route(r));
            q.json(a);
        } else if (is(q, "POST", "route")) addRoute(q);
        else if (is(q, "DELETE", "route/*")) deleteRoute(q);
        else if (is(q, "GET", "pool/waybill")) hall(q);
        else if (is(q, "GET", "queue/driver/v2")) {
            st.recommend(q.me());
            JsonArray a = new JsonArray();
            for (JsonObject o : all(st.offers, "driverId", q.me())) {
                if ("open".equals(s(o, "state"))) a.add(l(o, "id"));
            }
            q.json(a);
        } else if (is(q, "GET", "order/offer") || is(q, "GET", "order/offer/*")) {
            JsonObject o = find(st.offers, "id", q.seg.length > 2 ? q.seg[2] : q.str("id"));
            if (o != null && l(o, "driverId") == q.me() && "open".equals(s(o, "state"))) q.json(st.offer(o));
        } else if (is(q, "POST", "ssq/*/signpage")) signpage(q);
        else if (is(q, "POST", "order/v2")) grab(q);
        else if (is(q, "POST", "ssq/finish/contract/*")) finishContract(q);
        else if (is(q, "GET", "pool/event") || is(q, "GET", "pool/event/*")) {
            JsonObject e = find(st.poolEvents, "id", q.seg.length > 2 ? q.seg[2] : q.str("id"));
            if (e == null) throw new Fail(404, "事件不存在");
            q.json(st.event(e));
        } else if (is(q, "GET", "order")) orders(q);
        else if (is(q, "GET", "order/*")) q.json(st.orderDetail(myOrder(q, q.seg[1])));
        else if (is(q, "POST", "ssq/preview/*")) preview(q);
        else if (is(q, "POST", "order/receipt/*")) receipt(q);
        else if (is(q, "GET", "order/shipmentSurcharge/*")) {
            JsonObject t = myOrder(q, q.seg[2]);
            q.json(st.surcharge(find(st.surcharges, "transportOrderId", l(t, "id")), l(t, "id")));
        } else if (is(q, "POST", "order/shipmentSurcharge/early/*")) surcharge(q, "early");
        else if (is(q, "POST", "order/shipmentSurcharge/later/*")) surcharge(q, "later");
        else if (is(q, "GET", "bill/income")) income(q);
        else if (is(q, "GET", "bill") || is(q, "GET", "bill/paid") || is(q, "GET", "bill/unpaid")) billList(q);
        else if (is(q, "POST", "file/upload")) upload(q);
        else if (q.method.equals("GET") && path.startsWith("file/")) {
            Store.StoredFile f = st.files.get(path.substring(5));
            if (f == null) throw new Fail(404, "文件不存在");
            q.type = contentType(path);
            q.out = f.data;
        } else if (is(q, "POST", "feedback")) feedback(q);
        else if (is(q, "GET", "version")) {
            if (st.release != null) {
                JsonObject r = st.release.deepCopy();
                String url = s(r, "appUrl");
                if (url != null && !url.startsWith("http")) r.addProperty("appUrl", q.base() + "file/" + url);
                q.json(r);
            }
        } else if (is(q, "GET", "ssq/page/*") || is(q, "GET", "ssq/contract/*")) contractPage(q);
        else if (is(q, "POST", "ssq/page/*/sign")) {
            JsonObject c = find(st.contracts, "id", q.seg[2]);
            if (c == null) throw new Fail(404, "合同不存在");
            if ("issued".equals(s(c, "state"))) {
                c.addProperty("state", "signed");
                c.addProperty("signedAt", System.currentTimeMillis());
            }
            q.code = 302;
            q.location = "/ssq/page/" + s(c, "id") + "/done";
        } else if (is(q, "GET", "ssq/page/*/done")) {
            if (find(st.contracts, "id", q.seg[2]) == null) throw new Fail(404, "合同不存在");
            q.text(200, page("签署完成", "<p>合同已签署，请返回继续接单。</p>"), "text/html; charset=utf-8");
        } else if (is(q, "POST", "Mobile/alarmListForLogistics")) alarms(q);
        else if (is(q, "POST", "Mobile/trackHistoryForLogistics")) track(q);
        else if (is(q, "GET", "reverse_geocoding/v3")) geocode(q);
        else if (is(q, "GET", "data")) weather(q);
        else throw new Fail(404, "Not Found");
    }

    /** Reverse geocoding of location=lat,lng from the gazetteer, in the service's status/result shape. */
    private void geocode(Req q) {
        JsonObject a = new JsonObject();
        String[] ll = q.str("location") == null ? new String[0] : q.str("location").split(",");
        // Any non-empty ak passes this check, whereas the real reverse-geocoding service also
        // checks the key's value and refuses one it does not recognise.
        if (q.str("ak") == null) {
            a.addProperty("status", 101);
            a.addProperty("message", "AK参数不存在");
        } else if (ll.length != 2) {
            a.addProperty("status", 2);
            a.addProperty("message", "参数错误");
        } else {
            a.addProperty("status", 0);
            // Two comma-separated parts that are not numbers make parseDouble throw, so handle
            // answers with its plain-text 400 instead of the status/message JSON the service
            // returns for bad parameters.
            a.add("result", st.place(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
        }
        q.json(a);
    }

    /** forecast_f of a seeded area id; any other area id or type gets the service's error text. */
    private void weather(Req q) {
        JsonObject f = find(st.forecasts, "areaid", q.str("areaid"));
        if (f == null || !"forecast_f".equals(q.str("type"))) {
            q.text(200, "data error", TEXT);
            return;
        }
        JsonObject r = new JsonObject(), ff = new JsonObject();
        ff.add("f1", f.get("f1"));
        r.add("f", ff);
        q.json(r);
    }

    private void session(Req q) {
        String tok = null, c = q.ex.getRequestHeaders().getFirst("Cookie"), a = q.ex.getRequestHeaders().getFirst("Authorization");
        if (c != null) {
            Matcher m = Pattern.compile("(?:^|;)\\s*SESSIONID=([^;\\s]+)").matcher(c);
            if (m.find()) tok = m.group(1);
        }
        if (tok == null && a != null && a.startsWith("Bearer ")) tok = a.substring(7).trim();
        if (tok == null) tok = q.ex.getRequestHeaders().getFirst("token");
        long[] sn = tok == null ? null : st.sessions.get(tok);
        long now = System.currentTimeMillis();
        if (sn != null && now - sn[1] > SESSION_IDLE) {
            st.sessions.remove(tok);
            sn = null;
        }
        q.me = sn == null ? null : find(st.drivers, "id", sn[0]);
        if (q.me == null) throw new Fail(401, "登录已过期，请重新登录");
        sn[1] = now;
    }

    // ---- 4-A account ----

    private void captcha(Req q, String purpose) {
        String phone = q.str("phone");
        if (phone == null || !phone.matches("\\d{11}")) throw new Fail(400, "手机号格式错误");
        boolean known = st.driverByPhone(phone) != null;
        if (purpose.equals("signup") && known) throw new Fail(409, "该手机号已注册");
        if (purpose.equals("reset") && !known) throw new Fail(404, "该手机号未注册");
        String key = phone + "|" + purpose;
        long now = System.currentTimeMillis();
        if (st.captchas.containsKey(key) && now - l(st.captchas.get(key), "createdAt") < 60000) throw new Fail(429, "请求过于频繁，请稍后再试");
        JsonObject c = new JsonObject();
        c.addProperty("code", Store.code6());
        c.addProperty("way", "call".equals(q.str("way")) ? "call" : "sms");
        c.addProperty("createdAt", now);
        c.addProperty("used", false);
        st.captchas.put(key, c);
        System.out.println("[stubserver] 验证码 " + purpose + " " + phone + " (" + s(c, "way") + "): " + s(c, "code"));
        q.ok();
    }

    private void useCaptcha(String phone, String purpose, String code) {
        JsonObject c = st.captchas.get(phone + "|" + purpose);
        if (c == null || b(c, "used") || System.currentTimeMillis() - l(c, "createdAt") > 10 * 60000 || !s(c, "code").equals(code)) {
            throw new Fail(400, "验证码错误");
        }
        c.addProperty("used", true);
    }

    private static void checkPassword(String pw) {
        if (pw == null || pw.length() < 6) throw new Fail(400, "密码至少6位");
    }

    private void signUp(Req q) {
        String phone = q.str("accountName"), pw = q.str("password");
        if (phone == null || !phone.matches("\\d{11}")) throw new Fail(400, "手机号格式错误");
        if (st.driverByPhone(phone) != null) throw new Fail(409, "该手机号已注册");
        checkPassword(pw);
        useCaptcha(phone, "signup", q.str("captcha"));
        JsonObject d = new JsonObject(), dev = new JsonObject();
        d.addProperty("id", Store.nextId(st.drivers, "id", 1));
        d.addProperty("accountName", phone);
        d.addProperty("phone", phone);
        d.addProperty("password", Store.hash(pw));
        d.addProperty("realName", "");
        d.addProperty("state", 0);
        d.addProperty("auditState", 3);
        d.addProperty("areaCode", q.str("areaCode") == null ? "000000" : q.str("areaCode"));
        d.addProperty("inviteCode", q.str("inviteCode"));
        for (String k : new String[]{"model", "imei", "system", "operator"}) dev.addProperty(k, q.str(k));
        d.add("device", dev);
        d.addProperty("createdAt", System.currentTimeMillis());
        st.drivers.add(d);
        q.json(st.profile(d));
    }

    private void resetPassword(Req q) {
        JsonObject d = st.driverByPhone(q.str("accountName"));
        if (d == null) throw new Fail(404, "该手机号未注册");
        useCaptcha(s(d, "phone"), "reset", q.str("captcha"));
        checkPassword(q.str("password"));
        d.addProperty("password", Store.hash(q.str("password")));
        st.endSessions(l(d, "id"));
        q.ok();
    }

    private void login(Req q) {
        JsonObject d = st.driverByPhone(q.str("username"));
        String pw = q.str("password");
        if (d == null || pw == null || !Store.hash(pw).equals(s(d, "password"))) throw new Fail(403, "手机号或密码错误");
        String tok = Store.token(16);
        st.sessions.put(tok, new long[]{l(d, "id"), System.currentTimeMillis()});
        JsonObject p = st.profile(d);
        p.addProperty("token", tok);
        p.addProperty("taken", tok);
        q.cookie = tok;
        q.json(p);
    }

    private void updateProfile(Req q) {
        String avatar = q.str("avatar");
        if (q.body.has("avatar")) {
            if (!st.isFile(avatar)) throw new Fail(400, "头像文件不存在");
            q.me.addProperty("avatar", avatar);
        }
        q.json(st.profile(q.me));
    }

    private void changePassword(Req q) {
        String old = q.str("oldPassword"), pw = q.str("newPassword");
        if (old == null || !Store.hash(old).equals(s(q.me, "password"))) throw new Fail(403, "原密码错误");
        checkPassword(pw);
        if (pw.equals(old)) throw new Fail(400, "新密码不能与原密码相同");
        q.me.addProperty("password", Store.hash(pw));
        st.endSessions(q.me());
        q.ok();
    }

    private void location(Req q) {
        double lat = Double.parseDouble(q.str("lat")), lng = Double.parseDouble(q.str("lng"));
        long now = System.currentTimeMillis();
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", lat);
        loc.addProperty("lng", lng);
        loc.addProperty("time", now);
        q.me.add("lastLocation", loc);
        JsonObject v = st.currentVehicle(q.me());
        if (v != null) st.addPoint(s(v, "plateNumber"), lat, lng, now, 0, 0);
        q.ok();
    }

    // ---- 4-B certification, vehicles, bank card ----

    private void checkUnaudited(Req q) {
        long a = l(q.me, "auditState");
        if (a == 0) throw new Fail(409, "资料审核中");
        if (a == 1) throw new Fail(409, "已认证");
    }

    private void attach(String ownerType, long ownerId, String type, String fileName) {
        st.attachments.removeIf(x -> ownerType.equals(s(x, "ownerType")) && l(x, "ownerId") == ownerId && type.equals(s(x, "type")));
        JsonObject a = new JsonObject();
        a.addProperty("ownerType", ownerType);
        a.addProperty("ownerId", ownerId);
        a.addProperty("type", type);
        a.addProperty("fileName", fileName);
        st.attachments.add(a);
    }

    private void auditDriver(Req q) {
        checkUnaudited(q);
        JsonObject au = q.body.getAsJsonObject("driverAudit"), dr = au.getAsJsonObject("driver");
        String name = s(dr, "realName"), idNo = s(dr, "identityId");
        if (name == null || name.trim().isEmpty()) throw new Fail(400, "请填写姓名");
        if (idNo == null || (idNo.length() != 15 && idNo.length() != 18)) throw new Fail(400, "身份证号格式错误");
        String file = null;
        JsonArray certs = au.has("certificates") ? au.getAsJsonArray("certificates") : new JsonArray();
        for (JsonElement e : certs) {
            if ("driving".equals(s(e.getAsJsonObject(), "type"))) file = s(e.getAsJsonObject(), "fileName");
        }
        if (!st.isFile(file)) throw new Fail(400, "请添加驾驶证");
        for (String k : new String[]{"drivingLicenseNum", "realName", "identityId", "qualificationCertificateNumber"}) q.me.addProperty(k, s(dr, k));
        attach("driver", q.me(), "driving", file);
        q.me.addProperty("kind", "personal");
        q.me.addProperty("auditState", 0);
        q.ok();
    }

    private void addCarrier(Req q) {
        String pw = q.str("carrierUser") == null ? null : q.str("password");
        if (!s(q.me, "phone").equals(q.str("carrierUser")) || pw == null || !Store.hash(pw).equals(s(q.me, "password"))) {
            throw new Fail(403, "账号或密码错误");
        }
        checkUnaudited(q);
        JsonObject c = q.body.getAsJsonObject("carrier");
        for (String k : new String[]{"name", "realName", "phone", "idcardNumber"}) {
            if (s(c, k) == null || s(c, k).trim().isEmpty()) throw new Fail(400, "请填写完整的企业信息");
        }
        if (!st.isFile(s(c, "businessLicenseNumPic"))) throw new Fail(400, "请上传营业执照");
        JsonObject old = find(st.carriers, "driverId", q.me()), r = new JsonObject();
        r.addProperty("id", old != null ? l(old, "id") : Store.nextId(st.carriers, "id", 1));
        r.addProperty("driverId", q.me());
        for (String k : new String[]{"name", "businessLicenseNum", "businessLicenseNumPic", "realName", "idcardNumber", "phone", "telephone", "fax"}) {
            r.addProperty(k, s(c, k));
        }
        r.addProperty("createdAt", System.currentTimeMillis());
        st.carriers.remove(old);
        st.carriers.add(r);
        attach("carrier", l(r, "id"), "business_license", s(c, "businessLicenseNumPic"));
        if (s(q.me, "realName") == null || s(q.me, "realName").isEmpty()) q.me.addProperty("realName", s(c, "realName"));
        q.me.addProperty("kind", "company");
        q.me.addProperty("auditState", 0);
        q.ok();
    }

    private void addVehicle(Req q) {
        if (l(q.me, "auditState") != 1) throw new Fail(403, "请先完成身份认证");
        JsonObject v = q.body.getAsJsonObject("vehicle");
        String plate = s(v, "plateNumber");
        if (plate == null || plate.trim().isEmpty()) throw new Fail(400, "请填写车牌号");
        if (!MODELS.contains(s(v, "model"))) throw new Fail(400, "请选择车型");
        if (d(v, "length") <= 0 || d(v, "loads") <= 0) throw new Fail(400, "请填写车长和载重");
        JsonArray certs = q.body.has("certificates") ? q.body.getAsJsonArray("certificates") : new JsonArray();
        for (JsonElement e : certs) {
            String f = s(e.getAsJsonObject(), "fileName");
            if (f != null && !f.isEmpty() && !st.isFile(f)) throw new Fail(400, "图片不存在，请重新上传");
        }
        JsonObject mine = null;
        for (JsonObject x : st.vehicles) {
            if (b(x, "deleted") || !plate.equals(s(x, "plateNumber"))) continue;
            if (l(x, "driverId") != q.me()) throw new Fail(409, "该车牌已被其他司机绑定");
            mine = x;
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("id", Store.nextId(st.vehicles, "id", 11));
            mine.addProperty("driverId", q.me());
            mine.addProperty("plateNumber", plate);
            mine.addProperty("dipperPowered", false);
            st.vehicles.add(mine);
        }
        mine.addProperty("model", s(v, "model"));
        mine.addProperty("length", d(v, "length"));
        mine.addProperty("loads", d(v, "loads"));
        mine.addProperty("vehicleLicenseNum", s(v, "vehicleLicenseNum"));
        mine.addProperty("auditState", 0);
        mine.add("refuseReason", null);
        for (JsonElement e : certs) {
            String f = s(e.getAsJsonObject(), "fileName");
            if (f != null && !f.isEmpty()) attach("vehicle", l(mine, "id"), s(e.getAsJsonObject(), "type"), f);
        }
        q.ok();
    }

    private void deleteVehicle(Req q) {
        JsonObject v = find(st.vehicles, "id", q.str("id"));
        if (v == null || l(v, "driverId") != q.me() || b(v, "deleted")) throw new Fail(404, "车辆不存在");
        for (JsonObject t : all(st.orders, "vehicleId", l(v, "id"))) {
            if (ACTIVE.contains(s(t, "state"))) throw new Fail(409, "该车辆有未完成的运单，不能删除");
        }
        v.addProperty("deleted", true);
        q.ok();
    }

    private void bindCard(Req q) {
        if (l(q.me, "auditState") != 1) throw new Fail(403, "请先完成身份认证");
        String no = q.str("accountNo"), tel = q.str("telephone"), idNo = q.str("idNo");
        if (no == null || !no.matches("\\d{16,19}")) throw new Fail(400, "银行卡号格式错误");
        if (tel == null || !tel.matches("\\d{11}")) throw new Fail(400, "手机号格式错误");
        if (!"ID".equals(q.str("idType")) || idNo == null || (idNo.length() != 15 && idNo.length() != 18)) throw new Fail(400, "身份证号格式错误");
        if (!st.bankCodes.contains(q.str("bankCode"))) throw new Fail(400, "不支持该银行");
        if (q.str("cardType") == null) throw new Fail(400, "请选择卡类型");
        JsonObject old = find(st.payAccounts, "driverId", q.me());
        String id = q.str("payAccountId");
        if (id == null && old != null) throw new Fail(409, "你已绑定了一张银行卡");
        if (id != null && (old == null || !id.equals(s(old, "payAccountId")))) throw new Fail(404, "银行卡不存在");
        JsonObject a = new JsonObject();
        a.addProperty("payAccountId", old != null ? l(old, "payAccountId") : Store.nextId(st.payAccounts, "payAccountId", 1));
        a.addProperty("driverId", q.me());
        for (String k : new String[]{"accountName", "accountNo", "bankFullname", "bankCode", "cardType", "idType", "idNo", "telephone"}) {
            a.addProperty(k, q.str(k));
        }
        a.addProperty("accountType", q.str("accountType") == null ? "P" : q.str("accountType"));
        a.addProperty("updatedAt", System.currentTimeMillis());
        st.payAccounts.remove(old);
        st.payAccounts.add(a);
        q.json(st.payAccount(a));
    }

    // ---- 4-C routes ----

    private void addRoute(Req q) {
        String a = q.str("districtA"), b = q.str("districtB");
        if (a == null || b == null || !a.matches("\\d{6}") || !b.matches("\\d{6}")) throw new Fail(400, "请选择起点和终点");
        if (a.equals(b)) throw new Fail(400, "起点和终点不能相同");
        for (JsonObject r : all(st.routes, "driverId", q.me())) {
            String x = s(r, "districtA"), y = s(r, "districtB");
            if ((x.equals(a) && y.equals(b)) || (x.equals(b) && y.equals(a))) throw new Fail(409, "不能重复添加路线");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.nextId(st.routes, "id", 1));
        r.addProperty("driverId", q.me());
        r.addProperty("districtA", a);
        r.addProperty("districtB", b);
        st.routes.add(r);
        st.recommend(q.me());
        q.json(st.route(r));
    }

    private void deleteRoute(Req q) {
        JsonObject r = find(st.routes, "id", q.seg[1]);
        if (r == null || l(r, "driverId") != q.me()) throw new Fail(404, "路线不存在");
        if (all(st.routes, "driverId", q.me()).size() <= 1) throw new Fail(409, "至少需要关注一条路线");
        st.routes.remove(r);
        q.ok();
    }

    // ---- 4-D pool, queue, grabbing, contracts ----

    private static <T> List<T> page(List<T> l, int page, int size) {
        if (page < 1 || size < 1) throw new Fail(400, "分页参数错误");
        int from = (int) Math.min((long) (page - 1) * size, l.size());
        return l.subList(from, Math.min(from + size, l.size()));
    }

    private static Comparator<JsonObject> newest(String k) {
        return (x, y) -> Long.compare(l(y, k), l(x, k));
    }

    private void hall(Req q) {
        String from = q.str("from"), to = q.str("to"), model = q.str("model"), len = q.str("length");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject w : st.waybills) {
            JsonElement dd = w.get("designatedDriverId");
            if (!"published".equals(s(w, "state")) || (dd != null && !dd.isJsonNull())) continue;
            if (from != null && !Store.areaMatches(from, s(w.getAsJsonObject("from"), "areaCode"))) continue;
            if (to != null && !Store.areaMatches(to, s(w.getAsJsonObject("to"), "areaCode"))) continue;
            if ((model != null && !model.equals(s(w, "vehicleModel"))) || (len != null && !len.equals(s(w, "vehicleLength")))) continue;
            l.add(w);
        }
        Collections.sort(l, newest("publishTime"));
        JsonArray a = new JsonArray();
        for (JsonObject w : page(l, q.num("page", 1), q.num("size", 20))) a.add(st.hallItem(w));
        q.json(a);
    }

    private JsonObject contractOf(long driverId, String waybillId) {
        for (JsonObject c : all(st.contracts, "waybillId", waybillId)) {
            if (l(c, "driverId") == driverId) return c;
        }
        return null;
    }

    private static JsonObject ssq(int errNo, String msg, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("errNo", errNo);
        r.addProperty("errMsg", msg);
        r.add("data", data);
        return r;
    }

    private void signpage(Req q) {
        String wid = q.seg[1];
        JsonObject w = find(st.waybills, "id", wid), offer = null;
        for (JsonObject o : all(st.offers, "waybillId", wid)) {
            if (l(o, "driverId") == q.me() && "open".equals(s(o, "state"))) offer = o;
        }
        if (w == null || !"published".equals(s(w, "state")) || offer == null) {
            q.json(ssq(1, "该货源已失效", null));
            return;
        }
        JsonObject c = contractOf(q.me(), wid);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", Store.token(12));
            c.addProperty("driverId", q.me());
            c.addProperty("waybillId", wid);
            c.addProperty("state", "issued");
            st.contracts.add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("shortUrl", q.base() + "ssq/page/" + s(c, "id"));
        q.json(ssq(0, "", data));
    }

    private void grab(Req q) {
        JsonObject o = find(st.offers, "id", q.str("waybillOfferId"));
        if (o == null || l(o, "driverId") != q.me()) throw new Fail(308, "该订单已被抢");
        JsonObject w = find(st.waybills, "id", s(o, "waybillId"));
        if (!"open".equals(s(o, "state")) || !"published".equals(s(w, "state"))) throw new Fail(308, "该订单已被抢");
        if (l(q.me, "auditState") != 1) throw new Fail(403, "请先完成身份认证");
        if (find(st.payAccounts, "driverId", q.me()) == null) throw new Fail(412, "您还没绑定银行卡！");
        JsonObject c = contractOf(q.me(), s(w, "id"));
        if (c == null || !"signed".equals(s(c, "state"))) throw new Fail(403, "请先签订运输合同");
        JsonObject t = new JsonObject(), v = st.currentVehicle(q.me());
        long id = Store.nextId(st.orders, "id", 9001);
        t.addProperty("id", id);
        t.addProperty("waybillId", s(w, "id"));
        t.addProperty("offerId", l(o, "id"));
        t.addProperty("driverId", q.me());
        t.add("vehicleId", v == null ? null : v.get("id"));
        t.addProperty("state", "todepart");
        t.add("price", w.get("price"));
        t.addProperty("createTime", System.currentTimeMillis());
        st.orders.add(t);
        w.addProperty("state", "dealt");
        w.addProperty("dealOrderId", id);
        for (JsonObject x : all(st.offers, "waybillId", s(w, "id"))) {
            if ("open".equals(s(x, "state"))) x.addProperty("state", x == o ? "taken" : "gone");
        }
        c.addProperty("orderId", id);
        q.json(st.orderItem(t));
    }

    private void finishContract(Req q) {
        JsonObject c = contractOf(q.me(), q.seg[3]);
        if (c == null || !"signed".equals(s(c, "state")) || l(c, "orderId") == 0) throw new Fail(409, "合同状态错误");
        c.addProperty("state", "finished");
        c.addProperty("finishedAt", System.currentTimeMillis());
        q.text(200, "success", TEXT);
    }

    private void preview(Req q) {
        JsonObject c = contractOf(q.me(), q.seg[2]);
        if (c == null || !Arrays.asList("signed", "finished").contains(s(c, "state"))) {
            q.json(ssq(1, "合同不存在", null));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "/ssq/contract/" + s(c, "id"));
        q.json(ssq(0, "", data));
    }

    private static String esc(Object o) {
        return o == null ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body style=\"font-family:sans-serif;padding:12px\"><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private void contractPage(Req q) {
        boolean sign = q.seg[1].equals("page");
        JsonObject c = find(st.contracts, "id", q.seg[2]);
        if (c == null || (!sign && "issued".equals(s(c, "state")))) throw new Fail(404, "合同不存在");
        JsonObject w = find(st.waybills, "id", s(c, "waybillId")), d = find(st.drivers, "id", l(c, "driverId"));
        StringBuilder sb = new StringBuilder("<table cellpadding=\"4\">");
        String[][] rows = {{"合同编号", s(c, "id")}, {"运单号", s(w, "id")}, {"承运司机", s(d, "realName") + " " + s(d, "phone")},
                {"托运方", s(find(st.shippers, "id", s(w, "shipperId")), "name")},
                {"起运地", s(w.getAsJsonObject("from"), "detail")}, {"目的地", s(w.getAsJsonObject("to"), "detail")},
                {"货物", Store.cargoName(w) + "，" + s(w, "weight") + "吨"}, {"运费", s(w, "price") + "元"},
                {"装货时间", Store.fmt(l(w, "expectedPickupTime"))}, {"到达时间", Store.fmt(l(w, "expectedDeliveryTime"))}};
        for (String[] r : rows) sb.append("<tr><td>").append(esc(r[0])).append("</td><td>").append(esc(r[1])).append("</td></tr>");
        sb.append("</table>");
        if (!"issued".equals(s(c, "state"))) {
            sb.append("<p>已签署：").append(esc(Store.fmt(l(c, "signedAt")))).append("</p>");
        } else {
            sb.append("<form method=\"post\" action=\"/ssq/page/").append(esc(s(c, "id")))
                    .append("/sign\"><button type=\"submit\" style=\"width:100%;padding:12px\">签署</button></form>");
        }
        q.text(200, page("运输合同", sb.toString()), "text/html; charset=utf-8");
    }

    // ---- 4-E transport orders ----

    private JsonObject myOrder(Req q, String id) {
        JsonObject t = find(st.orders, "id", id);
        if (t == null || l(t, "driverId") != q.me()) throw new Fail(404, "运单不存在");
        return t;
    }

    private void orders(Req q) {
        String state = q.str("state"), carrier = q.str("carrierId");
        if (carrier != null && Long.parseLong(carrier) != q.me()) throw new Fail(403, "无权查看");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject t : all(st.orders, "driverId", q.me())) {
            if (state == null || state.equals(s(t, "state"))) l.add(t);
        }
        Collections.sort(l, newest("createTime"));
        JsonArray a = new JsonArray();
        for (JsonObject t : page(l, q.num("page", 1), q.num("size", 10))) a.add(st.orderItem(t));
        q.json(a);
    }

    private void receipt(Req q) {
        JsonObject t = myOrder(q, q.seg[2]);
        if (!"underway".equals(s(t, "state"))) throw new Fail(409, "当前状态不能签收");
        if (b(find(st.waybills, "id", s(t, "waybillId")), "isUnload") && l(t, "unloadNotifyTime") == 0) throw new Fail(409, "尚未通知卸货");
        String f = q.str("deliveryReceipt");
        if (!st.isFile(f)) throw new Fail(400, "请上传回单照片");
        t.addProperty("state", "signing");
        t.addProperty("deliveryReceipt", f);
        t.addProperty("signInTime", System.currentTimeMillis());
        q.json(st.orderItem(t));
    }

    private void surcharge(Req q, String sec) {
        JsonObject t = myOrder(q, q.seg[3]);
        if ("closed".equals(s(t, "state"))) throw new Fail(409, "运单已关闭");
        JsonObject sc = find(st.surcharges, "transportOrderId", l(t, "id"));
        if (sc != null && sc.has(sec + "ExpenseId") && !sc.get(sec + "ExpenseId").isJsonNull()) throw new Fail(409, "已提交");
        JsonObject charge = new JsonObject();
        for (Map.Entry<String, JsonElement> e : q.body.entrySet()) {
            String k = e.getKey(), v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim();
            if (k.endsWith("Receipt") || k.endsWith("Receipts")) {
                for (String f : v.split(",")) {
                    if (!f.isEmpty() && !st.isFile(f)) throw new Fail(400, "回单图片不存在，请重新上传");
                }
            } else if (!k.equals("otherDesc") && !v.isEmpty() && !v.matches("\\d+(\\.\\d{1,2})?")) {
                throw new Fail(400, "金额格式错误");
            }
            charge.addProperty(k, v);
        }
        if (sc == null) {
            sc = new JsonObject();
            sc.addProperty("id", Store.nextId(st.surcharges, "id", 1));
            sc.addProperty("transportOrderId", l(t, "id"));
            st.surcharges.add(sc);
        }
        long exp = 70000;
        for (JsonObject x : st.surcharges) exp = Math.max(exp, Math.max(l(x, "earlyExpenseId"), l(x, "laterExpenseId")));
        sc.add(sec + "Charge", charge);
        sc.addProperty(sec + "ExpenseId", exp + 1);
        sc.addProperty(sec + "TransactionId", "T" + (exp + 1));
        q.json(st.surcharge(sc, l(t, "id")));
    }

    // ---- 4-F bills ----

    private List<JsonObject> bills(Req q, Boolean paid) {
        Long from = Store.parseTime(q.str("startTime")), to = Store.parseTime(q.str("endTime"));
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject b : all(st.bills, "driverId", q.me())) {
            long t = l(b, "createTime");
            if ((from == null || t >= from) && (to == null || t <= to) && (paid == null || paid == b(b, "isPay"))) l.add(b);
        }
        Collections.sort(l, newest("createTime"));
        return l;
    }

    private void income(Req q) {
        Calendar c = Calendar.getInstance(Store.TZ);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        double paid = 0, unpaid = 0, older = 0;
        for (JsonObject b : bills(q, null)) {
            if (b(b, "isPay")) paid += d(b, "amount");
            else if (l(b, "createTime") >= c.getTimeInMillis()) unpaid += d(b, "amount");
            else older += d(b, "amount");
        }
        JsonObject r = new JsonObject();
        r.addProperty("paid", paid);
        r.addProperty("unpaid", unpaid);
        r.addProperty("allunpaid", older);
        r.addProperty("total", paid);
        q.json(r);
    }

    private void billList(Req q) {
        List<JsonObject> l = bills(q, q.seg.length == 1 ? null : Boolean.valueOf(q.seg[1].equals("paid")));
        double total = 0;
        for (JsonObject b : l) total += d(b, "amount");
        JsonArray a = new JsonArray();
        for (JsonObject b : page(l, q.num("page", 1), q.num("size", 10))) a.add(st.bill(b));
        JsonObject r = new JsonObject();
        r.addProperty("total", total);
        r.add("bills", a);
        q.json(r);
    }

    // ---- 4-G files, feedback ----

    private static String contentType(String name) {
        String e = Store.ext(name);
        return e.equals("jpg") || e.equals("jpeg") ? "image/jpeg" : e.equals("png") ? "image/png" : e.equals("amr") ? "audio/amr"
                : e.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private void upload(Req q) {
        String ct = q.ex.getRequestHeaders().getFirst("Content-Type"), fileName = null;
        ct = ct == null ? "" : ct;
        byte[] data = q.raw;
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && bm.find()) {
            // byte-preserving view of the body to find the part named "file"
            String all = new String(q.raw, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
            data = null;
            for (String part : all.split(Pattern.quote(sep))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = new String(part.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (!head.matches("(?is).*name=\"file\".*")) continue;
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fm.find()) fileName = fm.group(1);
                String content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                data = content.getBytes(StandardCharsets.ISO_8859_1);
                Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                ct = tm.find() ? tm.group(1) : "";
                break;
            }
        }
        if (data == null || data.length == 0) throw new Fail(400, "文件为空");
        if (data.length > MAX_FILE) throw new Fail(400, "文件过大");
        String ext = fileName == null ? "" : Store.ext(fileName);
        if (!ext.matches("[a-z0-9]{1,5}")) {
            String t = ct.toLowerCase();
            ext = t.contains("png") ? "png" : t.startsWith("image/") ? "jpg" : t.startsWith("audio/") ? "amr" : "bin";
        }
        String name = Store.token(8) + "." + ext;
        st.files.put(name, new Store.StoredFile(data, q.me()));
        q.text(200, name, TEXT);
    }

    private void feedback(Req q) {
        String f = q.str("attachmentFile1");
        if (!st.isFile(f)) throw new Fail(400, "请先录制语音");
        long now = System.currentTimeMillis();
        for (JsonObject x : all(st.feedbacks, "driverId", q.me())) {
            if (f.equals(s(x, "attachmentFile1")) && now - l(x, "createdAt") < 10000) {
                q.ok();
                return;
            }
        }
        JsonObject fb = new JsonObject();
        fb.addProperty("id", Store.nextId(st.feedbacks, "id", 1));
        fb.addProperty("driverId", q.me());
        fb.addProperty("attachmentFile1", f);
        fb.addProperty("createdAt", now);
        st.feedbacks.add(fb);
        q.ok();
    }

    // ---- 4-H vehicle tracking (北斗) ----

    private static JsonObject beidou(int code, String msg, JsonArray data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        if (msg != null) r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    private void alarms(Req q) {
        String plate = q.str("licensePlate");
        JsonObject v = null;
        for (JsonObject x : st.vehicles) {
            if (!b(x, "deleted") && b(x, "dipperPowered") && String.valueOf(plate).equals(s(x, "plateNumber"))) v = x;
        }
        if (v == null) {
            q.json(beidou(1, "车辆不存在", null));
            return;
        }
        List<JsonObject> l = new ArrayList<JsonObject>(all(st.alarms, "plateNumber", plate));
        Collections.sort(l, newest("time"));
        JsonArray a = new JsonArray();
        for (JsonObject x : page(l, q.num("pageIndex", 1), q.num("pageCount", 10))) a.add(Store.alarm(x));
        q.json(beidou(0, null, a));
    }

    private void track(Req q) {
        Long from = Store.parseTime(q.str("from")), to = Store.parseTime(q.str("to"));
        if (from == null || to == null || to < from || to - from > 31 * 24 * 3600 * 1000L) {
            q.json(beidou(1, "查询时间段无效（不能超过31天）", null));
            return;
        }
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject p : all(st.points, "plateNumber", q.str("licensePlate"))) {
            if (l(p, "time") >= from && l(p, "time") <= to) l.add(p);
        }
        Collections.sort(l, (x, y) -> Long.compare(l(x, "time"), l(y, "time")));
        JsonArray a = new JsonArray();
        for (JsonObject p : l) a.add(Store.trackPoint(p));
        q.json(beidou(0, null, a));
    }
}
