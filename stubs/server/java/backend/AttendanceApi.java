/*
 * Stand-in for the app's backend: attendance (phases, sign in/out, calendars, day summaries) and
 * leave (rules, approvers, apply, approve).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AttendanceApi extends Api {

    private static final String[] BUCKETS = {"leave", "请假", "late", "迟到", "early", "早退", "absent", "缺勤"};

    AttendanceApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Cmd> m) {
        m.put("getSignInType", this::signInType);
        m.put("getSignInTime", this::signInTime);
        m.put("getScopeSignIn", this::scopes);
        m.put("signIn", this::signIn);
        m.put("getSignInRecord", this::calendar);
        m.put("getAllSignInRecordList", q -> persons(q, "orgId", ""));
        m.put("getScreenSignInRecordList", q -> persons(q, "organization", str(q, "vindicate")));
        m.put("getSomedayAttendance", this::someday);
        m.put("getSomedayAttendanceDetail", this::somedayDetail);
        m.put("getLeaveDetail", this::leavesOfDay);
        m.put("getIdLeaveDetail", q -> ok(leaveOut(leave(str(q, "leaveId")))));
        m.put("getLeaveList", this::leaveList);
        m.put("getLeaveDuration", q -> ok(obj("duration", hours(need(str(q, "userId")), time(str(q, "startTime")),
                time(str(q, "endTime"))))));
        m.put("leaveApply", this::leaveApply);
        m.put("leaveApprove", this::leaveApprove);
        m.put("getAttendanceLeaveOrgList", this::leaveRules);
        m.put("getManagerList", this::approvers);
    }

    private JsonObject need(String userId) throws ApiError {
        JsonObject u = user(userId);
        if (u == null) {
            throw err(12, "用户不存在");
        }
        return u;
    }

    private JsonObject configOf(JsonObject u) {
        return attendanceConfig(str(u, "organizationId"));
    }

    private static List<JsonObject> phases(JsonObject cfg) {
        List<JsonObject> out = new ArrayList<>();
        if (cfg.has("phases")) {
            for (JsonElement e : cfg.getAsJsonArray("phases")) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparing(p -> str(p, "onWorkDate")));
        return out;
    }

    private static boolean dutyMode(JsonObject cfg) {
        return num(str(cfg, "dutyDuration"), 0) > 0;
    }

    /** Sign records of a user on a day, oldest first. */
    private List<JsonObject> signs(String userId, LocalDate day) {
        List<JsonObject> out = s.find("signIn", r -> userId.equals(str(r, "userId")) && onDay(str(r, "time"), day));
        out.sort(Comparator.comparing(r -> str(r, "time")));
        return out;
    }

    // ---- sign in -------------------------------------------------------------------------------

    private Reply signInType(JsonObject q) throws ApiError {
        JsonObject cfg = configOf(need(str(q, "userId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : phases(cfg)) {
            rows.add(obj("phaseFlag", str(p, "phaseFlag"), "phaseName", str(p, "phaseName"),
                    "onWorkDate", str(p, "onWorkDate"), "offWorkDate", str(p, "offWorkDate")));
        }
        Reply r = ok(array(rows));
        r.extra.addProperty("dutyDuration", str(cfg, "dutyDuration").isEmpty() ? "0" : str(cfg, "dutyDuration"));
        r.extra.addProperty("isScope", str(cfg, "isScope").isEmpty() ? "0" : str(cfg, "isScope"));
        return r;
    }

    private Reply signInTime(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "userId"));
        JsonObject cfg = configOf(u);
        LocalDate day = has(q, "date") ? date(str(q, "date")) : today();
        String phase = str(q, "phaseFlag");
        String am = "";
        String pm = "";
        for (JsonObject r : signs(str(u, "_id"), day == null ? today() : day)) {
            if (!phase.isEmpty() && !phase.equals(str(r, "phaseFlag"))) {
                continue;
            }
            if ("1".equals(str(r, "dutyType")) && am.isEmpty()) {
                am = str(r, "time");
            } else if ("2".equals(str(r, "dutyType"))) {
                pm = str(r, "time");
            }
        }
        JsonObject p = phaseOf(cfg, phase);
        return ok(obj("AmSignTime", am, "PmSignTime", pm, "nowTime", fmt(s.now()),
                "DutyDuration", str(cfg, "dutyDuration").isEmpty() ? "0" : str(cfg, "dutyDuration"),
                "onWorkDate", str(p, "onWorkDate"), "offWorkDate", str(p, "offWorkDate")));
    }

    private JsonObject phaseOf(JsonObject cfg, String flag) {
        List<JsonObject> ps = phases(cfg);
        for (JsonObject p : ps) {
            if (str(p, "phaseFlag").equals(flag)) {
                return p;
            }
        }
        return flag.isEmpty() && !ps.isEmpty() ? ps.get(0) : null;
    }

    private Reply scopes(JsonObject q) throws ApiError {
        JsonObject cfg = configOf(need(str(q, "userId")));
        List<JsonObject> rows = new ArrayList<>();
        if (cfg.has("scopes")) {
            for (JsonElement e : cfg.getAsJsonArray("scopes")) {
                JsonObject sc = e.getAsJsonObject();
                rows.add(obj("type", str(sc, "type"), "regions", strings(list(sc, "regions")),
                        "center", str(sc, "center"), "radius", str(sc, "radius"), "coords", strings(list(sc, "coords"))));
            }
        }
        return ok(array(rows));
    }

    private Reply signIn(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "userId"));
        if (has(q, "_id") && s.get("signIn", str(q, "_id")) != null) {
            return ok(obj("dutyState", str(s.get("signIn", str(q, "_id")), "dutyState")));
        }
        String dutyType = str(q, "dutyType");
        if (!"1".equals(dutyType) && !"2".equals(dutyType)) {
            throw err(20, "签到类型错误");
        }
        LocalDateTime t = time(str(q, "time"));
        if (t == null) {
            t = s.now();
        }
        JsonObject phase = phaseOf(configOf(u), str(q, "phaseFlag"));
        String state = dutyState(u, phase, dutyType, t);
        s.put("signIn", obj("_id", str(q, "_id"), "userId", str(u, "_id"), "userName", str(u, "name"),
                "loginName", str(q, "userName"), "companyId", has(q, "comapnyId") ? str(q, "comapnyId") : str(u, "companyId"),
                "coords", str(q, "coords"), "dutyType", dutyType, "address", str(q, "address"), "remark", str(q, "remark"),
                "annex", str(q, "annex"), "pairFlag", str(q, "pairFlag"),
                "phaseFlag", phase == null ? str(q, "phaseFlag") : str(phase, "phaseFlag"),
                "workType", has(q, "workType") ? str(q, "workType") : "0", "time", fmt(t), "dutyState", state));
        u.addProperty("lastActive", fmt(s.now()));
        return ok(obj("dutyState", state));
    }

    /** "1" on time, "0" late (in-sign) or early (out-sign); always "1" in duty mode or without a phase. */
    private String dutyState(JsonObject u, JsonObject phase, String dutyType, LocalDateTime t) {
        if (dutyMode(configOf(u)) || phase == null) {
            return "1";
        }
        LocalTime at = t.toLocalTime();
        if ("1".equals(dutyType) && at.isAfter(LocalTime.parse(str(phase, "onWorkDate")))) {
            return "0";
        }
        return "2".equals(dutyType) && at.isBefore(LocalTime.parse(str(phase, "offWorkDate"))) ? "0" : "1";
    }

    /** Called once after the seed is loaded: the state of seeded signs that carry none. */
    void afterSeed() {
        for (JsonObject r : s.list("signIn")) {
            JsonObject u = user(str(r, "userId"));
            if (!has(r, "dutyState") && u != null && time(str(r, "time")) != null) {
                r.addProperty("dutyState", dutyState(u, phaseOf(configOf(u), str(r, "phaseFlag")),
                        str(r, "dutyType"), time(str(r, "time"))));
            }
        }
    }

    // ---- calendars and lists -------------------------------------------------------------------

    private static YearMonth month(String v, LocalDate def) {
        String[] p = v.trim().split("-");
        try {
            return YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return YearMonth.from(def);
        }
    }

    private Reply calendar(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "userId"));
        JsonObject cfg = configOf(u);
        YearMonth ym = month(str(q, "queryDate"), today());
        JsonArray days = new JsonArray();
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()) && !d.isAfter(today()); d = d.plusDays(1)) {
            days.add(day(u, cfg, d));
        }
        return ok(days);
    }

    private JsonObject day(JsonObject u, JsonObject cfg, LocalDate d) {
        List<JsonObject> daySigns = signs(str(u, "_id"), d);
        boolean workday = workday(cfg, d);
        JsonArray items = new JsonArray();
        Set<String> flags = new LinkedHashSet<>();
        for (JsonObject p : phases(cfg)) {
            flags.add(str(p, "phaseFlag"));
        }
        for (JsonObject r : daySigns) {
            flags.add(str(r, "phaseFlag"));
        }
        String onDay = "0";
        String offDay = "0";
        for (String flag : flags) {
            JsonObject in = null;
            JsonObject out = null;
            for (JsonObject r : daySigns) {
                if (flag.equals(str(r, "phaseFlag"))) {
                    if ("1".equals(str(r, "dutyType")) && in == null) {
                        in = r;
                    } else if ("2".equals(str(r, "dutyType"))) {
                        out = r;
                    }
                }
            }
            if (in == null && out == null && !workday) {
                continue;
            }
            JsonObject p = phaseOf(cfg, flag);
            JsonObject sign = in != null ? in : out;
            JsonObject item = obj("workType", sign == null ? "0" : str(sign, "workType"), "phaseFlag", flag,
                    "phaseName", p == null ? "值班" : str(p, "phaseName"),
                    "onDutyTime", str(p, "onWorkDate"), "offDutyTime", str(p, "offWorkDate"),
                    "onAttRecordId", str(in, "_id"), "onTime", in == null ? "" : str(in, "time").substring(11),
                    "onCoords", str(in, "coords"), "onDutyState", in == null ? "0" : ("0".equals(str(in, "dutyState")) ? "2" : "1"),
                    "offAttRecordId", str(out, "_id"), "offTime", out == null ? "" : str(out, "time").substring(11),
                    "offCoords", str(out, "coords"), "offDutyState", out == null ? "0" : ("0".equals(str(out, "dutyState")) ? "2" : "1"));
            items.add(item);
            onDay = worst(onDay, str(item, "onDutyState"));
            offDay = worst(offDay, str(item, "offDutyState"));
        }
        return obj("type", dutyMode(cfg) ? "1" : "3", "isLeave", leaves(str(u, "_id"), d).isEmpty() ? "0" : "1",
                "isWeekendOrHoliday", workday ? "0" : "1",
                "dutyDuration", str(cfg, "dutyDuration").isEmpty() ? "0" : str(cfg, "dutyDuration"),
                "date", fmt(d), "onDutyState", onDay, "offDutyState", offDay, "attResultItems", items);
    }

    /** "2" (late/early) beats "1" (signed) beats "0" (none). */
    private static String worst(String a, String b) {
        return "2".equals(a) || "2".equals(b) ? "2" : ("1".equals(a) || "1".equals(b) ? "1" : "0");
    }

    private Reply persons(JsonObject q, String orgKey, String only) {
        YearMonth ym = month(str(q, "month"), today());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : usersIn(scope(q, orgKey))) {
            if (!only.isEmpty() && !only.equals(str(u, "_id"))) {
                continue;
            }
            if (has(q, "companyId") && !str(q, "companyId").equals(str(u, "companyId"))) {
                continue;
            }
            JsonObject cfg = configOf(u);
            int should = 0;
            int real = 0;
            Set<String> leaveIds = new LinkedHashSet<>();
            for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()) && !d.isAfter(today()); d = d.plusDays(1)) {
                if (workday(cfg, d)) {
                    should++;
                }
                final LocalDate day = d;
                if (signs(str(u, "_id"), day).stream().anyMatch(r -> "1".equals(str(r, "dutyType")))) {
                    real++;
                }
                for (JsonObject l : leaves(str(u, "_id"), d)) {
                    leaveIds.add(str(l, "_id"));
                }
            }
            rows.add(obj("userId", str(u, "_id"), "name", str(u, "name"), "attendanceDay", String.valueOf(should),
                    "realityDay", String.valueOf(real), "leaveCount", String.valueOf(leaveIds.size())));
        }
        return page(rows, q);
    }

    /** Per category of the day summary, the person rows (PersonBase). */
    private Map<String, List<JsonObject>> buckets(JsonObject q, int[] counts) {
        LocalDate d = has(q, "date") ? date(str(q, "date")) : today();
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (int i = 1; i < BUCKETS.length; i += 2) {
            out.put(BUCKETS[i], new ArrayList<>());
        }
        // the people behind the two totals, asked for by the totals' labels (detail only)
        out.put("应到", new ArrayList<>());
        out.put("实到", new ArrayList<>());
        for (JsonObject u : usersIn(scope(q, "organizationId"))) {
            if ("disabled".equals(str(u, "status")) || "company_admin".equals(str(u, "userType"))) {
                continue;
            }
            boolean workday = workday(configOf(u), d);
            List<JsonObject> daySigns = signs(str(u, "_id"), d);
            List<JsonObject> dayLeaves = leaves(str(u, "_id"), d);
            if (workday) {
                counts[0]++;
                out.get("应到").add(person(u));
            }
            boolean attended = false;
            for (JsonObject r : daySigns) {
                boolean in = "1".equals(str(r, "dutyType"));
                attended |= in;
                if ("0".equals(str(r, "dutyState"))) {
                    out.get(in ? "迟到" : "早退").add(person(u, "time", str(r, "time"), "type", in ? "迟到" : "早退"));
                }
            }
            if (attended) {
                counts[1]++;
                out.get("实到").add(person(u));
            }
            for (JsonObject l : dayLeaves) {
                out.get("请假").add(person(u, "startTime", str(l, "startTime"), "endTime", str(l, "endTime"),
                        "type", "恶劣天气".equals(str(l, "type")) ? "" : str(l, "type"), "weather", str(l, "weather"),
                        "timeLong", str(l, "duration")));
            }
            if (workday && daySigns.isEmpty() && dayLeaves.isEmpty()) {
                out.get("缺勤").add(person(u, "type", "缺勤"));
            }
        }
        return out;
    }

    private static JsonObject person(JsonObject u, String... kv) {
        JsonObject p = obj("imei", "", "userId", str(u, "_id"), "userName", str(u, "userName"), "name", str(u, "name"),
                "headAnnex", str(u, "headAnnex"), "startTime", "", "endTime", "", "type", "", "weather", "",
                "time", "", "timeLong", "");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.addProperty(kv[i], kv[i + 1]);
        }
        return p;
    }

    private Reply someday(JsonObject q) {
        int[] counts = new int[2];
        Map<String, List<JsonObject>> b = buckets(q, counts);
        JsonArray detail = new JsonArray();
        for (int i = 0; i < BUCKETS.length; i += 2) {
            Set<String> people = new LinkedHashSet<>();
            for (JsonObject p : b.get(BUCKETS[i + 1])) {
                people.add(str(p, "userId"));
            }
            detail.add(obj("typeId", BUCKETS[i], "typeName", BUCKETS[i + 1], "number", people.size()));
        }
        return ok(obj("numberShould", counts[0], "numberAttended", counts[1], "detail", detail));
    }

    private Reply somedayDetail(JsonObject q) {
        List<JsonObject> rows = buckets(q, new int[2]).get(str(q, "typeName"));
        return ok(obj("typeName", str(q, "typeName"), "detail", array(rows == null ? new ArrayList<>() : rows)));
    }

    // ---- leave ---------------------------------------------------------------------------------

    /** Leaves of a user (not rejected) overlapping the day. */
    private List<JsonObject> leaves(String userId, LocalDate d) {
        return s.find("leave", l -> userId.equals(str(l, "leaveUserId")) && !"3".equals(str(l, "approveState"))
                && time(str(l, "startTime")) != null && time(str(l, "endTime")) != null
                && !time(str(l, "startTime")).isAfter(endOf(d)) && !time(str(l, "endTime")).isBefore(d.atStartOfDay()));
    }

    private JsonObject leave(String id) throws ApiError {
        JsonObject l = s.get("leave", id);
        if (l == null) {
            throw err(40, "请假记录不存在");
        }
        return l;
    }

    private JsonObject leaveOut(JsonObject l) {
        JsonObject o = l.deepCopy();
        if (!o.has("approveRecords")) {
            o.add("approveRecords", new JsonArray());
        }
        o.add("attachments", strings(list(l, "attachments")));
        for (String k : new String[]{"approveRemark", "remark", "weather", "approveUserName", "approveUserId"}) {
            if (!o.has(k)) {
                o.addProperty(k, "");
            }
        }
        return o;
    }

    private Reply leavesOfDay(JsonObject q) throws ApiError {
        LocalDate d = has(q, "date") ? date(str(q, "date")) : today();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : leaves(str(need(str(q, "userId")), "_id"), d)) {
            rows.add(leaveOut(l));
        }
        return ok(array(rows));
    }

    private Reply leaveList(JsonObject q) {
        boolean pending = integer(q, "approveState", 0) == 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : s.find("leave", l -> str(q, "userId").equals(str(l, "approveUserId"))
                && ("2".equals(str(l, "approveState")) == pending))) {
            rows.add(leaveOut(l));
        }
        rows.sort(Comparator.comparing((JsonObject l) -> str(l, "createTime")).reversed());
        return page(rows, q);
    }

    /** Working hours between two times: overlap with the phases on workdays, else the plain hours. */
    private double hours(JsonObject u, LocalDateTime from, LocalDateTime to) {
        if (from == null || to == null || !to.isAfter(from)) {
            return 0;
        }
        JsonObject cfg = configOf(u);
        List<JsonObject> ps = phases(cfg);
        if (ps.isEmpty() || dutyMode(cfg)) {
            return Math.round(millis(from, to) / 360000.0) / 10.0;
        }
        long ms = 0;
        for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
            if (!workday(cfg, d)) {
                continue;
            }
            for (JsonObject p : ps) {
                LocalDateTime a = d.atTime(LocalTime.parse(str(p, "onWorkDate")));
                LocalDateTime b = d.atTime(LocalTime.parse(str(p, "offWorkDate")));
                LocalDateTime x = a.isAfter(from) ? a : from;
                LocalDateTime y = b.isBefore(to) ? b : to;
                if (y.isAfter(x)) {
                    ms += millis(x, y);
                }
            }
        }
        return Math.round(ms / 360000.0) / 10.0;
    }

    /** Hours of one working day: the phases' lengths, or the duty duration. */
    private double dayHours(JsonObject cfg) {
        if (dutyMode(cfg)) {
            return num(str(cfg, "dutyDuration"), 8);
        }
        double h = 0;
        for (JsonObject p : phases(cfg)) {
            h += millis(LocalDate.now().atTime(LocalTime.parse(str(p, "onWorkDate"))),
                    LocalDate.now().atTime(LocalTime.parse(str(p, "offWorkDate")))) / 3600000.0;
        }
        return h > 0 ? h : 8;
    }

    private Reply leaveApply(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "leaveUserId"));
        JsonObject approver = user(str(q, "approveUserId"));
        if (approver == null) {
            throw err(41, "请选择审批人");
        }
        LocalDateTime from = time(str(q, "startTime"));
        LocalDateTime to = time(str(q, "endTime"));
        String[] longParts = str(q, "leaveLong").split(",");
        if (to == null && from != null && longParts.length == 2) {
            // a fixed length (duty-hours workers: "days,hours", no end time) ends that long after the start
            to = from.plusDays((long) num(longParts[0], 0)).plusHours((long) num(longParts[1], 0));
        }
        if (from == null || to == null || to.isBefore(from)) {
            throw err(44, "请假时间错误");
        }
        double duration = longParts.length == 2
                ? num(longParts[0], 0) * dayHours(configOf(u)) + num(longParts[1], 0)
                : hours(u, from, to);
        if (duration <= 0) {
            duration = hours(u, from, to);
        }
        String now = fmt(s.now());
        JsonObject l = s.put("leave", obj("companyId", str(u, "companyId"), "leaveUserId", str(u, "_id"),
                "leaveUserName", str(u, "name"), "orgId", str(u, "organizationId"), "orgName", orgName(str(u, "organizationId")),
                "type", str(q, "type"), "startTime", fmt(from), "endTime", fmt(to), "leaveLong", str(q, "leaveLong"),
                "duration", trim(duration), "remark", str(q, "remark"), "weather", str(q, "weather"),
                "approveUserId", str(approver, "_id"), "approveUserName", str(approver, "name"), "approveState", "2",
                "approveRemark", "", "approveRecords", new JsonArray(), "attachments", strings(list(q, "attachments")),
                "createTime", now));
        NoticeApi.inform(s, str(approver, "_id"), 6, "请假审批", str(l, "_id"), u);
        return ok();
    }

    private static String trim(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private Reply leaveApprove(JsonObject q) throws ApiError {
        JsonObject l = leave(str(q, "leaveId"));
        JsonObject actor = need(str(q, "userId"));
        boolean manager = hasRole(actor, "APP_MANAGE_LEAVE_APPROVE")
                && ancestors(str(l, "orgId")).contains(str(actor, "organizationId"));
        if (!str(actor, "_id").equals(str(l, "approveUserId")) && !manager) {
            throw err(43, "无审批权限");
        }
        if (!"2".equals(str(l, "approveState"))) {
            throw err(42, "该请假已审批");
        }
        int result = integer(q, "result", 0);
        if (result != 1 && result != 3) {
            throw err(45, "审批结果错误");
        }
        l.addProperty("approveState", String.valueOf(result));
        l.addProperty("approveRemark", str(q, "remark"));
        l.getAsJsonArray("approveRecords").add(obj("result", result, "remark", str(q, "remark"),
                "userId", str(actor, "_id"), "userName", str(actor, "name"), "time", fmt(s.now())));
        NoticeApi.inform(s, str(l, "leaveUserId"), 6, result == 1 ? "请假已批准" : "请假未批准", str(l, "_id"), actor);
        return ok();
    }

    private Reply leaveRules(JsonObject q) {
        String orgId = has(q, "organizationId") ? str(q, "organizationId") : str(user(str(q, "userId")), "organizationId");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ancestors(orgId)) {
            for (JsonObject r : s.find("leaveRule", r -> id.equals(str(r, "organizationId")))) {
                JsonObject o = r.deepCopy();
                o.addProperty("id", str(r, "_id"));
                o.remove("_id");
                o.remove("organizationId");
                rows.add(o);
            }
            if (!rows.isEmpty()) {
                break;
            }
        }
        return ok(array(rows));
    }

    /** Users who may approve leaves of an organization: its own approvers, else the nearest ancestor's. */
    private Reply approvers(JsonObject q) {
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> rows = new ArrayList<>();
        for (String orgId : list(q, "organizationId")) {
            for (String id : ancestors(orgId)) {
                List<JsonObject> found = s.find("user", u -> id.equals(str(u, "organizationId"))
                        && !"disabled".equals(str(u, "status"))
                        && (hasRole(u, "APP_MANAGE_LEAVE_APPROVE") || "company_manager".equals(str(u, "userType"))));
                for (JsonObject u : found) {
                    if (seen.add(str(u, "_id"))) {
                        rows.add(obj("_id", str(u, "_id"), "name", str(u, "name"), "userName", str(u, "userName")));
                    }
                }
                if (!found.isEmpty()) {
                    break;
                }
            }
        }
        return ok(array(rows));
    }
}
