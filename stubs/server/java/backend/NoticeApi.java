/*
 * Stand-in for the app's backend: notices with per-user inbox entries, announcements, and
 * warnings/fences.
 *
 * A notice: title, content, type (1 push, 2 warning, 3 notice, 4 reminder, 6 leave approval with
 * content = leave id, 7 task with content = "<taskId>,<line>,<line>"), attachments, createUserId,
 * createUser, orgIds, receiverType, releaseTime. An inbox entry: noticeId, userId, isRead, createDate.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NoticeApi extends Api {

    NoticeApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Cmd> m) {
        m.put("getNoticeList", this::inbox);
        m.put("getNoticeDetial", this::detail);
        m.put("updateNoticeState", this::markRead);
        m.put("getAnnounceList", this::announcements);
        m.put("createNotice", this::create);
        m.put("delNotice", this::delete);
        m.put("getWarningUser", this::warningUsers);
        m.put("getWarningDetail", this::warningDetail);
        m.put("getFenceByUserId", this::fence);
    }

    /** A system notice (leave approval 6, task 7, ...) to one user, with its inbox entry. */
    static void inform(Store s, String toUserId, int type, String title, String content, JsonObject from) {
        String now = fmt(s.now());
        JsonObject n = s.put("notice", obj("title", title, "content", content, "type", type, "attachments", new JsonArray(),
                "createUserId", str(from, "_id"), "createUser", str(from, "name"), "companyId", str(from, "companyId"),
                "orgIds", new JsonArray(), "receiverType", "", "releaseTime", now));
        s.put("inbox", obj("noticeId", str(n, "_id"), "userId", toUserId, "isRead", "0", "createDate", now));
    }

    private Reply inbox(JsonObject q) {
        LocalDate from = date(str(q, "createDate"));
        LocalDate to = date(str(q, "createDateEnd"));
        LocalDate day = date(str(q, "date"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : s.find("inbox", e -> str(q, "userId").equals(str(e, "userId")))) {
            JsonObject n = s.get("notice", str(e, "noticeId"));
            if (n == null) {
                continue;
            }
            LocalDate created = date(str(n, "releaseTime"));
            if ((has(q, "isRead") && !str(q, "isRead").equals(str(e, "isRead")))
                    || !contains(str(n, "title"), str(q, "title")) || !contains(str(n, "content"), str(q, "content"))
                    || (from != null && created.isBefore(from)) || (to != null && created.isAfter(to))
                    || (day != null && !created.equals(day))
                    || (has(q, "type") && integer(q, "type", 0) != integer(n, "type", 0))) {
                continue;
            }
            rows.add(obj("_id", str(e, "_id"), "noticeId", str(n, "_id"), "type", integer(n, "type", 0),
                    "content", str(n, "content"), "alias", str(n, "title"), "createDate", str(n, "releaseTime"),
                    "createUser", str(n, "createUser"), "isRead", "1".equals(str(e, "isRead")) ? "1" : "0"));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "createDate")).reversed());
        return page(rows, q);
    }

    private Reply detail(JsonObject q) throws ApiError {
        JsonObject n = s.get("notice", str(q, "noticeId"));
        if (n == null) {
            throw err(80, "通知不存在");
        }
        for (JsonObject e : s.find("inbox", e -> str(n, "_id").equals(str(e, "noticeId"))
                && str(q, "userId").equals(str(e, "userId")))) {
            e.addProperty("isRead", "1");
        }
        return ok(obj("title", str(n, "title"), "releaseTime", str(n, "releaseTime"), "type", integer(n, "type", 0),
                "content", str(n, "content"), "attachments", strings(list(n, "attachments")),
                "createUser", str(n, "createUser")));
    }

    private Reply markRead(JsonObject q) throws ApiError {
        JsonObject e = s.get("inbox", str(q, "_id"));
        if (e == null || !str(q, "userId").equals(str(e, "userId"))) {
            throw err(81, "通知不存在");
        }
        e.addProperty("isRead", "1");
        return ok();
    }

    private Reply announcements(JsonObject q) {
        LocalDate day = date(str(q, "createDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : s.find("notice", n -> str(q, "userId").equals(str(n, "createUserId")))) {
            if (!contains(str(n, "title"), str(q, "title")) || (day != null && !onDay(str(n, "releaseTime"), day))
                    || (has(q, "type") && integer(q, "type", 0) != integer(n, "type", 0))) {
                continue;
            }
            rows.add(obj("_id", str(n, "_id"), "title", str(n, "title"), "content", str(n, "content"),
                    "releaseTime", str(n, "releaseTime"), "type", integer(n, "type", 0), "userName", str(n, "createUser")));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "releaseTime")).reversed());
        return page(rows, q);
    }

    private Reply create(JsonObject q) throws ApiError {
        JsonObject from = user(str(q, "userId"));
        if (from == null) {
            throw err(12, "用户不存在");
        }
        if (!has(q, "title")) {
            throw err(82, "请输入标题");
        }
        // No organisation chosen (the form lets it be empty): all of those the form offers, the
        // publisher's organisation and those below it.
        List<String> orgIds = list(q, "orgId");
        if (orgIds.isEmpty()) {
            orgIds.add(str(from, "organizationId"));
        }
        String receiver = str(q, "receiverType");
        Set<String> orgs = new LinkedHashSet<>();
        for (String id : orgIds) {
            orgs.addAll(subtree(id));
        }
        String now = fmt(s.now());
        JsonObject n = s.put("notice", obj("title", str(q, "title"), "content", str(q, "content"),
                "type", integer(q, "type", 3), "attachments", strings(list(q, "attachments")),
                "createUserId", str(from, "_id"), "createUser", str(from, "name"), "companyId", str(from, "companyId"),
                "orgIds", strings(orgIds), "receiverType", receiver, "releaseTime", now));
        for (JsonObject u : usersIn(orgs)) {
            String type = str(u, "userType");
            boolean wanted = receiver.contains("维护") ? "company_user".equals(type)
                    : receiver.contains("管理") ? "company_manager".equals(type) || "company_admin".equals(type)
                    : true;
            if (wanted && !"disabled".equals(str(u, "status"))) {
                s.put("inbox", obj("noticeId", str(n, "_id"), "userId", str(u, "_id"), "isRead", "0", "createDate", now));
            }
        }
        return ok();
    }

    private Reply delete(JsonObject q) {
        for (String id : list(q, "id")) {
            s.remove("notice", id);
            for (JsonObject e : s.find("inbox", e -> id.equals(str(e, "noticeId")))) {
                s.remove("inbox", str(e, "_id"));
            }
        }
        return ok();
    }

    // ---- warnings ------------------------------------------------------------------------------

    private List<JsonObject> warnings(String userId, LocalDate day) {
        List<JsonObject> out = s.find("warning", w -> userId.equals(str(w, "userId")) && onDay(str(w, "warningTime"), day));
        out.sort(Comparator.comparing(w -> str(w, "warningTime")));
        return out;
    }

    private Reply warningUsers(JsonObject q) {
        LocalDate day = has(q, "date") ? date(str(q, "date")) : today();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : usersIn(scope(q, "orgId"))) {
            int n = warnings(str(u, "_id"), day).size();
            if (n > 0) {
                rows.add(obj("userId", str(u, "_id"), "userName", str(u, "name"), "phoneNumber", str(u, "phoneNumber"),
                        "total", n));
            }
        }
        return ok(array(rows));
    }

    private Reply warningDetail(JsonObject q) {
        LocalDate day = has(q, "date") ? date(str(q, "date")) : today();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : warnings(str(q, "userId"), day)) {
            rows.add(obj("userId", str(w, "userId"), "userName", nameOf(str(w, "userId")), "content", str(w, "content"),
                    "address", str(w, "address"), "warningTime", str(w, "warningTime"), "coords", str(w, "coords")));
        }
        return ok(array(rows));
    }

    /** The fence of a user, else of his organization or its nearest ancestor with one. */
    static JsonObject fenceOf(Api api, JsonObject u) {
        if (u == null) {
            return null;
        }
        JsonObject f = api.s.first("fence", "userId", str(u, "_id"));
        for (String org : api.ancestors(str(u, "organizationId"))) {
            if (f == null) {
                f = api.s.first("fence", "organizationId", org);
            }
        }
        return f;
    }

    private Reply fence(JsonObject q) throws ApiError {
        JsonObject f = fenceOf(this, user(str(q, "userId")));
        if (f == null) {
            throw err(90, "未设置电子围栏");
        }
        JsonArray coords = strings(list(f, "coords"));
        return ok(obj("_id", str(f, "_id"), "name", str(f, "name"), "radius", str(f, "radius"), "center", str(f, "center"),
                "coords", coords, "coordsStr", coords.toString(), "userId", str(q, "userId")));
    }

    /** True when the point lies outside the fence (circle: center + radius; else polygon coords). */
    static boolean outside(JsonObject fence, double[] p) {
        double[] c = point(str(fence, "center"));
        double radius = num(str(fence, "radius"), 0);
        if (c != null && radius > 0) {
            return distance(c, p) > radius;
        }
        List<double[]> poly = new ArrayList<>();
        for (String v : list(fence, "coords")) {
            double[] x = point(v);
            if (x != null) {
                poly.add(x);
            }
        }
        return poly.size() >= 3 && !inside(p, poly);
    }
}
