/*
 * Stand-in for the app's backend: the web statistics pages reached with the cookie session of
 * POST /login: DataTables-style JSON tables and ECharts-style JSONP options, all
 * computed from the store for the session user's organization subtree.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WebApi extends Api {

    private static final Set<String> PATHS = Set.of("/forestry/workScheduleStatistics", "/forestry/workload",
            "/workOrder/getResources", "/online/charts/terminal_online_distribution_bar",
            "/hidden/charts/hidden_bar_by_org_and_type", "/hidden/charts/hidden_pie_by_type",
            "/hidden/hidden_statistic_terminal", "/maintenancePlan/charts/getOrgMaintenance",
            "/monitor/resource/charts/getResources", "/monitor/resource/orgResourceBar",
            "/track/charts/getMileageByCompany", "/track/charts/getMileageByOrg");

    private final MonitorApi monitor;

    WebApi(Store s) {
        super(s);
        monitor = new MonitorApi(s);
    }

    @Override
    void register(Map<String, Cmd> m) {
        // the web pages are not /api/v1 commands
    }

    boolean handles(String path) {
        return PATHS.contains(path);
    }

    /** The user id for a web login (user name or phone number, password), or null. */
    String check(String name, String password) {
        if (name == null || password == null) {
            return null;
        }
        for (JsonObject u : s.list("user")) {
            if ((name.equals(str(u, "userName")) || name.equals(str(u, "phoneNumber")))
                    && password.equals(str(u, "password")) && !"disabled".equals(str(u, "status"))) {
                return str(u, "_id");
            }
        }
        return null;
    }

    JsonElement page(String path, String userId, Map<String, String> p) {
        JsonObject u = user(userId);
        List<String> orgs = subtree(str(u, "organizationId"));
        switch (path) {
            case "/forestry/workScheduleStatistics":
                return schedule(p, orgs);
            case "/forestry/workload":
                return workload(p, orgs);
            case "/workOrder/getResources":
                return workOrderResources(p);
            case "/online/charts/terminal_online_distribution_bar":
                return onlineBar(orgs);
            case "/hidden/charts/hidden_bar_by_org_and_type":
                return hiddenBar(orgs);
            case "/hidden/charts/hidden_pie_by_type":
                return hiddenPie(orgs);
            case "/hidden/hidden_statistic_terminal":
                return hiddenTable(orgs);
            case "/maintenancePlan/charts/getOrgMaintenance":
                return orgMaintenance(orgs);
            case "/monitor/resource/charts/getResources":
                return resourceTypes(u, orgs);
            case "/monitor/resource/orgResourceBar":
                return orgResources(u, orgs);
            case "/track/charts/getMileageByCompany":
                return mileageByHour(orgs);
            default:
                return mileageByOrg(orgs);
        }
    }

    private static int param(Map<String, String> p, String k, int def) {
        return (int) num(p.get(k), def);
    }

    private static JsonObject table(List<JsonObject> rows, Map<String, String> p) {
        int start = Math.max(0, param(p, "start", 0));
        int length = param(p, "length", 10);
        List<JsonObject> part = rows.subList(Math.min(start, rows.size()),
                length > 0 ? Math.min(rows.size(), start + length) : rows.size());
        return obj("recordsTotal", rows.size(), "recordsFiltered", rows.size(), "data", array(part));
    }

    private JsonObject schedule(Map<String, String> p, List<String> orgs) {
        LocalDateTime from = time(p.get("executeTimeMin"));
        LocalDateTime to = time(p.get("executeTimeMax"));
        List<String> scope = p.containsKey("orgId") ? subtree(p.get("orgId")) : orgs;
        List<JsonObject> tasks = s.find("task", t -> {
            JsonObject ex = user(str(t, "executor"));
            LocalDateTime a = time(str(t, "startDate"));
            LocalDateTime b = time(str(t, "stopDate"));
            return ex != null && scope.contains(str(ex, "organizationId"))
                    && (!p.containsKey("executor") || p.get("executor").equals(str(t, "executor")))
                    && contains(str(t, "name"), p.get("workOrderName"))
                    && (to == null || a == null || !a.isAfter(to)) && (from == null || b == null || !b.isBefore(from));
        });
        tasks.sort(Comparator.comparing((JsonObject t) -> str(t, "createDate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : tasks) {
            JsonObject ex = user(str(t, "executor"));
            int total = integer(t, "total", 0);
            int complete = integer(t, "complete", 0);
            rows.add(obj("workOrderId", str(t, "_id"), "workOrderName", str(t, "name"), "total", total,
                    "complete", complete, "completeRate", total == 0 ? 0.0 : (double) complete / total,
                    "user", obj("_id", str(ex, "_id"), "name", str(ex, "name"),
                            "orgName", orgName(str(ex, "organizationId")), "orgId", str(ex, "organizationId"))));
        }
        return table(rows, p);
    }

    private JsonObject workload(Map<String, String> p, List<String> orgs) {
        LocalDateTime from = time(p.get("beginDate"));
        LocalDateTime to = time(p.get("endDate"));
        List<String> scope = p.containsKey("org") ? subtree(p.get("org")) : orgs;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : usersIn(scope)) {
            if ("disabled".equals(str(u, "status")) || "company_admin".equals(str(u, "userType"))) {
                continue;
            }
            List<JsonObject> pts = track(str(u, "_id"), from, to);
            rows.add(obj("userName", str(u, "name"), "userId", str(u, "_id"), "orgName", orgName(str(u, "organizationId")),
                    "mileage", String.valueOf(Math.round(length(pts))), "workTime", workMillis(pts)));
        }
        return table(rows, p);
    }

    private JsonObject workOrderResources(Map<String, String> p) {
        JsonObject t = s.get("task", p.get("workOrderId"));
        List<JsonObject> rows = new ArrayList<>();
        if (t != null) {
            for (JsonElement e : t.getAsJsonArray("plans")) {
                JsonObject i = e.getAsJsonObject();
                int done = integer(i, "executedCount", 0);
                rows.add(obj("total", 1, "complete", done > 0 ? 1 : 0, "resourceTypeName", str(i, "resourceTypeName"),
                        "resourceName", str(i, "resourceName"),
                        "user", obj("createTime", str(i, "createTime"), "executedCount", done)));
            }
        }
        return table(rows, p);
    }

    private JsonArray orgNames(List<String> orgs) {
        JsonArray a = new JsonArray();
        for (String id : orgs) {
            a.add(orgName(id));
        }
        return a;
    }

    private static JsonArray axis(JsonArray data) {
        JsonArray a = new JsonArray();
        a.add(obj("type", "category", "data", data));
        return a;
    }

    private static JsonObject bar(String name, JsonArray data) {
        return obj("name", name, "type", "bar", "data", data);
    }

    private JsonObject onlineBar(List<String> orgs) {
        JsonArray counts = new JsonArray();
        int total = 0;
        for (String id : orgs) {
            int n = 0;
            for (JsonObject u : usersIn(List.of(id))) {
                n += online(u) ? 1 : 0;
            }
            counts.add(n);
            total += n;
        }
        JsonArray series = new JsonArray();
        series.add(bar("在线人数", counts));
        return obj("userCount", total, "title", obj("text", "在线人员分布"), "xAxis", axis(orgNames(orgs)),
                "series", series, "sco_data", strings(orgs));
    }

    /** Today's root hidden-danger (7) and alarm (4) records of the organizations. */
    private List<JsonObject> infoRecords(List<String> orgs, LocalDate day) {
        return s.find("record", r -> ("7".equals(str(r, "behaviorType")) || "4".equals(str(r, "behaviorType")))
                && orgs.contains(str(r, "organizationId")) && (day == null || onDay(str(r, "endTime"), day)));
    }

    /** {category, sub-category} of a record: hidden danger by its multi-level type, alarm by its key. */
    private static String[] category(JsonObject r) {
        if ("4".equals(str(r, "behaviorType"))) {
            for (JsonObject it : TaskApi.items(r)) {
                if ("key".equals(str(it, "code"))) {
                    return new String[]{"报警", str(it, "value")};
                }
            }
            return new String[]{"报警", "其他报警"};
        }
        for (JsonObject it : TaskApi.items(r)) {
            if (str(it, "value").trim().startsWith("{")) {
                try {
                    List<String> levels = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(str(it, "value")).getAsJsonObject().entrySet()) {
                        levels.add(e.getValue().getAsString());
                    }
                    if (!levels.isEmpty()) {
                        return new String[]{levels.get(0), levels.size() > 1 ? levels.get(1) : levels.get(0)};
                    }
                } catch (RuntimeException ignored) {
                    // not a multi-level value
                }
            }
        }
        return new String[]{"隐患", str(r, "behaviorName")};
    }

    private JsonObject hiddenBar(List<String> orgs) {
        String[][] kinds = {{"7", "隐患上报"}, {"4", "报警"}};
        List<JsonObject> recs = infoRecords(orgs, today());
        JsonArray series = new JsonArray();
        for (String[] k : kinds) {
            JsonArray data = new JsonArray();
            for (String id : orgs) {
                data.add(recs.stream().filter(r -> k[0].equals(str(r, "behaviorType"))
                        && id.equals(str(r, "organizationId"))).count());
            }
            series.add(bar(k[1], data));
        }
        return obj("title", obj("text", "今日信息统计"), "legend", obj("data", strings(List.of("隐患上报", "报警"))),
                "xAxis", axis(orgNames(orgs)), "yAxis", axis(new JsonArray()), "series", series);
    }

    private JsonObject hiddenPie(List<String> orgs) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject r : infoRecords(orgs, today())) {
            counts.merge(category(r)[0], 1, Integer::sum);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            data.add(obj("value", e.getValue(), "name", e.getKey()));
        }
        JsonArray series = new JsonArray();
        series.add(obj("name", "信息分类", "type", "pie", "radius", "55%",
                "center", strings(List.of("50%", "60%")), "data", data));
        return obj("title", obj("text", "今日信息分类"), "legend", obj("data", strings(counts.keySet())), "series", series);
    }

    private JsonArray hiddenTable(List<String> orgs) {
        Map<String, Map<String, Integer>> groups = new LinkedHashMap<>();
        for (JsonObject r : infoRecords(orgs, null)) {
            String[] c = category(r);
            groups.computeIfAbsent(c[0], k -> new LinkedHashMap<>()).merge(c[1], 1, Integer::sum);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Map<String, Integer>> g : groups.entrySet()) {
            int total = g.getValue().values().stream().mapToInt(Integer::intValue).sum();
            boolean first = true;
            for (Map.Entry<String, Integer> c : g.getValue().entrySet()) {
                rows.add(first ? obj("c1", g.getKey(), "c2", String.valueOf(total), "c3", c.getKey(),
                        "c4", String.valueOf(c.getValue())) : obj("c3", c.getKey(), "c4", String.valueOf(c.getValue())));
                first = false;
            }
        }
        return rows;
    }

    private JsonObject orgMaintenance(List<String> orgs) {
        JsonArray done = new JsonArray();
        JsonArray open = new JsonArray();
        for (String id : orgs) {
            int[] p = monitor.progress(List.of(id), null);
            done.add(p[0]);
            open.add(p[1]);
        }
        JsonArray series = new JsonArray();
        series.add(bar("已完成", done));
        series.add(bar("未完成", open));
        return obj("title", obj("text", "地区进度情况"), "legend", obj("data", strings(List.of("已完成", "未完成"))),
                "xAxis", axis(orgNames(orgs)), "series", series);
    }

    private List<JsonObject> types(JsonObject u) {
        return s.find("resType", t -> str(u, "companyId").equals(str(t, "companyId")) && !"virtual".equals(str(t, "_id")));
    }

    private long countResources(JsonObject u, List<String> orgs, String type) {
        return new ResourceApi(s).visible(str(u, "companyId")).stream()
                .filter(r -> orgs.contains(str(r, "organizationId")) && type.equals(str(r, "resourceType"))).count();
    }

    private JsonObject resourceTypes(JsonObject u, List<String> orgs) {
        JsonArray names = new JsonArray();
        JsonArray ids = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonObject t : types(u)) {
            names.add(str(t, "name"));
            ids.add(str(t, "_id"));
            data.add(countResources(u, orgs, str(t, "_id")));
        }
        JsonArray series = new JsonArray();
        series.add(bar("资源数量", data));
        return obj("title", obj("text", "资源类型状况"), "yAxis", axis(names), "series", series, "scoData", ids);
    }

    private JsonObject orgResources(JsonObject u, List<String> orgs) {
        JsonArray names = new JsonArray();
        JsonArray ids = new JsonArray();
        JsonArray series = new JsonArray();
        for (JsonObject t : types(u)) {
            names.add(str(t, "name"));
            ids.add(str(t, "_id"));
            JsonArray data = new JsonArray();
            for (String id : orgs) {
                data.add(countResources(u, List.of(id), str(t, "_id")));
            }
            series.add(bar(str(t, "name"), data));
        }
        return obj("title", obj("text", "地区资源分类"), "legend", obj("data", names), "xAxis", axis(orgNames(orgs)),
                "series", series, "orgIdsData", strings(orgs), "resourceTypeIds", ids);
    }

    private static double km(double metres) {
        return Math.round(metres / 10.0) / 100.0;
    }

    private JsonObject mileageByHour(List<String> orgs) {
        LocalDateTime now = s.now();
        double[] perHour = new double[now.getHour() + 1];
        for (JsonObject u : usersIn(orgs)) {
            List<JsonObject> pts = track(str(u, "_id"), today().atStartOfDay(), now);
            for (int i = 1; i < pts.size(); i++) {
                perHour[time(str(pts.get(i), "time")).getHour()] += length(pts.subList(i - 1, i + 1));
            }
        }
        JsonArray hours = new JsonArray();
        JsonArray data = new JsonArray();
        for (int h = 0; h < perHour.length; h++) {
            hours.add(String.format("%02d时", h));
            data.add(km(perHour[h]));
        }
        JsonArray series = new JsonArray();
        series.add(obj("name", "里程(公里)", "type", "line", "data", data));
        return obj("title", obj("text", "今日里程(公里)"), "xAxis", axis(hours), "series", series);
    }

    private JsonObject mileageByOrg(List<String> orgs) {
        JsonArray data = new JsonArray();
        for (String id : orgs) {
            double m = 0;
            for (JsonObject u : usersIn(List.of(id))) {
                m += length(track(str(u, "_id"), today().atStartOfDay(), s.now()));
            }
            data.add(km(m));
        }
        JsonArray series = new JsonArray();
        series.add(bar("里程(公里)", data));
        return obj("title", obj("text", "今日各地里程(公里)"), "xAxis", axis(orgNames(orgs)), "series", series,
                "sco_data", strings(orgs));
    }
}
