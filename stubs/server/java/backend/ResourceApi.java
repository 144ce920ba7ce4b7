/*
 * Stand-in for the app's backend: resource types and resources (area, list, search, detail, edit,
 * delete).
 *
 * A stored resource: _id, name, resourceType, geoType, coords ("lon,lat" or "[[lon,lat],...]"),
 * address, companyId, organizationId, userId (maintainer), barCode, parentId, createTime,
 * attachments {photo, audio, video}, attrs [{code, name, value}], czdList (line points), deleted.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResourceApi extends Api {

    private static final int AREA_CAP = 500;

    ResourceApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Cmd> m) {
        m.put("getResTypeList", this::types);
        m.put("getResInArea", this::inArea);
        m.put("getResourceList", this::resourceList);
        m.put("getResourceDetail", this::detail);
        m.put("editResource", this::edit);
        m.put("deleteResource", this::delete);
    }

    String typeName(String typeId) {
        JsonObject t = s.get("resType", typeId);
        return t == null ? "" : str(t, "name");
    }

    static boolean deleted(JsonObject r) {
        return r.has("deleted") && r.get("deleted").getAsBoolean();
    }

    /** Resources of a company that are not deleted. */
    List<JsonObject> visible(String companyId) {
        return s.find("resource", r -> !deleted(r) && (companyId.isEmpty() || companyId.equals(str(r, "companyId"))));
    }

    /** A resource as the app's Resource/OffLineAllResource/GeoItem read it. */
    JsonObject out(JsonObject r) {
        JsonArray children = new JsonArray();
        if (r.has("czdList")) {
            for (JsonElement e : r.getAsJsonArray("czdList")) {
                JsonObject c = e.getAsJsonObject();
                children.add(obj("_id", str(c, "_id"), "name", str(c, "name"), "coords", str(c, "coords"),
                        "sn", integer(c, "sn", 0), "geoType", 1, "resourceType", str(r, "resourceType"),
                        "resourceTypeName", typeName(str(r, "resourceType")), "handleState", false, "czdList", new JsonArray()));
            }
        }
        List<double[]> v = vertices(str(r, "coords"));
        return obj("_id", str(r, "_id"), "name", str(r, "name"), "resourceType", str(r, "resourceType"),
                "resourceTypeName", typeName(str(r, "resourceType")), "geoType", integer(r, "geoType", 1),
                "coords", str(r, "coords"), "address", str(r, "address"), "createTime", str(r, "createTime"),
                "sn", integer(r, "sn", 0), "qdId", str(r, "qdId"), "zdId", str(r, "zdId"), "otherStatus", "",
                "handleState", false, "maintenanceType", "", "taskId", "", "handleBehaviorId", "",
                "handleSubBehaviorName", "", "organization", str(r, "organizationId"),
                "organizationName", orgName(str(r, "organizationId")), "czdList", children,
                "lon", v.isEmpty() ? 0 : v.get(0)[0], "lat", v.isEmpty() ? 0 : v.get(0)[1]);
    }

    private Reply types(JsonObject q) {
        String company = has(q, "companyId") ? str(q, "companyId") : str(user(str(q, "userId")), "companyId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : s.find("resType", t -> company.isEmpty() || company.equals(str(t, "companyId")))) {
            JsonObject o = t.deepCopy();
            o.remove("companyId");
            JsonArray icon = t.has("icon") ? t.getAsJsonArray("icon") : new JsonArray();
            o.add("icon", icon.deepCopy());
            o.addProperty("iconStr", icon.toString());
            rows.add(o);
        }
        return ok(array(rows));
    }

    private Reply inArea(JsonObject q) {
        String company = has(q, "companyId") ? str(q, "companyId") : str(user(str(q, "userId")), "companyId");
        List<String> orgs = has(q, "orgId") ? subtree(str(q, "orgId")) : null;
        List<double[]> area = has(q, "geometry") ? polygon(str(q, "geometry")) : null;
        if (area != null && area.size() < 3) {
            area = null;
        }
        JsonObject task = s.get("task", str(q, "taskId"));
        Map<String, JsonObject> plan = new HashMap<>();
        if (task != null) {
            for (JsonElement e : task.getAsJsonArray("plans")) {
                plan.putIfAbsent(str(e.getAsJsonObject(), "resourceId"), e.getAsJsonObject());
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        if (task != null && area == null) {
            for (JsonObject p : plan.values()) {
                rows.add(annotate(itemOut(p), p, task));
            }
            return ok(array(rows));
        }
        for (JsonObject r : visible(company)) {
            if (orgs != null && !orgs.contains(str(r, "organizationId"))) {
                continue;
            }
            if (area != null && !anyInside(str(r, "coords"), area)) {
                continue;
            }
            JsonObject o = out(r);
            rows.add(plan.containsKey(str(r, "_id")) ? annotate(o, plan.remove(str(r, "_id")), task) : o);
            if (rows.size() >= AREA_CAP) {
                return ok(array(rows));
            }
        }
        for (JsonObject p : plan.values()) {
            if (s.get("resource", str(p, "resourceId")) == null && area != null && anyInside(str(p, "coords"), area)) {
                rows.add(annotate(itemOut(p), p, task));
            }
        }
        return ok(array(rows));
    }

    private static boolean anyInside(String coords, List<double[]> area) {
        for (double[] v : vertices(coords)) {
            if (inside(v, area)) {
                return true;
            }
        }
        return false;
    }

    /** A task plan item as a Resource (the stored resource, or a map point for a record target). */
    private JsonObject itemOut(JsonObject p) {
        JsonObject r = s.get("resource", str(p, "resourceId"));
        if (r != null) {
            return out(r);
        }
        return obj("_id", str(p, "resourceId"), "name", str(p, "resourceName"), "resourceType", str(p, "resourceType"),
                "resourceTypeName", str(p, "resourceTypeName"), "geoType", 1, "coords", str(p, "coords"),
                "address", str(p, "address"), "createTime", str(p, "createTime"), "sn", 0, "handleState", false,
                "czdList", new JsonArray());
    }

    private static JsonObject annotate(JsonObject o, JsonObject p, JsonObject task) {
        boolean done = integer(p, "executedCount", 0) > 0;
        o.addProperty("maintenanceType", done ? "1" : "0");
        o.addProperty("handleState", done);
        o.addProperty("taskId", str(task, "_id"));
        o.addProperty("behaviorId", str(p, "behaviorId"));
        o.addProperty("otherStatus", str(p, "behaviorId"));
        return o;
    }

    private Reply resourceList(JsonObject q) {
        String company = has(q, "companyId") ? str(q, "companyId") : str(user(str(q, "userId")), "companyId");
        List<String> orgs = has(q, "organizationId") ? subtree(str(q, "organizationId")) : null;
        double[] center = point(str(q, "coords"));
        double radius = num(str(q, "distance"), 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : visible(company)) {
            if ((orgs != null && !orgs.contains(str(r, "organizationId")))
                    || (has(q, "userId") && !str(q, "userId").equals(str(r, "userId")))
                    || (has(q, "resourceType") && !str(q, "resourceType").equals(str(r, "resourceType")))
                    || !contains(str(r, "name"), str(q, "name").trim())
                    || (has(q, "barCode") && !str(q, "barCode").trim().equals(str(r, "barCode")))
                    || (has(q, "parentId") && !str(q, "parentId").equals(str(r, "parentId")))) {
                continue;
            }
            JsonObject o = out(r);
            if (center != null) {
                double best = Double.MAX_VALUE;
                for (double[] v : vertices(str(r, "coords"))) {
                    best = Math.min(best, distance(center, v));
                }
                if (best == Double.MAX_VALUE || (radius > 0 && best > radius)) {
                    continue;
                }
                o.addProperty("distance", Math.round(best));
            }
            rows.add(o);
        }
        if (center != null) {
            rows.sort(Comparator.comparingDouble(o -> num(str(o, "distance"), 0)));
        } else {
            rows.sort(Comparator.comparing(o -> str(o, "name")));
        }
        return page(rows, q);
    }

    private JsonObject need(String resId) throws ApiError {
        JsonObject r = s.get("resource", resId);
        if (r == null || deleted(r)) {
            throw err(70, "资源不存在");
        }
        return r;
    }

    private Reply detail(JsonObject q) throws ApiError {
        JsonObject r = need(str(q, "resId"));
        JsonArray rows = new JsonArray();
        rows.add(obj("name", "主键", "value", str(r, "_id")));
        rows.add(obj("name", "名称", "value", str(r, "name")));
        rows.add(obj("name", "资源类型", "value", typeName(str(r, "resourceType"))));
        rows.add(obj("name", "坐标", "value", str(r, "coords")));
        rows.add(obj("name", "地址", "value", str(r, "address")));
        if (r.has("attrs")) {
            for (JsonElement e : r.getAsJsonArray("attrs")) {
                rows.add(obj("name", str(e.getAsJsonObject(), "name"), "value", str(e.getAsJsonObject(), "value")));
            }
        }
        if (has(r, "barCode")) {
            rows.add(obj("name", "条形码", "value", str(r, "barCode")));
        }
        if (has(r, "parentId")) {
            JsonObject parent = s.get("resource", str(r, "parentId"));
            rows.add(obj("name", "所属资源", "value", parent == null ? str(r, "parentId") : str(parent, "name")));
        }
        rows.add(obj("name", "维护人", "value", str(r, "userId")));
        rows.add(obj("name", "维护人名", "value", nameOf(str(r, "userId"))));
        rows.add(obj("name", "组织机构", "value", str(r, "organizationId")));
        JsonObject files = new JsonObject();
        if (r.has("attachments")) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("attachments").entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getValue().getAsString().isEmpty()) {
                    files.addProperty(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        rows.add(obj("name", "附件", "value", files));
        return ok(rows);
    }

    /** Applies form items {code, name, value} to a resource: core fields by code, media, other attributes. */
    void apply(JsonObject r, List<JsonObject> items, JsonObject editor) {
        JsonArray attrs = r.has("attrs") ? r.getAsJsonArray("attrs") : new JsonArray();
        r.add("attrs", attrs);
        JsonObject files = r.has("attachments") ? r.getAsJsonObject("attachments") : new JsonObject();
        r.add("attachments", files);
        for (JsonObject it : items) {
            String code = str(it, "code");
            String value = str(it, "value");
            switch (code) {
                case "":
                case "key":
                case "_id":
                case "resourceType":
                case "resourceTypeName":
                    break;
                case "name":
                case "address":
                case "coords":
                case "barCode":
                    r.addProperty(code, value);
                    break;
                case "maintainer":
                case "userId":
                    r.addProperty("userId", value);
                    break;
                case "organization":
                case "organizationId":
                    r.addProperty("organizationId", value);
                    break;
                case "parent":
                case "parentId":
                    JsonObject parent = s.get("resource", value);
                    if (parent == null) {
                        parent = s.first("resource", "name", value);
                    }
                    r.addProperty("parentId", parent == null ? value : str(parent, "_id"));
                    break;
                case "photo":
                case "audio":
                case "video":
                    files.addProperty(code, value);
                    break;
                case "attachments":
                    try {
                        JsonObject a = JsonParser.parseString(value).getAsJsonObject();
                        JsonObject clean = new JsonObject();
                        for (Map.Entry<String, JsonElement> e : a.entrySet()) {
                            clean.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                        }
                        r.add("attachments", clean);
                        files = clean;
                    } catch (RuntimeException ignored) {
                        // not an attachment object
                    }
                    break;
                default:
                    JsonObject found = null;
                    for (JsonElement e : attrs) {
                        if (code.equals(str(e.getAsJsonObject(), "code"))) {
                            found = e.getAsJsonObject();
                        }
                    }
                    if (found == null) {
                        found = new JsonObject();
                        attrs.add(found);
                    }
                    found.addProperty("code", code);
                    found.addProperty("name", has(it, "name") ? str(it, "name") : code);
                    found.addProperty("value", value);
            }
        }
        if (editor != null) {
            r.addProperty("editUserId", str(editor, "_id"));
            r.addProperty("editTime", fmt(s.now()));
        }
    }

    /** Creates (or refreshes) the resource a collect record describes; its id is the record's id. */
    JsonObject fromRecord(JsonObject rec, JsonObject u) {
        JsonObject type = s.get("resType", str(rec, "resourceType"));
        JsonObject r = s.get("resource", str(rec, "_id"));
        if (r == null) {
            r = obj("_id", str(rec, "_id"), "name", str(rec, "resourceName"), "resourceType", str(rec, "resourceType"),
                    "geoType", type == null ? 1 : integer(type, "geotype", 1), "coords", str(rec, "coords"),
                    "address", str(rec, "address"), "companyId", str(u, "companyId"),
                    "organizationId", str(u, "organizationId"), "userId", str(u, "_id"), "createTime", fmt(s.now()));
        }
        apply(r, TaskApi.items(rec), u);
        if (!has(r, "name")) {
            r.addProperty("name", typeName(str(rec, "resourceType")) + str(rec, "_id").substring(0, 4));
        }
        return s.put("resource", r);
    }

    private Reply edit(JsonObject q) throws ApiError {
        JsonObject r = need(str(q, "resId"));
        List<JsonObject> items = new ArrayList<>();
        if (q.has("data") && q.get("data").isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray("data")) {
                items.add(e.getAsJsonObject());
            }
        }
        apply(r, items, user(str(q, "userId")));
        return ok();
    }

    private Reply delete(JsonObject q) throws ApiError {
        JsonObject r = s.get("resource", str(q, "resId"));
        if (r == null) {
            throw err(70, "资源不存在");
        }
        JsonObject u = user(str(q, "userId"));
        if (!hasRole(u, "APP_MAINTENANCE_RESOURCE_DELETE") && !hasRole(u, "APP_MANAGE_RESOURCE_DELETE")
                && !"company_admin".equals(str(u, "userType"))) {
            throw err(71, "没有删除资源的权限");
        }
        r.addProperty("deleted", true);
        r.addProperty("editUserId", str(u, "_id"));
        r.addProperty("editTime", fmt(s.now()));
        return ok();
    }
}
