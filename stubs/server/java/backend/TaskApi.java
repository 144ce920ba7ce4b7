/*
 * Stand-in for the app's backend: behaviour configuration, tasks and auto plan rules, maintenance
 * records, routes, alarm contacts and the offline-data package.
 *
 * Offline package (GET /comm/downloadData/<userId>, built by getOffLineData/getOffLineDataByTaskId):
 * a zip with four UTF-8 text files at its root, one compact JSON object per line ("\n"):
 * getBehaviorDetailByIds.txt (Behavior), getWaitHandleResInArea.txt (OffLineResource of the user's
 * unfinished task items), getTaskList.txt (TaskInfo with plans and planStr), getResInArea.txt
 * (OffLineAllResource). A file with no rows is empty.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class TaskApi extends Api {

    private static final Gson LINE = new GsonBuilder().disableHtmlEscaping().create();
    private final ResourceApi resources;

    TaskApi(Store s) {
        super(s);
        resources = new ResourceApi(s);
    }

    @Override
    void register(Map<String, Cmd> m) {
        m.put("getBehaviorDetailByIds", this::behaviorDetails);
        m.put("getAllBehaviorList", this::behaviorList);
        m.put("getCommonBehaviorDetailByType", this::behaviorByType);
        m.put("getSubActionAndConfigItem", q -> {
            JsonObject b = s.get("behavior", str(q, "stepId"));
            return ok(b == null || !b.has("actions") ? new JsonArray() : b.getAsJsonArray("actions").deepCopy());
        });
        m.put("getTaskList", this::taskList);
        m.put("getTaskListDetails", q -> ok(array(recordsOut(s.find("record", r -> str(q, "taskId").equals(str(r, "taskId"))
                && str(q, "resourceId").equals(str(r, "resourceId")))))));
        m.put("getResourceListByTaskId", this::taskResources);
        m.put("getMaintenanceCycle", q -> ok(array(s.find("cycle", c -> !has(q, "companyId")
                || str(q, "companyId").equals(str(c, "companyId"))))));
        m.put("getAutoPlanRuleList", this::ruleList);
        m.put("batchAutoPlanRule", this::batchRules);
        m.put("createTask", this::createTask);
        m.put("createAutoPlanRule", this::createRule);
        m.put("submitDataForAction", this::submit);
        m.put("getMaintenanceHistory", this::history);
        m.put("getMaintenanceHistoryDetail", this::historyDetail);
        m.put("getMaintenanceHistoryInArea", this::historyInArea);
        m.put("getAlarmCall", this::alarmCall);
        m.put("getLineList", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : s.find("line", l -> str(q, "userId").equals(str(l, "userId")))) {
                rows.add(lineOut(l));
            }
            return ok(array(rows));
        });
        m.put("getLineDetail", q -> {
            JsonObject l = s.get("line", str(q, "id"));
            if (l == null) {
                throw err(55, "线路不存在");
            }
            return ok(lineOut(l));
        });
        m.put("createLine", this::createLine);
        m.put("getOffLineData", this::offline);
        m.put("getOffLineDataByTaskId", this::offline);
    }

    /** Called once after the seed is loaded: auto tasks of the current period, then task counts. */
    void afterSeed() {
        for (JsonObject t : s.list("task")) {
            JsonArray plans = t.getAsJsonArray("plans");
            for (int i = 0; i < plans.size(); i++) {
                JsonObject p = plans.get(i).getAsJsonObject();
                JsonObject item = has(p, "resourceName") ? null
                        : planItem(str(p, "resourceId"), s.get("behavior", str(p, "behaviorId")), str(t, "createDate"));
                if (item != null) {
                    plans.set(i, item);
                }
            }
        }
        for (JsonObject r : s.list("autoRule")) {
            autoTasks(r);
        }
        for (JsonObject t : s.list("task")) {
            recount(t);
        }
    }

    // ---- behaviours ----------------------------------------------------------------------------

    private String companyOf(JsonObject q) {
        return has(q, "companyId") ? str(q, "companyId") : str(user(str(q, "userId")), "companyId");
    }

    private List<JsonObject> behaviors(String companyId) {
        return s.find("behavior", b -> companyId.isEmpty() || companyId.equals(str(b, "companyId")));
    }

    private JsonObject behaviorOut(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("companyId");
        if (!o.has("relatedBehavior")) {
            o.add("relatedBehavior", new JsonArray());
        }
        if (!o.has("actions")) {
            o.add("actions", new JsonArray());
        }
        return o;
    }

    private Reply behaviorDetails(JsonObject q) {
        List<JsonObject> rows = new ArrayList<>();
        if (has(q, "behaviorIds")) {
            Set<String> ids = new LinkedHashSet<>(list(q, "behaviorIds"));
            for (String id : new ArrayList<>(ids)) {
                JsonObject b = s.get("behavior", id);
                if (b != null) {
                    ids.addAll(list(b, "relatedBehavior"));
                }
            }
            for (String id : ids) {
                if (s.get("behavior", id) != null) {
                    rows.add(behaviorOut(s.get("behavior", id)));
                }
            }
        } else {
            for (JsonObject b : behaviors(companyOf(q))) {
                rows.add(behaviorOut(b));
            }
        }
        return ok(array(rows));
    }

    private Reply behaviorList(JsonObject q) {
        List<JsonObject> all = behaviors(companyOf(q));
        Set<String> related = new LinkedHashSet<>();
        for (JsonObject b : all) {
            related.addAll(list(b, "relatedBehavior"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : all) {
            if (related.contains(str(b, "_id"))) {
                continue;
            }
            rows.add(obj("behaviorId", str(b, "_id"), "behaviorName", str(b, "name"), "resType", str(b, "resourceType"),
                    "resTypeName", str(b, "resourceTypeName"), "config", null, "icon", str(b, "icon"),
                    "taskId", str(b, "taskId"), "stepSort", integer(b, "stepSort", 0),
                    "behaviorGroupId", str(b, "behaviorGroupId"), "behaviorGroupName", str(b, "behaviorGroupName"),
                    "isEmbed", b.has("isEmbed") && b.get("isEmbed").getAsBoolean(), "updateTime", str(b, "updateTime"),
                    "dispatchId", str(b, "dispatchId"), "isApp", b.has("isApp") ? b.get("isApp") : null,
                    "type", str(b, "type")));
        }
        return ok(array(rows));
    }

    private Reply behaviorByType(JsonObject q) throws ApiError {
        for (JsonObject b : behaviors(companyOf(q))) {
            if (str(b, "type").equals(str(q, "behaviorType"))) {
                return ok(behaviorOut(b));
            }
        }
        throw err(50, "没有该类型的行为配置");
    }

    /** True when the behaviour has a sub-action with that inputType. */
    static boolean hasAction(JsonObject b, String inputType) {
        if (b != null && b.has("actions")) {
            for (JsonElement a : b.getAsJsonArray("actions")) {
                if (inputType.equals(str(a.getAsJsonObject(), "inputType"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- tasks ---------------------------------------------------------------------------------

    private static String typeName(String type) {
        return "dispatch".equals(type) ? "调度任务" : "auto".equals(type) ? "自动任务" : "巡护任务";
    }

    /** Recomputes executedCount, total, complete and finishedDate of a task from the records. */
    void recount(JsonObject t) {
        JsonArray plans = t.has("plans") ? t.getAsJsonArray("plans") : new JsonArray();
        List<JsonObject> recs = s.find("record", r -> str(t, "_id").equals(str(r, "taskId")));
        int complete = 0;
        String last = "";
        for (JsonElement e : plans) {
            JsonObject p = e.getAsJsonObject();
            String res = str(p, "resourceId");
            long same = 0;
            for (JsonElement x : plans) {
                if (res.equals(str(x.getAsJsonObject(), "resourceId"))) {
                    same++;
                }
            }
            final boolean byBehavior = same > 1;
            int count = 0;
            for (JsonObject r : recs) {
                if (res.equals(str(r, "resourceId")) && (!byBehavior || str(p, "behaviorId").equals(str(r, "behaviorId")))) {
                    count++;
                    last = str(r, "endTime").compareTo(last) > 0 ? str(r, "endTime") : last;
                }
            }
            p.addProperty("executedCount", count);
            if (count > 0) {
                complete++;
            }
        }
        t.addProperty("total", plans.size());
        t.addProperty("complete", complete);
        if (plans.size() > 0 && complete == plans.size() && !has(t, "finishedDate")) {
            t.addProperty("finishedDate", last.isEmpty() ? fmt(s.now()) : last);
            t.addProperty("status", "1");
        }
    }

    private JsonObject taskOut(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.addProperty("taskTypeName", typeName(str(t, "type")));
        o.addProperty("taskName", typeName(str(t, "type")));
        o.addProperty("createrName", nameOf(str(t, "creater")).isEmpty() ? str(t, "createrName") : nameOf(str(t, "creater")));
        o.addProperty("executorName", nameOf(str(t, "executor")));
        o.addProperty("planStr", LINE.toJson(o.get("plans")));
        for (String k : new String[]{"finishedDate", "status"}) {
            if (!o.has(k)) {
                o.addProperty(k, "finishedDate".equals(k) ? "" : "0");
            }
        }
        return o;
    }

    private boolean unfinished(JsonObject t) {
        return integer(t, "complete", 0) < integer(t, "total", 0) && !has(t, "finishedDate");
    }

    private Reply taskList(JsonObject q) {
        for (JsonObject r : s.list("autoRule")) {
            autoTasks(r);
        }
        boolean done = "1".equals(str(q, "isComplete"));
        List<String> orgs = has(q, "organizationId") ? subtree(str(q, "organizationId")) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : s.list("task")) {
            JsonObject executor = user(str(t, "executor"));
            if (has(q, "executor") && !str(q, "executor").equals(str(t, "executor"))) {
                continue;
            }
            if (orgs != null && (executor == null || !orgs.contains(str(executor, "organizationId")))) {
                continue;
            }
            if (has(q, "isComplete") && (done ? !has(t, "finishedDate") : !unfinished(t))) {
                continue;
            }
            if (!contains(str(t, "name"), str(q, "taskName").trim())
                    || (has(q, "type") && !str(q, "type").equals(str(t, "type")))
                    || (has(q, "createDate") && !onDay(str(t, "createDate"), date(str(q, "createDate"))))
                    || (has(q, "stopDate") && !onDay(str(t, "stopDate"), date(str(q, "stopDate"))))
                    || (has(q, "finishedDate") && !onDay(str(t, "finishedDate"), date(str(q, "finishedDate"))))) {
                continue;
            }
            rows.add(taskOut(t));
        }
        rows.sort(Comparator.comparing((JsonObject t) -> str(t, "createDate")).reversed());
        return page(rows, q);
    }

    private Reply taskResources(JsonObject q) throws ApiError {
        String id = list(q, "taskId").isEmpty() ? "" : list(q, "taskId").get(0);
        JsonObject t = s.get("task", id);
        if (t == null) {
            throw err(56, "任务不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            rows.add(obj("resourceId", str(p, "resourceId"), "resourceName", str(p, "resourceName"),
                    "resourceType", str(p, "resourceType"), "resourceTypeName", str(p, "resourceTypeName"),
                    "behaviorName", str(p, "behaviorName"), "createTime", str(p, "createTime"),
                    "executedCount", integer(p, "executedCount", 0), "coords", str(p, "coords")));
        }
        return page(rows, q);
    }

    /** A plan item (Information) for a resource, or for a maintenance record picked as a dispatch target. */
    private JsonObject planItem(String id, JsonObject behavior, String created) {
        JsonObject r = s.get("resource", id);
        if (r != null && !(r.has("deleted") && r.get("deleted").getAsBoolean())) {
            return obj("resourceId", id, "resourceName", str(r, "name"), "resourceType", str(r, "resourceType"),
                    "resourceTypeName", resources.typeName(str(r, "resourceType")), "behaviorId", str(behavior, "_id"),
                    "behaviorName", str(behavior, "name"), "behaviorType", str(behavior, "type"),
                    "coords", str(r, "coords"), "geometry", null, "address", str(r, "address"),
                    "createTime", created, "executedCount", 0, "name", str(r, "name"));
        }
        JsonObject rec = s.get("record", id);
        if (rec == null) {
            return null;
        }
        JsonObject root = rootOf(rec);
        String name = has(root, "resourceName") ? str(root, "resourceName")
                : has(root, "address") ? str(root, "address") : str(root, "behaviorName");
        return obj("resourceId", str(root, "_id"), "resourceName", name, "resourceType", "virtual",
                "resourceTypeName", resources.typeName("virtual"), "behaviorId", str(behavior, "_id"),
                "behaviorName", str(behavior, "name"), "behaviorType", str(behavior, "type"),
                "coords", str(root, "coords"), "geometry", str(root, "coords"), "address", str(root, "address"),
                "createTime", created, "executedCount", 0, "name", name);
    }

    private Reply createTask(JsonObject q) throws ApiError {
        JsonArray plans = q.has("plans") && q.get("plans").isJsonArray() ? q.getAsJsonArray("plans") : new JsonArray();
        if (plans.size() == 0) {
            throw err(60, "请选择资源");
        }
        JsonObject form = plans.get(0).getAsJsonObject();
        List<String> executors = list(form, "executor");
        if (executors.isEmpty()) {
            throw err(61, "请选择执行人");
        }
        String now = fmt(s.now());
        boolean dispatch = integer(q, "taskType", 0) == 1;
        String name = str(form, "name").trim();
        if (name.isEmpty()) {
            name = str(form, "behaviorName") + (dispatch ? "调度任务" : "任务");
        }
        LocalDateTime start = time(str(form, "startDate"));
        String stopText = str(form, "stopDate").trim();
        LocalDateTime stop = time(stopText);
        if (start == null) {
            start = s.now();
        }
        if (stop == null) {
            stop = endOf(start.toLocalDate().plusDays(dispatch ? 3 : 7));
        } else if (stopText.length() <= 10) {
            stop = endOf(stop.toLocalDate());
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : plans) {
            JsonObject p = e.getAsJsonObject();
            JsonObject b = s.get("behavior", str(p, "behaviorId"));
            if (b == null) {
                throw err(50, "行为不存在");
            }
            for (String id : list(p, "resourceIds")) {
                JsonObject item = planItem(id, b, now);
                if (item == null) {
                    throw err(70, "资源不存在");
                }
                items.add(item);
            }
        }
        if (items.size() == 0) {
            throw err(60, "请选择资源");
        }
        for (String executor : executors) {
            JsonObject u = user(executor);
            if (u == null) {
                throw err(61, "执行人不存在");
            }
            JsonObject t = s.put("task", obj("name", name, "type", dispatch ? "dispatch" : "patrol",
                    "taskType", dispatch ? "1" : "0", "companyId", str(q, "companyId"),
                    "startDate", fmt(start), "stopDate", fmt(stop), "createDate", now,
                    "creater", has(q, "creater") ? str(q, "creater") : str(q, "userId"), "createrName", str(q, "createUserName"),
                    "executor", executor, "status", "0", "remark", str(form, "remark"),
                    "plans", items.deepCopy()));
            recount(t);
            notifyTask(t, user(str(t, "creater")));
        }
        return ok();
    }

    private void notifyTask(JsonObject t, JsonObject from) {
        NoticeApi.inform(s, str(t, "executor"), 7, "新任务：" + str(t, "name"),
                str(t, "_id") + "," + str(t, "name") + ",截止时间：" + str(t, "stopDate"), from);
    }

    // ---- auto plan rules -----------------------------------------------------------------------

    private String cycleText(JsonObject r) {
        if (has(r, "cycle")) {
            return str(r, "cycle");
        }
        for (JsonObject c : s.list("cycle")) {
            if ((has(r, "cycleId") && str(r, "cycleId").equals(str(c, "_id")))
                    || (str(c, "cycleType").equals(str(r, "cycleType"))
                    && num(str(c, "cycleValue"), 1) == num(str(r, "cycleValue"), 1))) {
                return str(c, "name");
            }
        }
        return str(r, "cycleType");
    }

    private JsonObject ruleOut(JsonObject r) {
        return obj("_id", str(r, "_id"), "name", str(r, "name"), "cycle", cycleText(r),
                "maintenanceRole", str(r, "maintenanceRole"), "behaviorName", str(r, "behaviorName"),
                "resourceTypes", str(r, "resourceTypes"), "startDate", str(r, "startDate"), "endDate", str(r, "endDate"),
                "createUserName", str(r, "createUserName"), "createDate", str(r, "createDate"),
                "status", integer(r, "status", 1), "cycleType", str(r, "cycleType"), "cycleValue", str(r, "cycleValue"));
    }

    /** True when the stored date lies in a "yyyy-MM-dd,yyyy-MM-dd" range (either side may be blank). */
    private boolean inRange(String stored, String range) {
        String[] p = range.split(",", -1);
        LocalDate d = date(stored);
        LocalDate from = date(p[0]);
        LocalDate to = p.length > 1 ? date(p[1]) : null;
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private Reply ruleList(JsonObject q) {
        String company = companyOf(q);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : s.list("autoRule")) {
            if ((!company.isEmpty() && !company.equals(str(r, "companyId")))
                    || !contains(str(r, "name"), str(q, "name"))
                    || !contains(str(r, "behaviorName"), str(q, "behaviorName"))
                    || (has(q, "cycleType") && !str(q, "cycleType").equals(str(r, "cycleType")))
                    || (has(q, "cycleValue") && num(str(q, "cycleValue"), 0) != num(str(r, "cycleValue"), 0))
                    || (has(q, "maintenanceRole") && !str(q, "maintenanceRole").equals(str(r, "maintenanceRole")))
                    || (has(q, "resourceTypes") && !list(r, "resourceTypes").containsAll(list(q, "resourceTypes")))
                    || (has(q, "status") && integer(q, "status", -1) != integer(r, "status", 1))
                    || (has(q, "startDate") && !inRange(str(r, "startDate"), str(q, "startDate")))
                    || (has(q, "endDate") && !inRange(str(r, "endDate"), str(q, "endDate")))
                    || (has(q, "createDate") && !inRange(str(r, "createDate"), str(q, "createDate")))) {
                continue;
            }
            rows.add(ruleOut(r));
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "createDate")).reversed());
        return page(rows, q);
    }

    private Reply batchRules(JsonObject q) throws ApiError {
        int op = integer(q, "optType", 0);
        if (op < 1 || op > 3) {
            throw err(57, "操作类型错误");
        }
        for (String id : list(q, "_id")) {
            JsonObject r = s.get("autoRule", id);
            if (r == null || (has(q, "companyId") && !str(q, "companyId").equals(str(r, "companyId")))) {
                continue;
            }
            if (op == 3) {
                s.remove("autoRule", id);
            } else {
                r.addProperty("status", op == 1 ? 1 : 0);
                autoTasks(r);
            }
        }
        return ok();
    }

    private Reply createRule(JsonObject q) throws ApiError {
        if (!has(q, "name")) {
            throw err(58, "请输入规则名称");
        }
        JsonObject creator = user(str(q, "creater"));
        JsonObject r = q.deepCopy();
        r.remove("_id");
        r.addProperty("createDate", fmt(s.now()));
        r.addProperty("status", has(q, "status") ? integer(q, "status", 1) : 1);
        r.addProperty("organizationId", has(q, "organizationId") ? str(q, "organizationId") : str(creator, "organizationId"));
        if (!has(r, "maintenanceRole")) {
            r.addProperty("maintenanceRole", "company_user");
        }
        r.addProperty("resourceTypes", String.join(",", list(q, "resourceTypes")));
        autoTasks(s.put("autoRule", r));
        return ok();
    }

    /** Creates the rule's "auto" tasks of the current period (one per matching user), once. */
    private void autoTasks(JsonObject r) {
        if (integer(r, "status", 1) != 1) {
            return;
        }
        LocalDate today = today();
        LocalDate ruleFrom = date(str(r, "startDate"));
        LocalDate ruleTo = date(str(r, "endDate"));
        if ((ruleFrom != null && today.isBefore(ruleFrom)) || (ruleTo != null && today.isAfter(ruleTo))) {
            return;
        }
        String cycle = str(r, "cycleType");
        LocalDate from = "week".equals(cycle) ? today.with(DayOfWeek.MONDAY)
                : "month".equals(cycle) ? today.withDayOfMonth(1) : today;
        LocalDate to = "week".equals(cycle) ? from.plusDays(6)
                : "month".equals(cycle) ? from.plusMonths(1).minusDays(1) : today;
        List<String> types = list(r, "resourceTypes");
        JsonObject behavior = null;
        for (JsonObject b : behaviors(str(r, "companyId"))) {
            if (str(b, "name").equals(str(r, "behaviorName")) && (behavior == null || types.contains(str(b, "resourceType")))) {
                behavior = b;
            }
        }
        if (behavior == null) {
            return;
        }
        String role = has(r, "maintenanceRole") ? str(r, "maintenanceRole") : "company_user";
        for (JsonObject u : usersIn(subtree(str(r, "organizationId")))) {
            String id = "auto" + str(r, "_id") + str(u, "_id") + from.toString().replace("-", "");
            if (!role.equals(str(u, "userType")) || "disabled".equals(str(u, "status")) || s.get("task", id) != null) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonObject res : s.find("resource", x -> types.contains(str(x, "resourceType"))
                    && str(u, "_id").equals(str(x, "userId")) && !(x.has("deleted") && x.get("deleted").getAsBoolean()))) {
                items.add(planItem(str(res, "_id"), behavior, fmt(from.atStartOfDay())));
            }
            if (items.size() == 0) {
                continue;
            }
            JsonObject t = s.put("task", obj("_id", id, "name", str(r, "name"), "type", "auto", "taskType", "2",
                    "companyId", str(r, "companyId"), "startDate", fmt(from.atStartOfDay()), "stopDate", fmt(endOf(to)),
                    "createDate", fmt(from.atStartOfDay()), "creater", str(r, "creater"),
                    "createrName", str(r, "createUserName"), "executor", str(u, "_id"), "status", "0",
                    "ruleId", str(r, "_id"), "plans", items));
            recount(t);
        }
    }

    // ---- maintenance records -------------------------------------------------------------------

    /** The first record of a chain linked by parentId (or by the task item's resourceId). */
    JsonObject rootOf(JsonObject rec) {
        JsonObject cur = rec;
        for (int i = 0; i < 20; i++) {
            JsonObject parent = s.get("record", str(cur, "parentId"));
            if (parent == null) {
                parent = s.get("record", str(cur, "resourceId"));
            }
            if (parent == null || parent == cur) {
                return cur;
            }
            cur = parent;
        }
        return cur;
    }

    private static void normalizeTimes(Api api, JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                LocalDateTime t = api.time(str(o, k));
                if (t != null) {
                    o.addProperty(k, fmt(t));
                }
            }
        }
    }

    private Reply submit(JsonObject q) throws ApiError {
        JsonObject u = user(str(q, "userId"));
        if (u == null) {
            throw err(12, "用户不存在");
        }
        JsonObject rec = q.deepCopy();
        String id = has(q, "_id") ? str(q, "_id") : Store.newId();
        rec.addProperty("_id", id);
        rec.addProperty("id", id);
        rec.addProperty("dataId", id);
        JsonObject b = s.get("behavior", str(q, "behaviorId"));
        if (b != null) {
            for (String[] kv : new String[][]{{"behaviorName", "name"}, {"behaviorType", "type"},
                    {"behaviorGroupId", "behaviorGroupId"}, {"behaviorGroupName", "behaviorGroupName"}}) {
                if (!has(rec, kv[0]) && has(b, kv[1])) {
                    rec.addProperty(kv[0], str(b, kv[1]));
                }
            }
            if (!rec.has("stepSort") || rec.get("stepSort").isJsonNull()) {
                rec.addProperty("stepSort", integer(b, "stepSort", 0));
            }
        }
        rec.addProperty("userName", str(u, "name"));
        for (String[] kv : new String[][]{{"companyId", str(u, "companyId")},
                {"organizationId", str(u, "organizationId")}, {"organizationName", orgName(str(u, "organizationId"))}}) {
            if (!has(rec, kv[0])) {
                rec.addProperty(kv[0], kv[1]);
            }
        }
        normalizeTimes(this, rec, "startTime", "endTime");
        if (!has(rec, "endTime")) {
            rec.addProperty("endTime", fmt(s.now()));
        }
        if (!has(rec, "startTime")) {
            rec.addProperty("startTime", str(rec, "endTime"));
        }
        if (!rec.has("steps") || !rec.get("steps").isJsonArray()) {
            rec.add("steps", new JsonArray());
        }
        for (JsonElement st : rec.getAsJsonArray("steps")) {
            JsonObject step = st.getAsJsonObject();
            normalizeTimes(this, step, "startTime", "endTime");
            if (!step.has("items") || !step.get("items").isJsonArray()) {
                step.add("items", new JsonArray());
            }
            for (JsonElement it : step.getAsJsonArray("items")) {
                normalizeTimes(this, it.getAsJsonObject(), "recordTime");
            }
        }
        JsonObject res = s.get("resource", str(rec, "resourceId"));
        boolean virtual = !has(rec, "resourceType") || "virtual".equals(str(rec, "resourceType"));
        boolean collect = hasAction(b, "属性采集") || (hasAction(b, "属性配置") && !virtual);
        if (collect && !virtual && res == null) {
            res = resources.fromRecord(rec, u);
            rec.addProperty("resourceId", str(res, "_id"));
        } else if (res != null && hasAction(b, "属性采集")) {
            resources.apply(res, items(rec), u);
        }
        if (res != null) {
            rec.addProperty("resourceName", str(res, "name"));
            rec.addProperty("resourceType", str(res, "resourceType"));
        }
        rec.addProperty("resourceTypeName", resources.typeName(str(rec, "resourceType")));
        JsonObject task = s.get("task", str(rec, "taskId"));
        if (task != null) {
            rec.addProperty("taskName", str(task, "name"));
        }
        s.put("record", rec);
        if (task != null) {
            recount(task);
        }
        if (has(rec, "receiver")) {
            dispatch(rec, u);
        }
        u.addProperty("lastActive", fmt(s.now()));
        return ok();
    }

    /** All items of all steps of a record. */
    static List<JsonObject> items(JsonObject rec) {
        List<JsonObject> out = new ArrayList<>();
        if (rec.has("steps")) {
            for (JsonElement st : rec.getAsJsonArray("steps")) {
                JsonObject step = st.getAsJsonObject();
                if (step.has("items")) {
                    for (JsonElement it : step.getAsJsonArray("items")) {
                        out.add(it.getAsJsonObject());
                    }
                }
            }
        }
        return out;
    }

    /** A dispatch step: a "dispatch" task for the receiver on the originating report, plus a type-7 notice. */
    private void dispatch(JsonObject rec, JsonObject from) throws ApiError {
        JsonObject receiver = user(str(rec, "receiver"));
        if (receiver == null) {
            throw err(62, "接收人不存在");
        }
        String taskId = "dsp" + str(rec, "_id");
        if (s.get("task", taskId) != null) {
            return;
        }
        JsonObject root = rootOf(rec);
        JsonObject b = s.get("behavior", str(rec, "behaviorId"));
        JsonObject next = b;
        for (JsonObject x : s.list("behavior")) {
            if (b != null && has(b, "behaviorGroupId") && str(x, "behaviorGroupId").equals(str(b, "behaviorGroupId"))
                    && integer(x, "stepSort", 0) == integer(b, "stepSort", 0) + 1) {
                next = x;
            }
        }
        JsonObject item = planItem(has(root, "resourceId") && s.get("resource", str(root, "resourceId")) != null
                ? str(root, "resourceId") : str(root, "_id"), next, fmt(s.now()));
        JsonArray plans = new JsonArray();
        plans.add(item);
        JsonObject t = s.put("task", obj("_id", taskId, "name", "派单：" + str(item, "resourceName"), "type", "dispatch",
                "taskType", "1", "companyId", str(rec, "companyId"), "startDate", fmt(s.now()),
                "stopDate", fmt(endOf(today().plusDays(3))), "createDate", fmt(s.now()), "creater", str(from, "_id"),
                "createrName", str(from, "name"), "executor", str(receiver, "_id"), "status", "0",
                "parentId", str(root, "_id"), "plans", plans));
        recount(t);
        notifyTask(t, from);
    }

    /** A record as the query screens read it (MaintenanceHistory and QueryJsonResponse fields). */
    private JsonObject recordOut(JsonObject r) {
        JsonObject o = r.deepCopy();
        JsonObject b = s.get("behavior", str(r, "behaviorId"));
        JsonObject res = s.get("resource", str(r, "resourceId"));
        if (!has(o, "behaviorName") && b != null) {
            o.addProperty("behaviorName", str(b, "name"));
        }
        if (!has(o, "resourceName") && res != null) {
            o.addProperty("resourceName", str(res, "name"));
        }
        if (!has(o, "coords") && res != null) {
            o.addProperty("coords", str(res, "coords"));
        }
        JsonObject task = s.get("task", str(r, "taskId"));
        if (!has(o, "taskName") && task != null) {
            o.addProperty("taskName", str(task, "name"));
        }
        if (!has(o, "resourceTypeName") && has(o, "resourceType")) {
            o.addProperty("resourceTypeName", resources.typeName(str(o, "resourceType")));
        }
        o.addProperty("id", str(r, "_id"));
        o.addProperty("dataId", str(r, "_id"));
        o.addProperty("name", has(o, "resourceName") ? str(o, "resourceName") : str(o, "behaviorName"));
        o.addProperty("time", str(r, "endTime"));
        o.addProperty("duration", String.valueOf(millis(time(str(r, "startTime")), time(str(r, "endTime")))));
        o.addProperty("reourceId", str(r, "resourceId"));
        o.addProperty("type", "maintain");
        o.addProperty("maintenanceType", "1");
        o.addProperty("abnormalCause", "");
        o.addProperty("behaviorType", str(r, "behaviorType"));
        o.addProperty("stepSort", integer(r, "stepSort", b == null ? 0 : integer(b, "stepSort", 0)));
        return o;
    }

    List<JsonObject> recordsOut(List<JsonObject> recs) {
        recs.sort(Comparator.comparing(r -> str(r, "endTime")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : recs) {
            out.add(recordOut(r));
        }
        return out;
    }

    /**
     * userId names whose records are asked for, except with a taskId: the records of a task are the
     * task's, whoever asks (a manager opening a finished order's resource sends his own userId).
     */
    private Reply history(JsonObject q) {
        List<String> orgs = has(q, "organization") ? subtree(str(q, "organization")) : null;
        LocalDate from = date(str(q, "startDate"));
        LocalDate to = date(str(q, "endDate"));
        List<String> behaviorIds = list(q, "behaviorId");
        List<JsonObject> recs = s.find("record", r -> (!has(q, "companyId") || str(q, "companyId").equals(str(r, "companyId")))
                && (orgs == null || orgs.contains(str(r, "organizationId")))
                && (!has(q, "userId") || has(q, "taskId") || str(q, "userId").equals(str(r, "userId")))
                && (from == null || !date(str(r, "endTime")).isBefore(from))
                && (to == null || !date(str(r, "endTime")).isAfter(to))
                && contains(str(r, "resourceName"), str(q, "resName"))
                && (!has(q, "resType") || str(q, "resType").equals(str(r, "resourceType")))
                && (behaviorIds.isEmpty() || behaviorIds.contains(str(r, "behaviorId")))
                && (!has(q, "taskId") || str(q, "taskId").equals(str(r, "taskId")))
                && (!has(q, "resId") || str(q, "resId").equals(str(r, "resourceId"))));
        return ok(array(recordsOut(recs)));
    }

    private Reply historyDetail(JsonObject q) throws ApiError {
        JsonObject r = s.get("record", str(q, "_id"));
        if (r == null) {
            throw err(51, "记录不存在");
        }
        JsonArray steps = r.getAsJsonArray("steps").deepCopy();
        for (JsonElement st : steps) {
            JsonObject step = st.getAsJsonObject();
            if (step.getAsJsonArray("items").size() == 0) {
                step.getAsJsonArray("items").add(obj("name", str(step, "actionName"), "code", "", "value", ""));
            }
        }
        return ok(steps);
    }

    /** True when an item of the record matches key/value (plain, or inside a multi-level JSON value). */
    private static boolean property(JsonObject rec, String key, String value) {
        for (JsonObject it : items(rec)) {
            String v = str(it, "value");
            if ((key.equals(str(it, "code")) || "key".equals(str(it, "code"))) && value.equals(v)) {
                return true;
            }
            if (v.trim().startsWith("{")) {
                try {
                    JsonObject multi = JsonParser.parseString(v).getAsJsonObject();
                    if (value.equals(str(multi, key))) {
                        return true;
                    }
                } catch (RuntimeException ignored) {
                    // not JSON
                }
            }
        }
        return false;
    }

    private Reply historyInArea(JsonObject q) {
        String kind = "2".equals(str(q, "type")) ? "4" : "7";
        List<String> orgs = has(q, "organizationId") ? subtree(str(q, "organizationId")) : null;
        List<double[]> area = has(q, "geometry") ? polygon(str(q, "geometry")) : null;
        LocalDateTime from = time(str(q, "startDate"));
        LocalDateTime to = time(str(q, "endDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject root : s.find("record", r -> kind.equals(str(r, "behaviorType")))) {
            double[] p = point(str(root, "coords"));
            if (p == null || (has(q, "companyId") && !str(q, "companyId").equals(str(root, "companyId")))
                    || (orgs != null && !orgs.contains(str(root, "organizationId")))
                    || (has(q, "userId") && !str(q, "userId").equals(str(root, "userId")))
                    || !(contains(str(root, "resourceName"), str(q, "name")) || contains(str(root, "address"), str(q, "name")))
                    || (area != null && area.size() >= 3 && !inside(p, area))
                    || !between(str(root, "endTime"), from, to)
                    || (has(q, "propertyValue") && !property(root, str(q, "propertyKey"), str(q, "propertyValue")))) {
                continue;
            }
            JsonObject latest = root;
            for (JsonObject r : s.list("record")) {
                if (r != root && rootOf(r) == root && str(r, "endTime").compareTo(str(latest, "endTime")) >= 0) {
                    latest = r;
                }
            }
            JsonObject o = recordOut(latest);
            for (String k : new String[]{"coords", "address", "resourceName"}) {
                if (!has(o, k)) {
                    o.addProperty(k, str(root, k));
                }
            }
            o.addProperty("rootId", str(root, "_id"));
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "endTime")).reversed());
        return page(rows, q);
    }

    // ---- alarm contacts and routes -------------------------------------------------------------

    private Reply alarmCall(JsonObject q) {
        String orgId = has(q, "orgId") ? str(q, "orgId")
                : str(user(has(q, "usesrId") ? str(q, "usesrId") : str(q, "userId")), "organizationId");
        List<JsonObject> rows = new ArrayList<>();
        Set<String> typesDone = new LinkedHashSet<>();
        for (String id : ancestors(orgId)) {
            for (JsonObject c : s.find("alarmCall", c -> id.equals(str(c, "organizationId")))) {
                if (!typesDone.add(str(c, "type"))) {
                    continue;
                }
                JsonArray people = new JsonArray();
                for (String uid : list(c, "userIds")) {
                    JsonObject u = user(uid);
                    if (u != null) {
                        people.add(obj("userId", uid, "userName", str(u, "userName"), "name", str(u, "name"),
                                "phoneNumber", str(u, "phoneNumber")));
                    }
                }
                rows.add(obj("type", str(c, "type"), "userList", people));
            }
        }
        return ok(array(rows));
    }

    private JsonObject lineOut(JsonObject l) {
        JsonObject o = l.deepCopy();
        JsonArray coords = strings(list(l, "coords"));
        o.add("coords", coords);
        o.addProperty("coordsStr", coords.toString());
        return o;
    }

    private Reply createLine(JsonObject q) throws ApiError {
        JsonObject owner = user(str(q, "userId"));
        if (owner == null) {
            throw err(12, "用户不存在");
        }
        List<String> coords = list(q, "coords");
        if (coords.size() < 2) {
            throw err(59, "线路坐标不足");
        }
        s.put("line", obj("name", str(q, "name"), "companyId", str(q, "companyId"), "companyName", str(q, "companyName"),
                "orgId", has(q, "orgId") ? str(q, "orgId") : str(owner, "organizationId"),
                "orgName", has(q, "orgName") ? str(q, "orgName") : orgName(str(owner, "organizationId")),
                "createTime", fmt(s.now()), "createUserId", str(q, "createUserId"), "createUserName", str(q, "createUserName"),
                "userId", str(owner, "_id"), "startDate", str(q, "startDate"), "endDate", str(q, "endDate"),
                "coords", strings(coords)));
        return ok();
    }

    // ---- offline package -----------------------------------------------------------------------

    private Reply offline(JsonObject q) throws ApiError {
        if (user(str(q, "userId")) == null) {
            throw err(12, "用户不存在");
        }
        List<String> ids = new ArrayList<>();
        for (String id : list(q, "taskId")) {
            if (s.get("task", id) != null) {
                ids.add(id);
            }
        }
        if (has(q, "taskId") && ids.isEmpty()) {
            throw err(56, "任务不存在");
        }
        buildPackage(str(q, "userId"), ids.isEmpty() ? null : ids, "1".equals(str(q, "isAll")));
        return ok();
    }

    /** Builds (and keeps for GET /comm/downloadData/<userId>) the user's offline package. */
    byte[] buildPackage(String userId, List<String> taskIds, boolean all) {
        JsonObject u = user(userId);
        List<String> behaviorsTxt = new ArrayList<>();
        for (JsonObject b : behaviors(str(u, "companyId"))) {
            behaviorsTxt.add(LINE.toJson(behaviorOut(b)));
        }
        List<String> tasksTxt = new ArrayList<>();
        List<String> waitTxt = new ArrayList<>();
        LocalDateTime now = s.now();
        for (JsonObject t : s.list("task")) {
            LocalDateTime stop = time(str(t, "stopDate"));
            if (!userId.equals(str(t, "executor")) || !unfinished(t) || (stop != null && stop.isBefore(now))
                    || (taskIds != null && !taskIds.contains(str(t, "_id")))) {
                continue;
            }
            tasksTxt.add(LINE.toJson(taskOut(t)));
            for (JsonElement e : t.getAsJsonArray("plans")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject res = s.get("resource", str(p, "resourceId"));
                JsonObject o = res != null ? resources.out(res) : obj("_id", str(p, "resourceId"), "name", str(p, "resourceName"),
                        "resourceType", str(p, "resourceType"), "resourceTypeName", str(p, "resourceTypeName"),
                        "geoType", 1, "coords", str(p, "coords"), "createTime", str(p, "createTime"), "sn", 0,
                        "handleState", false, "czdList", new JsonArray());
                o.addProperty("taskId", str(t, "_id"));
                o.addProperty("behaviorId", str(p, "behaviorId"));
                o.addProperty("maintenanceType", integer(p, "executedCount", 0) > 0 ? "1" : "0");
                o.addProperty("handleState", integer(p, "executedCount", 0) > 0);
                o.addProperty("userId", userId);
                waitTxt.add(LINE.toJson(o));
            }
        }
        List<String> allTxt = new ArrayList<>();
        if (all || taskIds == null) {
            List<String> orgs = subtree(str(u, "organizationId"));
            for (JsonObject r : resources.visible(str(u, "companyId"))) {
                if (all || orgs.contains(str(r, "organizationId"))) {
                    JsonObject o = resources.out(r);
                    o.addProperty("userId", userId);
                    allTxt.add(LINE.toJson(o));
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            entry(zip, "getBehaviorDetailByIds.txt", behaviorsTxt);
            entry(zip, "getWaitHandleResInArea.txt", waitTxt);
            entry(zip, "getTaskList.txt", tasksTxt);
            entry(zip, "getResInArea.txt", allTxt);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.putOfflinePackage(userId, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, List<String> lines) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l).append('\n');
        }
        zip.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
