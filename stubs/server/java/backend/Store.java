/*
 * Stand-in for the app's backend: the in-memory store of the backend stand-in.
 *
 * Every record is a Gson JsonObject kept per kind ("user", "org", "signIn", ...) under its "_id",
 * in insertion order. The store is built fresh from the class path resource /backend/seed.json on
 * every BackendServer.start(), so two servers in one JVM share nothing.
 *
 * Seed format: {"config": {...}, "files": [{_id, name, contentType, base64 | text}], "<kind>": [ {...}, ... ], ...}.
 * Objects without "_id" get a generated one. Any string value of the seed of the form
 * "@d<offset>[ HH:mm:ss]" becomes a date relative to today ("@d-1 08:25:00" = yesterday 08:25:00,
 * "@d+5" = the date five days ahead) and "@m<offset>" a date-time relative to now in minutes
 * ("@m-30" = half an hour ago), so the seeded facts stay current.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern REL_DAY = Pattern.compile("@d([+-]?\\d+)( \\d{2}:\\d{2}:\\d{2})?");
    private static final Pattern REL_MIN = Pattern.compile("@m([+-]?\\d+)");

    /** A file kept by the upload endpoint (or seeded). */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Map<String, LinkedHashMap<String, JsonObject>> kinds = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, byte[]> packages = new LinkedHashMap<>();
    private final JsonObject config;
    private final ZoneId zone;

    private Store(JsonObject seed) {
        JsonObject cfg = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        String tz = cfg.has("timeZone") ? cfg.get("timeZone").getAsString() : "";
        zone = tz.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(tz);
        resolve(seed);
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("config")) {
                continue;
            }
            if (e.getKey().equals("files")) {
                for (JsonElement f : e.getValue().getAsJsonArray()) {
                    JsonObject o = f.getAsJsonObject();
                    byte[] bytes = o.has("base64") ? Base64.getDecoder().decode(o.get("base64").getAsString())
                            : o.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
                    putFile(o.get("_id").getAsString(), o.get("name").getAsString(),
                            o.get("contentType").getAsString(), bytes);
                }
                continue;
            }
            kinds.put(e.getKey(), new LinkedHashMap<>());
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                put(e.getKey(), r.getAsJsonObject());
            }
        }
    }

    /** Loads /backend/seed.json from the class path into a new store. */
    public static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/seed.json is not on the class path");
            }
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- records by kind -------------------------------------------------------------------

    /** The live records of a kind, in insertion order (a new list; the objects are the stored ones). */
    public synchronized List<JsonObject> list(String kind) {
        LinkedHashMap<String, JsonObject> m = kinds.get(kind);
        return m == null ? new ArrayList<>() : new ArrayList<>(m.values());
    }

    /** The records of a kind that pass the test. */
    public synchronized List<JsonObject> find(String kind, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(kind)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first record of a kind whose field equals the value, or null. */
    public synchronized JsonObject first(String kind, String field, String value) {
        for (JsonObject o : list(kind)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).isJsonPrimitive()
                    && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The record with that _id, or null. */
    public synchronized JsonObject get(String kind, String id) {
        LinkedHashMap<String, JsonObject> m = kinds.get(kind);
        return m == null || id == null ? null : m.get(id);
    }

    /** Inserts or replaces by _id (generated when absent); returns the stored object. */
    public synchronized JsonObject put(String kind, JsonObject o) {
        if (!o.has("_id") || o.get("_id").isJsonNull() || o.get("_id").getAsString().isEmpty()) {
            o.addProperty("_id", newId());
        }
        kinds.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(o.get("_id").getAsString(), o);
        return o;
    }

    /** Removes by _id; returns the removed object or null. */
    public synchronized JsonObject remove(String kind, String id) {
        LinkedHashMap<String, JsonObject> m = kinds.get(kind);
        return m == null ? null : m.remove(id);
    }

    public synchronized Set<String> kinds() {
        return new TreeSet<>(kinds.keySet());
    }

    /** Service settings of the seed ("config"): auth, company-independent switches, app version. */
    public JsonObject config() {
        return config;
    }

    // ---- files and offline packages ---------------------------------------------------------

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    public synchronized void putFile(String id, String name, String contentType, byte[] bytes) {
        files.put(id, new StoredFile(id, name, contentType, bytes));
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    /** The last offline-data package built for a user (zip bytes), or null. */
    public synchronized byte[] offlinePackage(String userId) {
        return packages.get(userId);
    }

    synchronized void putOfflinePackage(String userId, byte[] zip) {
        packages.put(userId, zip);
    }

    // ---- time ---------------------------------------------------------------------------------

    public ZoneId zone() {
        return zone;
    }

    public LocalDateTime now() {
        return LocalDateTime.now(zone).withNano(0);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    en.setValue(new JsonPrimitive(relative(v.getAsString())));
                } else {
                    resolve(v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    a.set(i, new JsonPrimitive(relative(v.getAsString())));
                } else {
                    resolve(v);
                }
            }
        }
    }

    private String relative(String s) {
        if (!s.startsWith("@")) {
            return s;
        }
        Matcher d = REL_DAY.matcher(s);
        if (d.matches()) {
            LocalDate day = LocalDate.now(zone).plusDays(Long.parseLong(d.group(1).replace("+", "")));
            return day.format(DATE) + (d.group(2) == null ? "" : d.group(2));
        }
        Matcher m = REL_MIN.matcher(s);
        if (m.matches()) {
            return now().plusMinutes(Long.parseLong(m.group(1).replace("+", ""))).format(TIME);
        }
        return s;
    }
}
