/*
 * Stand-in for the app's backend: a small HTTP server on the loopback interface that answers every
 * call the app makes, computing each reply from its in-memory Store, which is seeded
 * from backend/seed.json on the class path.
 *
 * Start:  BackendServer server = BackendServer.start(0);      // 0 = a free port
 *         ApiService.setBase(server.baseUrl());               // "http://127.0.0.1:<port>/comm"
 *         ApiService.HAILIN = server.rootUrl() + "/app";      // environment-sensor server
 *         ... server.stop();
 * Read what was stored: server.store().list("signIn"), store().get("leave", id),
 * store().find("record", r -> ...), store().file(fileId), store().offlinePackage(userId).
 * Kinds: company, org, user, resType, resource, behavior, task, record, signIn, attendanceConfig,
 * leaveRule, leave, notice, inbox, mailGroup, line, fence, track, abnormal, warning, cycle, autoRule,
 * alarmCall, device, crashReport (ACRA's reports, as posted). Each start() builds a fresh store; nothing is static.
 *
 * Endpoints: POST /comm/api/v1/<id> (form field msg = JSON, HTTP Basic "sa:<config.auth.password>"),
 * POST /comm/uploadx (multipart), GET /comm/proxy/file/<id>, GET /comm/downloadData/<userId>,
 * GET /proxy/app/last/android, POST /login (web session cookie JSESSIONID) and the statistics pages
 * of WebApi, POST /app/oauth/token and GET /app/api/device.
 * main(): java -Dport=18080 backend.BackendServer (or the port as first argument); blocks.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Api.Cmd> cmds = new HashMap<>();
    private final TaskApi tasks;
    private final WebApi web;
    /** Web session cookie value → user id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Sensor-server access tokens. */
    private final Map<String, String> sensorTokens = new HashMap<>();

    private BackendServer(int port) throws IOException {
        store = Store.fromSeed();
        tasks = new TaskApi(store);
        web = new WebApi(store);
        for (Api a : new Api[]{new UserApi(store), new AttendanceApi(store), tasks, new ResourceApi(store),
                new NoticeApi(store), new MonitorApi(store)}) {
            a.register(cmds);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::route);
        store.config().addProperty("baseUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/comm");
        synchronized (store) {
            tasks.afterSeed();
            new AttendanceApi(store).afterSeed();
            new MonitorApi(store).afterSeed();
        }
    }

    /** Starts a server with a fresh store from the seed on the port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/comm" — the value for ApiService.setBase. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/comm";
    }

    /** "http://127.0.0.1:<port>" — the root the web pages, the APK and the sensor server ("/app") hang from. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "18080"));
        BackendServer s = start(port);
        System.out.println("backend stand-in listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- routing -------------------------------------------------------------------------------

    private void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/comm/api/v1/")) {
                command(ex, path.substring("/comm/api/v1/".length()));
            } else if (path.equals("/comm/uploadx")) {
                upload(ex);
            } else if (path.startsWith("/comm/proxy/file/")) {
                Store.StoredFile f = store.file(URLDecoder.decode(path.substring("/comm/proxy/file/".length()), "UTF-8"));
                sendFile(ex, f);
            } else if (path.startsWith("/comm/downloadData/")) {
                offlinePackage(ex, path.substring("/comm/downloadData/".length()));
            } else if (path.equals("/proxy/app/last/android")) {
                JsonObject app = store.config().getAsJsonObject("app");
                sendFile(ex, app == null ? null : store.file(app.get("fileId").getAsString()));
            } else if (path.equals("/login")) {
                webLogin(ex);
            } else if (path.startsWith("/app/")) {
                sensor(ex, path.substring("/app/".length()));
            } else if (path.equals("/comm/crashreport/android")) {
                // ACRA's JSON report, kept as kind "crashReport"
                store.put("crashReport", JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject());
                send(ex, 200, "text/plain", new byte[0]);
            } else if (web.handles(path)) {
                webPage(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void command(HttpExchange ex, String id) throws IOException {
        byte[] body = read(ex);
        if (!authorized(ex)) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"comm\"");
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        Api.Cmd cmd = cmds.get(id);
        if (cmd == null) {
            send(ex, 404, "text/plain", ("unknown command " + id).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String msg = form(new String(body, StandardCharsets.UTF_8)).get("msg");
        if (msg == null && body.length > 0 && body[0] == '{') {
            msg = new String(body, StandardCharsets.UTF_8);
        }
        JsonObject reply = new JsonObject();
        try {
            JsonElement parsed = msg == null || msg.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(msg);
            JsonObject q = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            Api.Reply r;
            synchronized (store) {
                r = cmd.run(q);
            }
            reply.addProperty("errno", 0);
            reply.addProperty("errmsg", "");
            reply.add("data", r.data);
            if (r.total != null) {
                reply.addProperty("total", r.total);
            }
            for (Map.Entry<String, JsonElement> e : r.extra.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
        } catch (Api.ApiError e) {
            reply.addProperty("errno", e.errno);
            reply.addProperty("errmsg", e.getMessage());
            reply.add("data", new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("errno", 99);
            reply.addProperty("errmsg", "服务器内部错误：" + e);
            reply.add("data", new JsonObject());
        }
        sendJson(ex, GSON.toJson(reply));
    }

    private boolean authorized(HttpExchange ex) {
        JsonObject auth = store.config().getAsJsonObject("auth");
        if (auth == null || !auth.has("password") || auth.get("password").getAsString().isEmpty()) {
            return true;
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString((auth.get("user").getAsString() + ":"
                + auth.get("password").getAsString()).getBytes(StandardCharsets.ISO_8859_1));
        return expected.equals(ex.getRequestHeaders().getFirst("Authorization"));
    }

    // ---- files ---------------------------------------------------------------------------------

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = read(ex);
        Map<String, Multipart.Part> parts = Multipart.parse(body, ex.getRequestHeaders().getFirst("Content-Type"));
        Multipart.Part file = parts.get("file");
        JsonObject reply = new JsonObject();
        if (file == null || file.filename == null) {
            reply.addProperty("errno", 20);
            reply.addProperty("errmsg", "没有上传文件");
            reply.add("data", new JsonObject());
        } else {
            String id = parts.containsKey("fileId") ? parts.get("fileId").text().trim() : "";
            if (id.isEmpty()) {
                id = Store.newId();
            }
            String type = file.contentType == null || file.contentType.isEmpty()
                    ? Multipart.typeOf(file.filename) : file.contentType;
            store.putFile(id, file.filename, type, file.bytes);
            reply.addProperty("errno", 0);
            reply.addProperty("errmsg", "");
            JsonObject data = new JsonObject();
            data.addProperty("_id", id);
            reply.add("data", data);
        }
        sendJson(ex, GSON.toJson(reply));
    }

    private void sendFile(HttpExchange ex, Store.StoredFile f) throws IOException {
        read(ex);
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().add("Content-Disposition", "attachment;filename=" + f.name);
        send(ex, 200, f.contentType, f.bytes);
    }

    private void offlinePackage(HttpExchange ex, String userId) throws IOException {
        read(ex);
        byte[] zip;
        synchronized (store) {
            zip = store.offlinePackage(userId);
            if (zip == null && store.get("user", userId) != null) {
                zip = tasks.buildPackage(userId, null, false);
            }
        }
        if (zip == null) {
            send(ex, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().add("Content-Disposition", "attachment;filename=" + userId + ".zip");
        send(ex, 200, "application/zip", zip);
    }

    // ---- web pages (cookie session) ------------------------------------------------------------

    private void webLogin(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(read(ex), StandardCharsets.UTF_8));
        String userId;
        synchronized (store) {
            userId = web.check(f.get("username"), f.get("password"));
        }
        if (userId == null) {
            send(ex, 401, "text/plain", "login failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String sid = Store.newId().toUpperCase();
        synchronized (sessions) {
            sessions.put(sid, userId);
        }
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
        sendJson(ex, "{\"success\":true}");
    }

    private void webPage(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(new String(read(ex), StandardCharsets.UTF_8)));
        String userId = sessionUser(ex);
        if (userId == null && params.containsKey("username")) {
            synchronized (store) {
                userId = web.check(params.get("username"), params.get("password"));
            }
        }
        if (userId == null) {
            ex.getResponseHeaders().add("Location", "/login");
            send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        JsonElement out;
        synchronized (store) {
            out = web.page(path, userId, params);
        }
        String callback = params.get("callback");
        if (callback != null && !callback.isEmpty()) {
            send(ex, 200, "application/javascript;charset=UTF-8",
                    (callback + "(" + GSON.toJson(out) + ")").getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(ex, GSON.toJson(out));
        }
    }

    private String sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                    synchronized (sessions) {
                        if (sessions.containsKey(kv[1])) {
                            return sessions.get(kv[1]);
                        }
                    }
                }
            }
        }
        return null;
    }

    // ---- environment-sensor server (ApiService.HAILIN = <root>/app) ----------------------------

    private void sensor(HttpExchange ex, String path) throws IOException {
        Map<String, String> f = form(new String(read(ex), StandardCharsets.UTF_8));
        JsonObject cfg = store.config().getAsJsonObject("sensor");
        if (path.equals("oauth/token")) {
            boolean good = cfg != null && "password".equals(f.get("grant_type"))
                    && cfg.get("username").getAsString().equals(f.get("username"))
                    && cfg.get("password").getAsString().equals(f.get("password"))
                    && cfg.get("clientId").getAsString().equals(f.get("client_id"))
                    && cfg.get("clientSecret").getAsString().equals(f.get("client_secret"));
            if (!good) {
                send(ex, 401, "application/json;charset=UTF-8",
                        "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = Store.newId();
            synchronized (sensorTokens) {
                sensorTokens.put(token, f.get("username"));
            }
            sendJson(ex, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":43199}");
        } else if (path.equals("api/device")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("(?i)^bearer\\s+", "").trim();
            boolean known;
            synchronized (sensorTokens) {
                known = sensorTokens.containsKey(token);
            }
            if (!known) {
                send(ex, 401, "application/json;charset=UTF-8", "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonArray devices = new JsonArray();
            synchronized (store) {
                for (JsonObject d : store.list("device")) {
                    JsonObject o = d.deepCopy();
                    o.remove("_id");
                    devices.add(o);
                }
            }
            sendJson(ex, GSON.toJson(devices));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- plumbing ------------------------------------------------------------------------------

    static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            try {
                out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                out.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return out;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
