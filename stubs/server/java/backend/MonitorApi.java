/*
 * Stand-in for the app's backend: location and abnormal reports, online men, work logs and tracks,
 * fence warnings, and the statistics commands.
 *
 * A track point: _id (the app's uuid), userId, time, coords "lon,lat", speed, provider, road.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MonitorApi extends Api {

    private static final double STAY_METRES = 50;
    private static final long STAY_MILLIS = 5 * 60 * 1000;

    MonitorApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Cmd> m) {
        m.put("locationReport", this::locationReport);
        m.put("abnormalReport", this::abnormalReport);
        m.put("getOnLineMan", this::onlineMen);
        m.put("getMaintenanceDataWithLocalReport", this::workLog);
        m.put("getStatisticsOnlineMan", this::onlinePerHour);
        m.put("getOldTreeTableData", q -> ok(table(stat("oldTreeType"), stat("gradeAttr"), stat("speciesAttr"), null, q)));
        m.put("getForestAreaTableData", q -> ok(table(stat("forestType"), null, stat("forestKindAttr"), stat("areaAttr"), q)));
        m.put("getMaintenance", this::todayWork);
        m.put("getAssessList", this::assess);
    }

    /** Called once after the seed is loaded: user positions and fence warnings from the seeded tracks. */
    void afterSeed() {
        List<JsonObject> pts = s.list("track");
        for (JsonObject p : pts) {
            s.remove("track", str(p, "_id"));
        }
        pts.sort(Comparator.comparing(p -> str(p, "time")));
        for (JsonObject p : pts) {
            JsonObject u = user(str(p, "userId"));
            if (u != null) {
                addPoint(u, p);
            }
        }
    }

    private String stat(String key) {
        JsonObject c = s.config().getAsJsonObject("statistics");
        return c == null ? "" : str(c, key);
    }

    // ---- reports -------------------------------------------------------------------------------

    /** Stores a point (once per _id), moves the user and records a warning when he leaves his fence. */
    private void addPoint(JsonObject u, JsonObject p) {
        if (s.get("track", str(p, "_id")) != null) {
            return;
        }
        double[] at = point(str(p, "coords"));
        List<JsonObject> before = track(str(u, "_id"), null, time(str(p, "time")));
        s.put("track", p);
        if (str(p, "time").compareTo(str(u, "lastReportTime")) >= 0) {
            u.addProperty("lastReportTime", str(p, "time"));
            u.addProperty("lastCoords", str(p, "coords"));
            if (str(p, "time").compareTo(str(u, "lastActive")) > 0) {
                u.addProperty("lastActive", str(p, "time"));
            }
        }
        JsonObject fence = NoticeApi.fenceOf(this, u);
        if (fence == null || at == null) {
            return;
        }
        double[] prev = before.isEmpty() ? null : point(str(before.get(before.size() - 1), "coords"));
        if (NoticeApi.outside(fence, at) && (prev == null || !NoticeApi.outside(fence, prev))) {
            s.put("warning", obj("userId", str(u, "_id"), "content", "离开电子围栏：" + str(fence, "name"),
                    "address", String.format("东经%.4f 北纬%.4f", at[0], at[1]), "warningTime", str(p, "time"),
                    "coords", str(p, "coords"), "fenceId", str(fence, "_id")));
        }
    }

    private Reply locationReport(JsonObject q) throws ApiError {
        JsonObject u = user(str(q, "userId"));
        if (u == null) {
            throw err(12, "用户不存在");
        }
        for (String line : q.has("data") && !q.get("data").isJsonNull() ? rows(q) : new ArrayList<String>()) {
            String[] f = line.split(",");
            if (f.length < 4) {
                continue;
            }
            double lon = num(f[2], -1);
            double lat = num(f[3], -1);
            long ms = (long) num(f[0], 0);
            if (lon <= 0 || lat <= 0 || ms <= 0) {
                continue;
            }
            LocalDateTime t = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), s.zone());
            String id = f.length > 7 && !f[7].trim().isEmpty() ? f[7].trim() : str(u, "_id") + ms;
            addPoint(u, obj("_id", id, "userId", str(u, "_id"), "time", fmt(t), "coords", lon + "," + lat,
                    "speed", f.length > 5 ? f[5] : "", "provider", f.length > 8 ? f[8] : "", "road", f.length > 10 ? f[10] : ""));
        }
        u.addProperty("lastActive", fmt(s.now()));
        return ok();
    }

    /** The CSV strings of "data" (a JSON array of strings, or its JSON text). */
    private static List<String> rows(JsonObject q) {
        List<String> out = new ArrayList<>();
        if (q.get("data").isJsonArray()) {
            for (com.google.gson.JsonElement e : q.getAsJsonArray("data")) {
                out.add(e.getAsString());
            }
            return out;
        }
        String text = str(q, "data").trim();
        if (text.startsWith("[")) {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(text).getAsJsonArray()) {
                out.add(e.getAsString());
            }
        } else if (!text.isEmpty()) {
            out.add(text);
        }
        return out;
    }

    private Reply abnormalReport(JsonObject q) throws ApiError {
        JsonObject u = user(str(q, "userId"));
        if (u == null) {
            throw err(12, "用户不存在");
        }
        LocalDateTime t = time(str(q, "time"));
        String when = fmt(t == null ? s.now() : t);
        String id = str(u, "_id") + when.replaceAll("\\D", "") + Integer.toHexString(str(q, "abnormalCause").hashCode());
        if (s.get("abnormal", id) == null) {
            s.put("abnormal", obj("_id", id, "userId", str(u, "_id"), "userName", str(u, "name"),
                    "companyId", str(u, "companyId"), "time", when, "abnormalCause", str(q, "abnormalCause"),
                    "message", str(q, "message"), "coords", str(u, "lastCoords")));
        }
        u.addProperty("lastActive", fmt(s.now()));
        return ok();
    }

    // ---- online men and work logs --------------------------------------------------------------

    private Reply onlineMen(JsonObject q) {
        LocalDateTime from = time(str(q, "startTime"));
        LocalDateTime to = time(str(q, "endTime"));
        LocalDateTime dayStart = today().atStartOfDay();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : usersIn(scope(q, "organization"))) {
            boolean on = online(u);
            if ("disabled".equals(str(u, "status")) || !contains(str(u, "name"), str(q, "maintenance").trim())
                    || ("1".equals(str(q, "isOnLine")) && !on)) {
                continue;
            }
            if ((from != null || to != null) && track(str(u, "_id"), from, to).isEmpty()
                    && !between(str(u, "loginTime"), from, to)) {
                continue;
            }
            List<JsonObject> today = track(str(u, "_id"), dayStart, s.now());
            rows.add(obj("id", str(u, "_id"), "userId", str(u, "_id"), "name", str(u, "name"), "userName", str(u, "name"),
                    "phoneNumber", str(u, "phoneNumber"), "coords", has(u, "lastCoords") ? str(u, "lastCoords") : "0.0,0.0",
                    "status", on ? "online" : "offline", "onLine", on, "duration", (int) workMillis(today),
                    "distance", Math.round(length(today)), "loginTime", str(u, "loginTime"),
                    "logoutTime", has(u, "logoutTime") ? str(u, "logoutTime") : "1970-01-01 08:00:00"));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> !o.get("onLine").getAsBoolean()).thenComparing(o -> str(o, "name")));
        return page(rows, q);
    }

    private Reply workLog(JsonObject q) throws ApiError {
        if (!has(q, "userId")) {
            // a manager's log before he picks a person
            Reply none = ok(new JsonArray());
            none.extra.addProperty("trajectoryLength", "0");
            none.extra.addProperty("timeConsuming", "0");
            return none;
        }
        JsonObject u = user(str(q, "userId"));
        if (u == null) {
            throw err(12, "用户不存在");
        }
        String uid = str(u, "_id");
        LocalDateTime from;
        LocalDateTime to;
        if (has(q, "date") || !has(q, "startTime")) {
            LocalDate day = date(str(q, "date"));
            from = (day == null ? today() : day).atStartOfDay();
            to = endOf(from.toLocalDate());
        } else {
            from = time(str(q, "startTime"));
            to = time(str(q, "endTime"));
        }
        final LocalDateTime a = from;
        final LocalDateTime b = to;
        List<JsonObject> events = new ArrayList<>();
        String org = orgName(str(u, "organizationId"));
        for (JsonObject r : s.find("signIn", r -> uid.equals(str(r, "userId")) && between(str(r, "time"), a, b))) {
            boolean in = "1".equals(str(r, "dutyType"));
            events.add(obj("type", in ? "sinIn" : "sinOut", "_id", str(r, "_id"), "dataId", str(r, "_id"),
                    "name", in ? "上班签到" : "下班签到", "time", str(r, "time"), "startTime", str(r, "time"),
                    "endTime", str(r, "time"), "coords", str(r, "coords"), "address", str(r, "address"),
                    "duration", "0", "userName", str(u, "name"), "organizationName", org));
        }
        for (JsonObject r : new TaskApi(s).recordsOut(s.find("record", r -> uid.equals(str(r, "userId"))
                && between(str(r, "endTime"), a, b)))) {
            r.addProperty("name", "维护"); // the maps open a record's detail from a point so named
            events.add(r);
        }
        for (JsonObject r : s.find("abnormal", r -> uid.equals(str(r, "userId")) && between(str(r, "time"), a, b))) {
            events.add(obj("type", "abnormal", "_id", str(r, "_id"), "dataId", str(r, "_id"), "name", str(r, "abnormalCause"),
                    "abnormalCause", str(r, "abnormalCause"), "time", str(r, "time"), "startTime", str(r, "time"),
                    "endTime", str(r, "time"), "coords", str(r, "coords"), "address", "", "duration", "0",
                    "userName", str(u, "name"), "organizationName", org));
        }
        List<JsonObject> pts = track(uid, a, b);
        events.addAll(analyse(pts));
        if ("1".equals(str(q, "isNeedHeartBeat"))) {
            for (JsonObject p : pts) {
                events.add(obj("type", "point", "_id", str(p, "_id"), "time", str(p, "time"), "startTime", str(p, "time"),
                        "endTime", str(p, "time"), "coords", str(p, "coords"), "duration", "0"));
            }
        }
        events.sort(Comparator.comparing(e -> str(e, "startTime")));
        for (JsonObject e : events) {
            double[] at = point(str(e, "coords"));
            if (at != null) {
                e.addProperty("coords", at[0] + "," + at[1]); // as the app writes coords: the map matches them back by text
            }
        }
        Reply r = ok(array(events));
        r.extra.addProperty("trajectoryLength", String.valueOf(Math.round(length(pts))));
        r.extra.addProperty("timeConsuming", String.valueOf(pts.isEmpty() ? 0
                : millis(time(str(pts.get(0), "time")), time(str(pts.get(pts.size() - 1), "time")))));
        return r;
    }

    /** begin/end of the track, stays (within 50 m for 5 minutes or more) and the moves between them. */
    private List<JsonObject> analyse(List<JsonObject> pts) {
        List<JsonObject> out = new ArrayList<>();
        if (pts.isEmpty()) {
            return out;
        }
        JsonObject first = pts.get(0);
        JsonObject last = pts.get(pts.size() - 1);
        out.add(obj("type", "begin", "name", "开始", "time", str(first, "time"), "startTime", str(first, "time"),
                "endTime", str(first, "time"), "coords", str(first, "coords"), "duration", "0"));
        List<JsonObject[]> stays = new ArrayList<>();
        int i = 0;
        while (i < pts.size()) {
            double[] anchor = point(str(pts.get(i), "coords"));
            int j = i;
            while (j + 1 < pts.size() && anchor != null && point(str(pts.get(j + 1), "coords")) != null
                    && distance(anchor, point(str(pts.get(j + 1), "coords"))) <= STAY_METRES) {
                j++;
            }
            if (millis(time(str(pts.get(i), "time")), time(str(pts.get(j), "time"))) >= STAY_MILLIS) {
                stays.add(new JsonObject[]{pts.get(i), pts.get(j)});
            }
            i = j + 1;
        }
        JsonObject moveStart = first;
        for (JsonObject[] st : stays) {
            move(out, pts, moveStart, st[0]);
            out.add(obj("type", "stay", "name", "停留", "time", str(st[0], "time"), "startTime", str(st[0], "time"),
                    "endTime", str(st[1], "time"), "coords", str(st[0], "coords"),
                    "duration", String.valueOf(millis(time(str(st[0], "time")), time(str(st[1], "time"))))));
            moveStart = st[1];
        }
        move(out, pts, moveStart, last);
        out.add(obj("type", "end", "name", "结束", "time", str(last, "time"), "startTime", str(last, "time"),
                "endTime", str(last, "time"), "coords", str(last, "coords"), "duration", "0"));
        return out;
    }

    private void move(List<JsonObject> out, List<JsonObject> pts, JsonObject from, JsonObject to) {
        if (str(to, "time").compareTo(str(from, "time")) <= 0) {
            return;
        }
        List<JsonObject> part = new ArrayList<>();
        for (JsonObject p : pts) {
            if (str(p, "time").compareTo(str(from, "time")) >= 0 && str(p, "time").compareTo(str(to, "time")) <= 0) {
                part.add(p);
            }
        }
        out.add(obj("type", "move", "name", "移动" + Math.round(length(part)) + "米", "time", str(from, "time"),
                "startTime", str(from, "time"), "endTime", str(to, "time"), "coords", str(from, "coords"),
                "duration", String.valueOf(millis(time(str(from, "time")), time(str(to, "time"))))));
    }

    // ---- statistics ----------------------------------------------------------------------------

    private Reply onlinePerHour(JsonObject q) {
        List<String> orgs = scope(q);
        Set<String> people = new LinkedHashSet<>();
        for (JsonObject u : usersIn(orgs)) {
            people.add(str(u, "_id"));
        }
        LocalDateTime now = s.now();
        JsonArray x = new JsonArray();
        JsonArray y = new JsonArray();
        for (int h = 0; h <= now.getHour(); h++) {
            LocalDateTime from = today().atTime(h, 0);
            LocalDateTime to = from.plusHours(1).minusSeconds(1);
            Set<String> on = new LinkedHashSet<>();
            for (JsonObject p : s.find("track", p -> people.contains(str(p, "userId")) && between(str(p, "time"), from, to))) {
                on.add(str(p, "userId"));
            }
            for (JsonObject u : usersIn(orgs)) {
                if (between(str(u, "loginTime"), from, to)) {
                    on.add(str(u, "_id"));
                }
            }
            x.add(String.format("%02d", h));
            y.add(on.size());
        }
        return ok(obj("xAxisData", x, "seriesData", y));
    }

    /** Rows of [{value}] cells: a group row [name, count, child, count] followed by [child, count] rows. */
    private JsonArray table(String typeId, String groupAttr, String childAttr, String sumAttr, JsonObject q) {
        String company = has(q, "companyId") ? str(q, "companyId") : str(user(str(q, "userId")), "companyId");
        Map<String, Map<String, Double>> groups = new LinkedHashMap<>();
        for (JsonObject r : new ResourceApi(s).visible(company)) {
            if (!typeId.equals(str(r, "resourceType"))) {
                continue;
            }
            String group = groupAttr == null ? orgName(str(r, "organizationId")) : attr(r, groupAttr);
            String child = attr(r, childAttr);
            double add = sumAttr == null ? 1 : num(attr(r, sumAttr), 0);
            groups.computeIfAbsent(group.isEmpty() ? "未分类" : group, k -> new LinkedHashMap<>())
                    .merge(child.isEmpty() ? "未分类" : child, add, Double::sum);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Map<String, Double>> g : groups.entrySet()) {
            double total = g.getValue().values().stream().mapToDouble(Double::doubleValue).sum();
            boolean firstChild = true;
            for (Map.Entry<String, Double> c : g.getValue().entrySet()) {
                JsonArray row = new JsonArray();
                if (firstChild) {
                    row.add(obj("value", g.getKey()));
                    row.add(obj("value", String.valueOf(Math.round(total))));
                }
                row.add(obj("value", c.getKey()));
                row.add(obj("value", String.valueOf(Math.round(c.getValue()))));
                rows.add(row);
                firstChild = false;
            }
        }
        return rows;
    }

    static String attr(JsonObject r, String name) {
        if (r.has("attrs")) {
            for (com.google.gson.JsonElement e : r.getAsJsonArray("attrs")) {
                JsonObject a = e.getAsJsonObject();
                if (name.equals(str(a, "name")) || name.equals(str(a, "code"))) {
                    return str(a, "value");
                }
            }
        }
        return "";
    }

    /** Tasks whose period covers the day (or that finished on it). */
    List<JsonObject> tasksOn(LocalDate day) {
        return s.find("task", t -> {
            LocalDateTime a = time(str(t, "startDate"));
            LocalDateTime b = time(str(t, "stopDate"));
            return onDay(str(t, "finishedDate"), day) || ((a == null || !a.isAfter(endOf(day)))
                    && (b == null || !b.isBefore(day.atStartOfDay())) && !has(t, "finishedDate"));
        });
    }

    /** {done, open} plan items of today's tasks executed by users of the organizations. */
    int[] progress(List<String> orgs, String onlyUser) {
        int[] out = new int[2];
        for (JsonObject t : tasksOn(today())) {
            JsonObject ex = user(str(t, "executor"));
            if (ex == null || !orgs.contains(str(ex, "organizationId"))
                    || (onlyUser != null && !onlyUser.equals(str(ex, "_id")))) {
                continue;
            }
            for (com.google.gson.JsonElement e : t.getAsJsonArray("plans")) {
                out[integer(e.getAsJsonObject(), "executedCount", 0) > 0 ? 0 : 1]++;
            }
        }
        return out;
    }

    private Reply todayWork(JsonObject q) {
        String orgId = has(q, "orgId") ? str(q, "orgId") : str(user(str(q, "userId")), "organizationId");
        JsonArray labels = new JsonArray();
        JsonArray done = new JsonArray();
        JsonArray open = new JsonArray();
        List<JsonObject> children = s.find("org", o -> orgId.equals(str(o, "parentid")));
        if (!children.isEmpty()) {
            for (JsonObject c : children) {
                int[] p = progress(subtree(str(c, "_id")), null);
                labels.add(str(c, "name"));
                done.add(p[0]);
                open.add(p[1]);
            }
        } else {
            for (JsonObject u : usersIn(subtree(orgId))) {
                if ("disabled".equals(str(u, "status")) || "company_admin".equals(str(u, "userType"))) {
                    continue;
                }
                int[] p = progress(subtree(orgId), str(u, "_id"));
                labels.add(str(u, "name"));
                done.add(p[0]);
                open.add(p[1]);
            }
        }
        JsonArray legend = strings(List.of("已完成", "未完成"));
        JsonArray series = new JsonArray();
        series.add(obj("name", "已完成", "data", done));
        series.add(obj("name", "未完成", "data", open));
        return ok(obj("yAxis", labels, "legend", legend, "series", series));
    }

    private Reply assess(JsonObject q) {
        LocalDateTime now = s.now();
        LocalDateTime from = time(str(q, "startDate"));
        LocalDateTime to = time(str(q, "endDate"));
        if (from == null) {
            from = today().withDayOfMonth(1).atStartOfDay();
        }
        if (to == null) {
            to = endOf(today().withDayOfMonth(today().lengthOfMonth()));
        } else if (to.toLocalTime().equals(java.time.LocalTime.MIDNIGHT)) {
            to = endOf(to.toLocalDate());
        }
        LocalDateTime yearFrom = today().withDayOfYear(1).atStartOfDay();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : usersIn(scope(q, "orgId"))) {
            if ("disabled".equals(str(u, "status")) || str(u, "name").isEmpty()) {
                continue;
            }
            long[] m = counts(u, from, to);
            long[] y = counts(u, yearFrom, now);
            List<JsonObject> ptsM = track(str(u, "_id"), from, to);
            List<JsonObject> ptsY = track(str(u, "_id"), yearFrom, now);
            rows.add(obj("orgId", str(u, "organizationId"), "orgName", orgName(str(u, "organizationId")),
                    "userId", str(u, "_id"), "userName", str(u, "name"), "totalPlanCount", String.valueOf(m[0]),
                    "planedCount", String.valueOf(m[1]), "infoCount", String.valueOf(m[2]),
                    "heavyWeatherCount", String.valueOf(m[3]), "shiftCount", String.valueOf(m[4]),
                    "maintenanceCount", String.valueOf(m[5]), "leaveCount", String.valueOf(m[6]), "createTime", fmt(now),
                    "infoCountForYear", String.valueOf(y[2]), "leaveCountForYear", String.valueOf(y[6]),
                    "totalForYear", String.valueOf(y[0]), "palnedForYear", String.valueOf(y[1]),
                    "maintenanceCountForYear", String.valueOf(y[5]),
                    "workTime", (double) workMillis(ptsM), "workMileage", (double) Math.round(length(ptsM)),
                    "workTimeForYear", (double) workMillis(ptsY), "workMileageForYear", (double) Math.round(length(ptsY))));
        }
        return ok(array(rows));
    }

    /** {planned items, done items, info records, bad-weather reports, dispatches, repairs, leaves} in [from, to]. */
    private long[] counts(JsonObject u, LocalDateTime from, LocalDateTime to) {
        String uid = str(u, "_id");
        long[] c = new long[7];
        for (JsonObject t : s.find("task", t -> uid.equals(str(t, "executor")) && between(str(t, "createDate"), from, to))) {
            for (com.google.gson.JsonElement e : t.getAsJsonArray("plans")) {
                c[0]++;
                if (integer(e.getAsJsonObject(), "executedCount", 0) > 0) {
                    c[1]++;
                }
            }
        }
        for (JsonObject r : s.find("record", r -> uid.equals(str(r, "userId")) && between(str(r, "endTime"), from, to))) {
            String type = str(r, "behaviorType");
            if ("7".equals(type) || "4".equals(type)) {
                c[2]++;
            }
            if (has(r, "receiver")) {
                c[4]++;
            }
            if ("3".equals(type)) {
                c[5]++;
            }
        }
        for (JsonObject l : s.find("leave", l -> uid.equals(str(l, "leaveUserId")) && !"3".equals(str(l, "approveState"))
                && between(str(l, "startTime"), from, to))) {
            c["恶劣天气".equals(str(l, "type")) ? 3 : 6]++;
        }
        return c;
    }
}
