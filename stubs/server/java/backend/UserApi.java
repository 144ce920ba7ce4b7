/*
 * Stand-in for the app's backend: login, user, organization directory and mail groups.
 * It tells the IM service (the RongIMClient stand-in of this process) who is in
 * a group, as the app's server tells RongCloud.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;

final class UserApi extends Api {

    UserApi(Store s) {
        super(s);
        RongIMClient.setGroupMembers(id -> {
            JsonObject g = s.get("mailGroup", id);
            return g == null ? new ArrayList<String>() : members(g);
        });
    }

    @Override
    void register(Map<String, Cmd> m) {
        m.put("login", this::login);
        m.put("logout", this::logout);
        m.put("updateUserInfo", this::updateUserInfo);
        m.put("getTokens", this::tokens);
        m.put("getNewestVersionPath", this::newestVersion);
        m.put("getOrganizationList", this::organizations);
        m.put("getMaintenanceManList", this::maintenanceMen);
        m.put("getMailList", this::mailList);
        m.put("createMailGroup", this::createMailGroup);
        m.put("addMailGroupMember", this::addMembers);
        m.put("deleteMailGroupMember", this::deleteMembers);
        m.put("deleteMailGroup", this::deleteGroup);
    }

    JsonObject need(String userId) throws ApiError {
        JsonObject u = user(userId);
        if (u == null) {
            throw err(12, "用户不存在");
        }
        return u;
    }

    private Reply login(JsonObject q) throws ApiError {
        String name = str(q, "username").trim();
        if (name.isEmpty()) {
            throw err(10, "用户不存在");
        }
        List<JsonObject> found = s.find("user", u -> name.equals(str(u, "userName")) || name.equals(str(u, "phoneNumber")));
        if (found.isEmpty()) {
            throw err(10, "用户不存在");
        }
        JsonObject u = found.get(0);
        if (!str(u, "password").equals(str(q, "password"))) {
            throw err(11, "密码错误");
        }
        if ("disabled".equals(str(u, "status"))) {
            throw err(13, "用户未注册或未激活");
        }
        LocalDate expire = date(str(u, "expireDate"));
        if (expire != null && expire.isBefore(today())) {
            throw err(84, "授权已过期");
        }
        if (has(u, "imei") && has(q, "imei") && !str(u, "imei").equals(str(q, "imei"))) {
            throw err(84, "设备未授权");
        }
        String now = fmt(s.now());
        u.addProperty("loginTime", now);
        u.addProperty("lastActive", now);
        return ok(userData(u));
    }

    private Reply logout(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "userId"));
        u.addProperty("logoutTime", fmt(s.now()));
        return ok();
    }

    private Reply updateUserInfo(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "userId"));
        if (has(q, "name")) {
            u.addProperty("name", str(q, "name").trim());
        }
        if (has(q, "headAnnex")) {
            u.addProperty("headAnnex", str(q, "headAnnex").trim());
        }
        return ok();
    }

    /** A fresh RongCloud token, kept on the user in place of a rejected one. */
    private Reply tokens(JsonObject q) throws ApiError {
        JsonObject u = need(str(q, "userId"));
        // The token is made here from the user's id with a fixed suffix, whereas a RongCloud token
        // is issued by RongCloud's server API for a user id, so a backend using RongCloud gets it
        // from that service.
        u.addProperty("rongcloudToken", str(u, "_id") + "@rongcloud");
        return ok(obj("rongcloudToken", rongToken(u)));
    }

    private Reply newestVersion(JsonObject q) throws ApiError {
        JsonObject app = s.config().getAsJsonObject("app");
        if (app == null) {
            throw err(1, "没有可用的版本");
        }
        String path = str(s.config(), "baseUrl").replace("/comm", "/proxy/app/last/android");
        return ok(obj("appVersion", str(app, "appVersion"), "appVersionNo", app.get("appVersionNo").getAsInt(),
                "path", path, "remark", str(app, "remark")));
    }

    private Reply organizations(JsonObject q) {
        String root = has(q, "organizationId") ? str(q, "organizationId")
                : str(user(str(q, "userId")), "organizationId");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : subtree(root)) {
            JsonObject o = org(id);
            if (has(q, "companyId") && has(o, "companyId") && !str(o, "companyId").equals(str(q, "companyId"))) {
                continue;
            }
            rows.add(obj("_id", id, "name", str(o, "name"), "parentid", str(o, "parentid"),
                    "parentOrganizationName", orgName(str(o, "parentid"))));
        }
        return ok(array(rows));
    }

    /** MaintenanceMan.roles: "1"/"3" for maintenance staff (seed field manRole), "2" for others. */
    private String manRole(JsonObject u) {
        if (hasRole(u, "APP_MAINTENANCE") || "company_user".equals(str(u, "userType"))) {
            return has(u, "manRole") ? str(u, "manRole") : "1";
        }
        return "2";
    }

    private Reply maintenanceMen(JsonObject q) {
        List<String> orgs = scope(q, "organizationId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : usersIn(orgs)) {
            if (has(q, "companyId") && !str(u, "companyId").equals(str(q, "companyId"))) {
                continue;
            }
            rows.add(obj("userId", str(u, "_id"), "userName", str(u, "name"), "organizationId", str(u, "organizationId"),
                    "organizationName", orgName(str(u, "organizationId")), "roles", manRole(u),
                    "companyId", str(u, "companyId")));
        }
        return page(rows, q);
    }

    // ---- mail groups ---------------------------------------------------------------------------

    private JsonObject group(String id) throws ApiError {
        JsonObject g = s.get("mailGroup", id);
        if (g == null) {
            throw err(30, "群组不存在");
        }
        return g;
    }

    /** Member ids of a group; the system group holds every user of its company. */
    private List<String> members(JsonObject g) {
        List<String> out = new ArrayList<>();
        if (g.has("system") && g.get("system").getAsBoolean()) {
            for (JsonObject u : s.find("user", u -> str(u, "companyId").equals(str(g, "companyId"))
                    && !"disabled".equals(str(u, "status")))) {
                out.add(str(u, "_id"));
            }
        } else {
            out.addAll(list(g, "members"));
        }
        return out;
    }

    private Reply mailList(JsonObject q) throws ApiError {
        if ("group".equals(str(q, "type"))) {
            return myGroups(str(q, "userId"));
        }
        List<String> ids = members(group(str(q, "groupId")));
        if (has(q, "filterGroupId")) {
            ids.removeAll(members(group(str(q, "filterGroupId"))));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids) {
            JsonObject u = user(id);
            if (u != null) {
                rows.add(obj("_id", id, "name", str(u, "name"), "userName", str(u, "userName"),
                        "phoneNumber", str(u, "phoneNumber"), "image", str(u, "headAnnex"),
                        "orgId", str(u, "organizationId"), "online", online(u)));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> !o.get("online").getAsBoolean())
                .thenComparing(o -> str(o, "name")));
        return page(rows, q);
    }

    /** type "group" (cloud.TabGroupFragment): the groups the user belongs to, system group included. */
    private Reply myGroups(String userId) throws ApiError {
        need(userId);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : s.list("mailGroup")) {
            if (members(g).contains(userId)) {
                rows.add(obj("_id", str(g, "_id"), "name", str(g, "name"), "image", str(g, "image"),
                        "createUserId", str(g, "createUserId")));
            }
        }
        return ok(array(rows));
    }

    private Reply createMailGroup(JsonObject q) throws ApiError {
        String name = str(q, "name").trim();
        if (name.length() < 2 || name.length() > 12) {
            throw err(33, "群组名称应为2-12个字");
        }
        JsonObject creator = need(str(q, "createUserId"));
        JsonArray members = new JsonArray();
        members.add(str(creator, "_id"));
        JsonObject g = s.put("mailGroup", obj("name", name,
                "companyId", has(q, "companyId") ? str(q, "companyId") : str(creator, "companyId"),
                "companyName", str(q, "companyName"), "createUserId", str(creator, "_id"),
                "createUserName", has(q, "createUserName") ? str(q, "createUserName") : str(creator, "name"),
                "image", str(q, "image"), "createTime", fmt(s.now()), "members", members));
        return ok(obj("_id", str(g, "_id")));
    }

    private Reply addMembers(JsonObject q) throws ApiError {
        JsonObject g = group(str(q, "_id"));
        if (g.has("system") && g.get("system").getAsBoolean()) {
            return ok();
        }
        JsonArray members = g.getAsJsonArray("members");
        for (String id : list(q, "userId")) {
            need(id);
            if (!list(g, "members").contains(id)) {
                members.add(id);
            }
        }
        return ok();
    }

    private Reply deleteMembers(JsonObject q) throws ApiError {
        JsonObject g = group(str(q, "_id"));
        if (g.has("system") && g.get("system").getAsBoolean()) {
            throw err(32, "不能修改全员群组");
        }
        List<String> remove = list(q, "userId");
        String actor = has(q, "optUserId") ? str(q, "optUserId") : (remove.size() == 1 ? remove.get(0) : "");
        boolean onlySelf = remove.size() == 1 && remove.get(0).equals(actor);
        if (!onlySelf && !actor.equals(str(g, "createUserId"))) {
            throw err(31, "只有群主可以移除成员");
        }
        JsonArray keep = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("members")) {
            if (!remove.contains(e.getAsString())) {
                keep.add(e);
            }
        }
        g.add("members", keep);
        return ok();
    }

    private Reply deleteGroup(JsonObject q) throws ApiError {
        JsonObject g = group(str(q, "_id"));
        if (g.has("system") && g.get("system").getAsBoolean()) {
            throw err(32, "不能解散全员群组");
        }
        if (!str(q, "userId").equals(str(g, "createUserId"))) {
            throw err(31, "只有群主可以解散群组");
        }
        s.remove("mailGroup", str(g, "_id"));
        return ok();
    }
}
