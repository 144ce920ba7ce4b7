/*
 * Stand-in for the app's backend: the base of the command handlers (one subclass per area) with
 * the shared helpers for reading requests, building replies, paging, dates, the organization tree
 * and geometry.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

abstract class Api {

    /** One command: reads the parsed "msg" object and returns the reply. */
    interface Cmd {
        Reply run(JsonObject q) throws ApiError;
    }

    /** The parts of a reply besides errno/errmsg: data, optional total, optional extra top-level keys. */
    static final class Reply {
        JsonElement data = new JsonObject();
        Integer total;
        final JsonObject extra = new JsonObject();
    }

    /** A business error: sent as HTTP 200 with this errno. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int errno;

        ApiError(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    final Store s;

    Api(Store s) {
        this.s = s;
    }

    abstract void register(Map<String, Cmd> m);

    // ---- request fields ------------------------------------------------------------------------

    /** The value as text; "" when absent or null; objects/arrays as JSON text. */
    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean has(JsonObject o, String k) {
        return !str(o, k).trim().isEmpty();
    }

    static int integer(JsonObject o, String k, int def) {
        try {
            return has(o, k) ? (int) Double.parseDouble(str(o, k).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double num(String v, double def) {
        try {
            return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A list value sent as a JSON array, as JSON text of an array, or as a comma list. */
    static List<String> list(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return out;
        }
        JsonElement e = o.get(k);
        if (e.isJsonPrimitive()) {
            String t = e.getAsString().trim();
            if (t.startsWith("[")) {
                try {
                    e = JsonParser.parseString(t);
                } catch (RuntimeException ex) {
                    e = new JsonPrimitive(t.replace("[", "").replace("]", ""));
                }
            }
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull() && !(x.isJsonPrimitive() && x.getAsString().trim().isEmpty())) {
                    out.add(x.isJsonPrimitive() ? x.getAsString().trim() : x.toString());
                }
            }
        } else {
            for (String p : e.getAsString().split(",")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static boolean contains(String text, String part) {
        return part == null || part.isEmpty() || (text != null && text.contains(part));
    }

    static JsonArray array(Collection<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        for (JsonElement r : rows) {
            a.add(r);
        }
        return a;
    }

    // ---- replies -------------------------------------------------------------------------------

    static Reply ok(JsonElement data) {
        Reply r = new Reply();
        r.data = data == null ? new JsonObject() : data;
        return r;
    }

    static Reply ok() {
        return ok(new JsonObject());
    }

    /** A list reply that always carries total; paged when the request has pageSize/pageNumber (1-based). */
    static Reply page(List<? extends JsonElement> rows, JsonObject q) {
        int size = integer(q, "pageSize", 0);
        int number = Math.max(1, integer(q, "pageNumber", 1));
        List<? extends JsonElement> part = rows;
        if (size > 0) {
            int from = Math.min(rows.size(), (number - 1) * size);
            part = rows.subList(from, Math.min(rows.size(), from + size));
        }
        Reply r = ok(array(part));
        r.total = rows.size();
        return r;
    }

    static ApiError err(int errno, String msg) {
        return new ApiError(errno, msg);
    }

    // ---- dates ---------------------------------------------------------------------------------

    private static final DateTimeFormatter[] INPUT = {
            Store.TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US),
            DateTimeFormatter.ofPattern("MMM d, yyyy, h:mm:ss a", Locale.US),
            DateTimeFormatter.ISO_LOCAL_DATE_TIME,
    };

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", Gson's default and ISO-8601; null if none fits. */
    LocalDateTime time(String v) {
        if (v == null) {
            return null;
        }
        String t = v.replace('\u202f', ' ').trim();
        if (t.isEmpty()) {
            return null;
        }
        for (DateTimeFormatter f : INPUT) {
            try {
                return LocalDateTime.parse(t, f);
            } catch (RuntimeException ignored) {
                // next format
            }
        }
        try {
            return LocalDate.parse(t.length() > 10 ? t.substring(0, 10) : t, Store.DATE).atStartOfDay();
        } catch (RuntimeException ignored) {
            // next format
        }
        try {
            return ZonedDateTime.parse(t).withZoneSameInstant(s.zone()).toLocalDateTime();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    LocalDate date(String v) {
        LocalDateTime t = time(v);
        return t == null ? null : t.toLocalDate();
    }

    static String fmt(LocalDateTime t) {
        return t == null ? "" : t.format(Store.TIME);
    }

    static String fmt(LocalDate d) {
        return d == null ? "" : d.format(Store.DATE);
    }

    LocalDate today() {
        return s.now().toLocalDate();
    }

    /** True when the stored time text falls on that day. */
    boolean onDay(String stored, LocalDate day) {
        LocalDateTime t = time(stored);
        return t != null && day != null && t.toLocalDate().equals(day);
    }

    /** True when the stored time lies in [from, to] (either bound may be null). */
    boolean between(String stored, LocalDateTime from, LocalDateTime to) {
        LocalDateTime t = time(stored);
        return t != null && (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to));
    }

    static LocalDateTime endOf(LocalDate d) {
        return d.atTime(LocalTime.of(23, 59, 59));
    }

    static long millis(LocalDateTime a, LocalDateTime b) {
        return a == null || b == null ? 0 : java.time.Duration.between(a, b).toMillis();
    }

    // ---- company, organizations, users ---------------------------------------------------------

    JsonObject user(String id) {
        return s.get("user", id);
    }

    JsonObject org(String id) {
        return s.get("org", id);
    }

    String orgName(String id) {
        JsonObject o = org(id);
        return o == null ? "" : str(o, "name");
    }

    /** Display name of a user id ("" when unknown). */
    String nameOf(String userId) {
        JsonObject u = user(userId);
        return u == null ? "" : str(u, "name");
    }

    /** The organization and all its descendants (breadth first); empty for an unknown id. */
    List<String> subtree(String orgId) {
        List<String> out = new ArrayList<>();
        if (org(orgId) == null) {
            return out;
        }
        Deque<String> todo = new ArrayDeque<>();
        todo.add(orgId);
        while (!todo.isEmpty()) {
            String id = todo.poll();
            out.add(id);
            for (JsonObject o : s.list("org")) {
                if (id.equals(str(o, "parentid"))) {
                    todo.add(str(o, "_id"));
                }
            }
        }
        return out;
    }

    /** The organization followed by its ancestors up to the root. */
    List<String> ancestors(String orgId) {
        List<String> out = new ArrayList<>();
        String id = orgId;
        while (org(id) != null && !out.contains(id)) {
            out.add(id);
            id = str(org(id), "parentid");
        }
        return out;
    }

    /** The org subtree named by the first present key, else the requesting user's organization. */
    List<String> scope(JsonObject q, String... keys) {
        for (String k : keys) {
            if (has(q, k)) {
                Set<String> all = new LinkedHashSet<>();
                for (String id : list(q, k)) {
                    all.addAll(subtree(id));
                }
                return new ArrayList<>(all);
            }
        }
        JsonObject u = user(str(q, "userId"));
        return u == null ? new ArrayList<>() : subtree(str(u, "organizationId"));
    }

    /** Users whose organization is in the list, sorted by display name. */
    List<JsonObject> usersIn(Collection<String> orgIds) {
        List<JsonObject> out = s.find("user", u -> orgIds.contains(str(u, "organizationId")));
        out.sort(Comparator.comparing(u -> str(u, "name")));
        return out;
    }

    boolean hasRole(JsonObject u, String role) {
        if (u == null || !u.has("roles")) {
            return false;
        }
        for (JsonElement r : u.getAsJsonArray("roles")) {
            String v = r.getAsString();
            if (v.equals(role) || v.endsWith(":" + role)) {
                return true;
            }
        }
        return false;
    }

    /** Online = activity (login, sign, location or abnormal report) within config onlineMinutes, and no later logout. */
    boolean online(JsonObject u) {
        LocalDateTime active = time(str(u, "lastActive"));
        if (active == null) {
            return false;
        }
        LocalDateTime out = time(str(u, "logoutTime"));
        if (out != null && out.isAfter(active)) {
            return false;
        }
        int minutes = s.config().has("onlineMinutes") ? s.config().get("onlineMinutes").getAsInt() : 10;
        return !active.isBefore(s.now().minusMinutes(minutes));
    }

    JsonObject company(String id) {
        return s.get("company", id);
    }

    /** The permission key the app checks for a RoleEnum name (keys are kept as they are). */
    static String roleKey(String role) {
        if (role.contains(":")) {
            return role;
        }
        return (role.startsWith("APP_MAINTENANCE") ? "mobileapp_maintenance" : "mobileapp_manager") + ":execute:" + role;
    }

    /** The login reply (UserData) for a stored user. */
    JsonObject userData(JsonObject u) {
        JsonObject c = company(str(u, "companyId"));
        JsonObject cfg = attendanceConfig(str(u, "organizationId"));
        JsonArray roles = new JsonArray();
        if (u.has("roles")) {
            for (JsonElement r : u.getAsJsonArray("roles")) {
                roles.add(roleKey(r.getAsString()));
            }
        }
        JsonArray phases = cfg.has("phases") ? cfg.getAsJsonArray("phases") : new JsonArray();
        return obj("userId", str(u, "_id"), "userName", str(u, "userName"), "name", str(u, "name"),
                "phoneNumber", str(u, "phoneNumber"), "email", str(u, "email"), "userType", str(u, "userType"),
                "roles", roles, "companyId", str(u, "companyId"), "companyName", str(c, "companyName"),
                "organizationId", str(u, "organizationId"), "organizationName", orgName(str(u, "organizationId")),
                "headAnnex", str(u, "headAnnex"), "downloadRoot", str(s.config(), "baseUrl") + "/proxy/file/",
                "appShortName", str(c, "appShortName"), "systemGroupId", str(c, "systemGroupId"),
                "rongcloudToken", rongToken(u), "remarks", str(u, "remarks"),
                "dutyDuration", str(cfg, "dutyDuration").isEmpty() ? "0" : str(cfg, "dutyDuration"),
                "onWorkDate", phases.size() > 0 ? str(phases.get(0).getAsJsonObject(), "onWorkDate") : "",
                "offWorkDate", phases.size() > 0 ? str(phases.get(phases.size() - 1).getAsJsonObject(), "offWorkDate") : "");
    }

    /**
     * The user's RongCloud token: the one stored on the user (a test may store a rejected one,
     * "expired:..."), else "<userId>@rongcloud", which the Rong stand-in connects as that user.
     */
    String rongToken(JsonObject u) {
        return has(u, "rongcloudToken") ? str(u, "rongcloudToken") : str(u, "_id") + "@rongcloud";
    }

    // ---- attendance configuration shared by several areas -------------------------------------

    /** The attendance configuration of the organization or its nearest configured ancestor. */
    JsonObject attendanceConfig(String orgId) {
        for (String id : ancestors(orgId)) {
            JsonObject c = s.first("attendanceConfig", "organizationId", id);
            if (c != null) {
                return c;
            }
        }
        return obj("dutyDuration", "0", "isScope", "0", "phases", new JsonArray(), "scopes", new JsonArray(),
                "holidays", new JsonArray());
    }

    boolean workday(JsonObject cfg, LocalDate d) {
        if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return false;
        }
        return !list(cfg, "holidays").contains(fmt(d));
    }

    // ---- geometry ------------------------------------------------------------------------------

    /** "lon,lat" → {lon, lat}; null when not two positive numbers. */
    static double[] point(String coords) {
        if (coords == null) {
            return null;
        }
        String[] p = coords.replace("[", "").replace("]", "").split(",");
        if (p.length < 2) {
            return null;
        }
        double lon = num(p[0], -1);
        double lat = num(p[1], -1);
        return lon > 0 && lat > 0 ? new double[]{lon, lat} : null;
    }

    /** All vertices of a point "lon,lat" or a line "[[lon,lat],...]". */
    static List<double[]> vertices(String coords) {
        List<double[]> out = new ArrayList<>();
        if (coords == null || coords.trim().isEmpty()) {
            return out;
        }
        if (coords.trim().startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(coords).getAsJsonArray()) {
                    JsonArray a = e.getAsJsonArray();
                    out.add(new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()});
                }
            } catch (RuntimeException ignored) {
                // not a line
            }
            return out;
        }
        double[] p = point(coords);
        if (p != null) {
            out.add(p);
        }
        return out;
    }

    /** Metres between two lon/lat points (haversine). */
    static double distance(double[] a, double[] b) {
        double r = 6371000;
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[1]))
                * Math.cos(Math.toRadians(b[1])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** "lon1,lat1,lon2,lat2,..." → polygon vertices. */
    static List<double[]> polygon(String flat) {
        List<double[]> out = new ArrayList<>();
        String[] p = flat.split(",");
        for (int i = 0; i + 1 < p.length; i += 2) {
            out.add(new double[]{num(p[i], 0), num(p[i + 1], 0)});
        }
        return out;
    }

    static boolean inside(double[] pt, List<double[]> poly) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double[] a = poly.get(i);
            double[] b = poly.get(j);
            if ((a[1] > pt[1]) != (b[1] > pt[1])
                    && pt[0] < (b[0] - a[0]) * (pt[1] - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    /** Length in metres of a chronological list of track points. */
    static double length(List<JsonObject> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] a = point(str(points.get(i - 1), "coords"));
            double[] b = point(str(points.get(i), "coords"));
            if (a != null && b != null) {
                total += distance(a, b);
            }
        }
        return total;
    }

    /** Track points of a user in [from, to], oldest first. */
    List<JsonObject> track(String userId, LocalDateTime from, LocalDateTime to) {
        List<JsonObject> pts = s.find("track", p -> userId.equals(str(p, "userId")) && between(str(p, "time"), from, to));
        pts.sort(Comparator.comparing(p -> str(p, "time")));
        return pts;
    }

    /** Milliseconds between first and last point of each day of the list, summed. */
    long workMillis(List<JsonObject> points) {
        long total = 0;
        LocalDateTime first = null;
        LocalDateTime last = null;
        for (JsonObject p : points) {
            LocalDateTime t = time(str(p, "time"));
            if (first != null && !t.toLocalDate().equals(first.toLocalDate())) {
                total += millis(first, last);
                first = null;
            }
            if (first == null) {
                first = t;
            }
            last = t;
        }
        return total + millis(first, last);
    }
}
