// Stand-in for the app's backend data (and the gazetteer and forecasts of the geocoding and weather stand-ins): state loaded from seed.json, shared rules, response shapes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class Store {
    static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
    static final long MIN = 60000L;
    private static final Set<String> TIME_KEYS = new HashSet<String>(Arrays.asList("publishTime", "expectedPickupTime",
            "expectedDeliveryTime", "createdAt", "createTime", "departTime", "unloadNotifyTime", "signInTime", "completedAt",
            "closedAt", "signedAt", "finishedAt", "payTime", "time", "lastPingAt"));
    private static final SecureRandom RND = new SecureRandom();

    final long start = System.currentTimeMillis();
    final List<JsonObject> drivers = new ArrayList<JsonObject>(), vehicles = new ArrayList<JsonObject>(),
            payAccounts = new ArrayList<JsonObject>(), routes = new ArrayList<JsonObject>(), shippers = new ArrayList<JsonObject>(),
            waybills = new ArrayList<JsonObject>(), offers = new ArrayList<JsonObject>(), contracts = new ArrayList<JsonObject>(),
            orders = new ArrayList<JsonObject>(), surcharges = new ArrayList<JsonObject>(), bills = new ArrayList<JsonObject>(),
            poolEvents = new ArrayList<JsonObject>(), alarms = new ArrayList<JsonObject>(), points = new ArrayList<JsonObject>(),
            attachments = new ArrayList<JsonObject>(), carriers = new ArrayList<JsonObject>(), feedbacks = new ArrayList<JsonObject>(),
            places = new ArrayList<JsonObject>(), forecasts = new ArrayList<JsonObject>();
    final Set<String> bankCodes = new HashSet<String>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    final Map<String, long[]> sessions = new HashMap<String, long[]>();      // token -> {driverId, lastSeen}
    final Map<String, JsonObject> captchas = new HashMap<String, JsonObject>(); // phone|purpose -> latest captcha
    JsonObject release;

    static class StoredFile {
        final byte[] data;
        final long owner;

        StoredFile(byte[] data, long owner) {
            this.data = data;
            this.owner = owner;
        }
    }

    Store() throws IOException {
        JsonObject seed;
        Reader r = new InputStreamReader(openSeed(), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
        resolveTimes(seed);
        Object[][] lists = {{"drivers", drivers}, {"vehicles", vehicles}, {"payAccounts", payAccounts}, {"routes", routes},
                {"shippers", shippers}, {"waybills", waybills}, {"offers", offers}, {"contracts", contracts}, {"orders", orders},
                {"surcharges", surcharges}, {"bills", bills}, {"poolEvents", poolEvents}, {"alarms", alarms},
                {"attachments", attachments}, {"carriers", carriers}, {"places", places}, {"forecasts", forecasts}};
        for (Object[] e : lists) {
            JsonArray a = seed.has((String) e[0]) ? seed.getAsJsonArray((String) e[0]) : new JsonArray();
            for (JsonElement x : a) {
                @SuppressWarnings("unchecked") List<JsonObject> l = (List<JsonObject>) e[1];
                l.add(x.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("bankCodes")) bankCodes.add(e.getAsString());
        release = seed.has("release") && seed.get("release").isJsonObject() ? seed.getAsJsonObject("release") : null;
        for (JsonObject d : drivers) {
            d.addProperty("accountName", s(d, "phone"));
            d.addProperty("password", hash(s(d, "password")));
        }
        for (JsonElement e : seed.getAsJsonArray("files")) files.put(e.getAsString(), new StoredFile(placeholder(e.getAsString()), 0));
        // every order holds its waybill and an offer that it took
        for (JsonObject o : orders) {
            JsonObject w = find(waybills, "id", s(o, "waybillId"));
            w.addProperty("state", "dealt");
            w.addProperty("dealOrderId", l(o, "id"));
            JsonObject of = ensureOffer(w, l(o, "driverId"), w.has("designatedDriverId") && !w.get("designatedDriverId").isJsonNull(), "taken");
            o.addProperty("offerId", l(of, "id"));
        }
        for (JsonObject of : offers) {
            if ("open".equals(s(of, "state")) && !"published".equals(s(find(waybills, "id", s(of, "waybillId")), "state"))) {
                of.addProperty("state", "gone");
            }
        }
        for (JsonObject w : waybills) publish(w);
        for (JsonObject b : bills) {
            JsonObject o = find(orders, "id", s(b, "orderId"));
            fillBill(b, o, find(waybills, "id", s(o, "waybillId")));
        }
        for (JsonElement e : seed.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject();
            JsonArray a = t.getAsJsonArray("from"), z = t.getAsJsonArray("to");
            int step = t.get("stepMinutes").getAsInt(), n = t.get("hours").getAsInt() * 60 / step;
            double la0 = a.get(0).getAsDouble(), ln0 = a.get(1).getAsDouble(), dla = z.get(0).getAsDouble() - la0, dln = z.get(1).getAsDouble() - ln0;
            long t0 = start - (long) n * step * MIN;
            double dir = (Math.toDegrees(Math.atan2(dln, dla)) + 360) % 360;
            for (int i = 0; i <= n; i++) {
                double f = (double) i / n;
                addPoint(s(t, "plateNumber"), la0 + dla * f, ln0 + dln * f, t0 + (long) i * step * MIN,
                        Math.round((55 + 20 * Math.sin(i / 7.0)) * 10) / 10.0, (int) dir);
            }
        }
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/stubserver/seed.json"));
    }

    /** Seed times are minutes relative to the start, or "M<k>+<n>d" = n days into the k-th month from this one. */
    private void resolveTimes(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveTimes(x);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                JsonElement v = m.getValue();
                if (!TIME_KEYS.contains(m.getKey()) || !v.isJsonPrimitive()) {
                    resolveTimes(v);
                } else if (v.getAsJsonPrimitive().isNumber()) {
                    m.setValue(new com.google.gson.JsonPrimitive(start + v.getAsLong() * MIN));
                } else {
                    Matcher mt = Pattern.compile("M(-?\\d+)(?:\\+(\\d+)d)?").matcher(v.getAsString());
                    if (!mt.matches()) continue;
                    Calendar c = Calendar.getInstance(TZ);
                    c.setTimeInMillis(start);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.HOUR_OF_DAY, 10);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    c.add(Calendar.MONTH, Integer.parseInt(mt.group(1)));
                    int days = mt.group(2) == null ? 0 : Integer.parseInt(mt.group(2));
                    c.add(Calendar.DAY_OF_MONTH, days);
                    long t = c.getTimeInMillis();
                    m.setValue(new com.google.gson.JsonPrimitive(t > start ? start - (days + 1) * MIN : t));
                }
            }
        }
    }

    private static byte[] placeholder(String name) throws IOException {
        String ext = ext(name);
        if (!ext.equals("jpg") && !ext.equals("png")) return ("placeholder " + name).getBytes(StandardCharsets.UTF_8);
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // ---- small helpers ----

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject find(List<JsonObject> list, String k, Object v) {
        if (v == null) return null;
        for (JsonObject o : list) {
            if (String.valueOf(v).equals(s(o, k))) return o;
        }
        return null;
    }

    static List<JsonObject> all(List<JsonObject> list, String k, Object v) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            if (String.valueOf(v).equals(s(o, k))) r.add(o);
        }
        return r;
    }

    static long nextId(List<JsonObject> list, String k, long first) {
        long m = first - 1;
        for (JsonObject o : list) m = Math.max(m, l(o, k));
        return m + 1;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String code6() {
        return String.format("%06d", RND.nextInt(1000000));
    }

    static String hash(String pw) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("stub:" + pw).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String fmt(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TZ);
        return f.format(t);
    }

    /** Epoch ms or "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd"; null for an absent bound. */
    static Long parseTime(String v) {
        if (v == null || v.isEmpty()) return null;
        if (v.matches("\\d{9,}")) return Long.parseLong(v);
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setTimeZone(TZ);
            f.setLenient(false);
            try {
                if (v.length() == p.length()) return f.parse(v).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new NumberFormatException(v);
    }

    /** Area prefix: "320100" -> "3201", "320000" -> "32". */
    static boolean areaMatches(String filter, String area) {
        String c = filter;
        for (int i = 0; i < 2 && c.length() > 2 && c.endsWith("00"); i++) c = c.substring(0, c.length() - 2);
        return area != null && area.startsWith(c);
    }

    // ---- rules shared by several endpoints ----

    JsonObject driverByPhone(String phone) {
        return find(drivers, "phone", phone);
    }

    void endSessions(long driverId) {
        sessions.values().removeIf(v -> v[0] == driverId);
    }

    boolean isFile(String name) {
        return name != null && files.containsKey(name);
    }

    void addPoint(String plate, double lat, double lng, long time, double speed, int direction) {
        JsonObject p = new JsonObject();
        p.addProperty("plateNumber", plate);
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("time", time);
        p.addProperty("speed", speed);
        p.addProperty("direction", direction);
        points.add(p);
    }

    List<JsonObject> vehiclesOf(long driverId) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject v : all(vehicles, "driverId", driverId)) {
            if (!b(v, "deleted")) r.add(v);
        }
        return r;
    }

    /** The first approved vehicle, else the first one, else null. */
    JsonObject currentVehicle(long driverId) {
        List<JsonObject> vl = vehiclesOf(driverId);
        for (JsonObject v : vl) {
            if (l(v, "auditState") == 1) return v;
        }
        return vl.isEmpty() ? null : vl.get(0);
    }

    JsonObject ensureOffer(JsonObject w, long driverId, boolean specific, String state) {
        for (JsonObject o : all(offers, "waybillId", s(w, "id"))) {
            if (l(o, "driverId") == driverId) return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(offers, "id", 501));
        o.addProperty("waybillId", s(w, "id"));
        o.addProperty("driverId", driverId);
        o.addProperty("isSpecific", specific);
        o.addProperty("state", state);
        o.addProperty("createdAt", System.currentTimeMillis());
        offers.add(o);
        return o;
    }

    /** Offers of a published waybill: the designated driver's, or those of every driver whose route matches. */
    void publish(JsonObject w) {
        if (!"published".equals(s(w, "state"))) return;
        JsonElement dd = w.get("designatedDriverId");
        if (dd != null && !dd.isJsonNull()) {
            ensureOffer(w, dd.getAsLong(), true, "open");
            return;
        }
        for (JsonObject r : routes) {
            if (routeMatches(r, w)) ensureOffer(w, l(r, "driverId"), false, "open");
        }
    }

    void recommend(long driverId) {
        for (JsonObject w : waybills) {
            if (!"published".equals(s(w, "state")) || (w.has("designatedDriverId") && !w.get("designatedDriverId").isJsonNull())) continue;
            for (JsonObject r : all(routes, "driverId", driverId)) {
                if (routeMatches(r, w)) ensureOffer(w, driverId, false, "open");
            }
        }
    }

    private static boolean routeMatches(JsonObject r, JsonObject w) {
        return areaMatches(s(r, "districtA"), s(w.getAsJsonObject("from"), "areaCode"))
                && areaMatches(s(r, "districtB"), s(w.getAsJsonObject("to"), "areaCode"));
    }

    /** Bill of a completed order: price plus the numeric surcharges submitted so far. */
    void fillBill(JsonObject b, JsonObject o, JsonObject w) {
        double amount = d(o, "price");
        JsonObject sc = find(surcharges, "transportOrderId", l(o, "id"));
        for (String sec : new String[]{"earlyCharge", "laterCharge"}) {
            if (sc == null || !sc.has(sec) || !sc.get(sec).isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> e : sc.getAsJsonObject(sec).entrySet()) {
                String k = e.getKey(), v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
                if (!k.endsWith("Receipt") && !k.endsWith("Receipts") && !k.equals("otherDesc") && v.matches("\\d+(\\.\\d+)?")) {
                    amount += Double.parseDouble(v);
                }
            }
        }
        b.addProperty("driverId", l(o, "driverId"));
        b.addProperty("waybillId", s(w, "id"));
        b.addProperty("fromDetail", s(w.getAsJsonObject("from"), "detail"));
        b.addProperty("toDetail", s(w.getAsJsonObject("to"), "detail"));
        b.addProperty("amount", amount);
        b.addProperty("createTime", l(o, "completedAt"));
    }

    // ---- response shapes ----

    /** Reverse-geocoding result for the point: the address parts of the gazetteer place nearest to it. */
    JsonObject place(double lat, double lng) {
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonObject p : places) {
            double dy = d(p, "lat") - lat, dx = (d(p, "lng") - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestDist) {
                bestDist = dx * dx + dy * dy;
                best = p;
            }
        }
        JsonObject r = new JsonObject(), c = new JsonObject();
        for (String k : new String[]{"province", "city", "district", "street", "adcode"}) c.addProperty(k, s(best, k));
        String province = s(best, "province").equals(s(best, "city")) ? "" : s(best, "province");
        r.addProperty("formatted_address", province + s(best, "city") + s(best, "district") + s(best, "street"));
        r.add("addressComponent", c);
        return r;
    }

    JsonObject vehicle(JsonObject v) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "driverId", "plateNumber", "model", "length", "loads", "dipperPowered", "vehicleLicenseNum",
                "auditState", "refuseReason"}) {
            r.add(k, v.has(k) ? v.get(k) : JsonNull.INSTANCE);
        }
        r.addProperty("approved", l(v, "auditState") == 1 ? 1 : 0);
        return r;
    }

    JsonObject profile(JsonObject d) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "accountName", "phone", "realName", "avatar", "state", "auditState", "auditRefuseReason", "kind",
                "identityId", "drivingLicenseNum", "qualificationCertificateNumber"}) {
            p.add(k, d.has(k) ? d.get(k) : JsonNull.INSTANCE);
        }
        p.addProperty("approved", l(d, "auditState") == 1);
        JsonObject cur = currentVehicle(l(d, "id"));
        p.add("vehicle", cur == null ? JsonNull.INSTANCE : vehicle(cur));
        JsonArray vl = new JsonArray();
        for (JsonObject v : vehiclesOf(l(d, "id"))) vl.add(vehicle(v));
        p.add("vehicleList", vl);
        return p;
    }

    static String cargoName(JsonObject w) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : w.getAsJsonArray("shipments")) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s(e.getAsJsonObject(), "cargoName"));
        }
        return sb.toString();
    }

    private static void waybillKeys(JsonObject r, JsonObject w) {
        r.addProperty("wayBillId", s(w, "id"));
        r.addProperty("waybillId", s(w, "id"));
        r.addProperty("fromAreaCode", s(w.getAsJsonObject("from"), "areaCode"));
        r.addProperty("toAreaCode", s(w.getAsJsonObject("to"), "areaCode"));
    }

    JsonObject hallItem(JsonObject w) {
        JsonObject r = new JsonObject();
        r.addProperty("id", s(w, "id"));
        waybillKeys(r, w);
        for (String k : new String[]{"vehicleModel", "vehicleLength", "cargoType", "weight", "volume", "publishTime", "price"}) r.add(k, w.get(k));
        r.addProperty("phone", s(find(shippers, "id", s(w, "shipperId")), "phone"));
        return r;
    }

    private static void cargoKeys(JsonObject r, JsonObject w, boolean specific) {
        r.addProperty("cargoName", cargoName(w));
        r.add("weight", w.get("weight"));
        r.add("volume", w.get("volume"));
        r.addProperty("isSpecific", specific);
        r.addProperty("specific", specific);
        r.add("expectedPickupTime", w.get("expectedPickupTime"));
        r.add("expectedDeliveryTime", w.get("expectedDeliveryTime"));
    }

    JsonObject offer(JsonObject o) {
        JsonObject w = find(waybills, "id", s(o, "waybillId"));
        JsonObject r = new JsonObject();
        r.addProperty("id", l(o, "id"));
        waybillKeys(r, w);
        cargoKeys(r, w, b(o, "isSpecific"));
        r.add("price", w.get("price"));
        r.addProperty("state", "inviting");
        r.addProperty("time", l(o, "createdAt"));
        return r;
    }

    JsonObject orderItem(JsonObject t) {
        JsonObject w = find(waybills, "id", s(t, "waybillId"));
        JsonObject r = new JsonObject();
        r.addProperty("id", l(t, "id"));
        waybillKeys(r, w);
        cargoKeys(r, w, b(find(offers, "id", l(t, "offerId")), "isSpecific"));
        r.add("price", t.get("price"));
        r.addProperty("state", s(t, "state"));
        r.addProperty("time", l(t, "createTime"));
        return r;
    }

    JsonObject orderDetail(JsonObject t) {
        JsonObject w = find(waybills, "id", s(t, "waybillId"));
        JsonObject to = new JsonObject();
        to.addProperty("id", l(t, "id"));
        to.addProperty("waybillId", s(w, "id"));
        to.addProperty("state", s(t, "state"));
        for (String side : new String[]{"from", "to"}) {
            JsonObject a = w.getAsJsonObject(side), p = new JsonObject();
            to.addProperty(side + "Detail", s(a, "detail"));
            p.addProperty("lat", d(a, "lat"));
            p.addProperty("lng", d(a, "lng"));
            to.add(side + "P", p);
        }
        to.addProperty("consignerName", s(w.getAsJsonObject("consigner"), "name"));
        to.addProperty("consignerPhone", s(w.getAsJsonObject("consigner"), "phone"));
        to.addProperty("consigneeName", s(w.getAsJsonObject("consignee"), "name"));
        to.addProperty("consigneePhone", s(w.getAsJsonObject("consignee"), "phone"));
        for (String k : new String[]{"expectedPickupTime", "expectedDeliveryTime", "settlementType", "remark", "weight", "volume"}) {
            to.add(k, w.get(k));
        }
        to.add("price", t.get("price"));
        to.add("unloadNotifyTime", l(t, "unloadNotifyTime") > 0 ? new com.google.gson.JsonPrimitive(fmt(l(t, "unloadNotifyTime"))) : JsonNull.INSTANCE);
        for (String k : new String[]{"deliveryReceipt", "signInTime", "createTime", "departTime", "closeReason"}) {
            to.add(k, t.has(k) ? t.get(k) : JsonNull.INSTANCE);
        }
        JsonObject of = find(offers, "id", l(t, "offerId")), wo = new JsonObject();
        wo.addProperty("id", l(of, "id"));
        wo.addProperty("waybillId", s(w, "id"));
        wo.addProperty("isUnload", b(w, "isUnload"));
        wo.addProperty("isSpecific", b(of, "isSpecific"));
        JsonObject r = new JsonObject();
        r.add("transportOrder", to);
        r.add("shipments", w.get("shipments"));
        r.add("waybillOffer", wo);
        return r;
    }

    JsonObject surcharge(JsonObject sc, long orderId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", l(sc, "id"));
        r.addProperty("transportOrderId", orderId);
        for (String k : new String[]{"earlyCharge", "earlyExpenseId", "earlyTransactionId", "laterCharge", "laterExpenseId", "laterTransactionId"}) {
            r.add(k, sc != null && sc.has(k) ? sc.get(k) : JsonNull.INSTANCE);
        }
        return r;
    }

    JsonObject payAccount(JsonObject a) {
        JsonObject r = a.deepCopy();
        r.remove("driverId");
        return r;
    }

    JsonObject route(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(r, "id"));
        o.addProperty("driverId", l(r, "driverId"));
        o.addProperty("districtA", Long.parseLong(s(r, "districtA")));
        o.addProperty("districtB", Long.parseLong(s(r, "districtB")));
        return o;
    }

    JsonObject bill(JsonObject b) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "orderId", "waybillId", "fromDetail", "toDetail", "amount", "createTime", "payTime"}) {
            r.add(k, b.has(k) ? b.get(k) : JsonNull.INSTANCE);
        }
        r.addProperty("isPay", b(b, "isPay"));
        r.addProperty("pay", b(b, "isPay"));
        return r;
    }

    JsonObject event(JsonObject e) {
        JsonObject r = new JsonObject(), loc = new JsonObject();
        for (String k : new String[]{"id", "type", "text", "plateNumber"}) r.add(k, e.get(k));
        loc.add("lat", e.get("lat"));
        loc.add("lng", e.get("lng"));
        r.add("location", loc);
        return r;
    }

    static JsonObject alarm(JsonObject a) {
        JsonObject r = new JsonObject();
        r.addProperty("number", s(a, "plateNumber"));
        r.addProperty("type", s(a, "type"));
        r.addProperty("time", fmt(l(a, "time")));
        return r;
    }

    static JsonObject trackPoint(JsonObject p) {
        JsonObject r = new JsonObject();
        r.addProperty("number", s(p, "plateNumber"));
        r.add("lat", p.get("lat"));
        r.add("lng", p.get("lng"));
        r.addProperty("time", fmt(l(p, "time")));
        r.addProperty("timestamp", l(p, "time"));
        r.add("speed", p.get("speed"));
        r.add("direction", p.get("direction"));
        return r;
    }
}
