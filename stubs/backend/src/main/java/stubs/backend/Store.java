// Stand-in for the shop's HTTP API (stubs/backend): all state, in memory. Loaded from the one data file
// src/main/resources/seed.json, in which "{{base}}" stands for this server's base URL (so image and page
// URLs point back here). Holds the seed catalogue, the config switches, sessions, accounts and SMS codes,
// the client ids handed out, the time keys issued, the coupons users hold, the report uploads, the users' orders
// and cart joins, the notification switches each subject set, the enterprises users certified with, and the
// requests seen.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    /** A request as it reached the server (headers as sent, body as text) and the status it got. */
    public record RecordedRequest(String method, String path, Map<String, List<String>> headers, String body, int status) {
        /** "POST /restapi/config/list" */
        public String line() {
            return method + " " + path;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    public final JsonObject seed;
    public final Sessions sessions;
    public final Accounts accounts;
    private final List<RecordedRequest> requests = new ArrayList<>();
    private final List<JsonObject> reportUploads = new ArrayList<>();
    private final Map<String, String> clientIds = new HashMap<>();
    private final Map<String, String> timeKeys = new HashMap<>();
    private final Map<String, Set<String>> heldCoupons = new HashMap<>();
    private final Map<String, List<JsonObject>> orders = new HashMap<>();
    private final Map<String, String> cartJoins = new HashMap<>();
    private final Map<String, JsonObject> pushSwitches = new HashMap<>();
    private final Map<String, JsonArray> enterpriseTags = new HashMap<>();

    Store(String baseUrl) throws IOException {
        this.seed = loadSeed(baseUrl);
        this.sessions = new Sessions(Json.obj(seed, "tokens"));
        this.accounts = new Accounts(seed);
    }

    private static JsonObject loadSeed(String baseUrl) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{base}}", baseUrl);
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** The remote config switches and texts (ConfigBeanResp fields); live, so a test may change them. */
    public JsonObject config() {
        return seed.getAsJsonObject("config");
    }

    public JsonArray array(String name) {
        return Json.arr(seed, name);
    }

    // ---- client ids (/restapi/tool/uuid) ----

    /** The server UUID of a device (keyed by its DeviceId header); a new one for a new device or none. */
    public synchronized String clientIdFor(String deviceKey) {
        if (deviceKey == null || deviceKey.isEmpty()) {
            String id = UUID.randomUUID().toString();
            clientIds.put("anon:" + id, id);
            return id;
        }
        return clientIds.computeIfAbsent(deviceKey, k -> UUID.randomUUID().toString());
    }

    public synchronized boolean isClientId(String id) {
        return clientIds.containsValue(id);
    }

    // ---- signing keys (/restapi/time/serviceTimeV2) ----

    /** Records the key a client will sign with (md5 of the first part of serviceTimeStringV2). */
    public synchronized void putTimeKey(String clientKey, String timeKey) {
        timeKeys.put(clientKey, timeKey);
    }

    /** The key last issued to a client (its ClientID header, "" when it sent none), or null. */
    public synchronized String timeKey(String clientKey) {
        return timeKeys.get(clientKey);
    }

    // ---- coupons (/restapi/promotion/getCoupon) ----

    /** The coupon ids a subject (a user id) holds; live, change it under the store's lock. */
    public synchronized Set<String> heldCoupons(String subjectId) {
        return heldCoupons.computeIfAbsent(subjectId, k -> new LinkedHashSet<>());
    }

    // ---- journal ----

    synchronized void record(RecordedRequest r) {
        requests.add(r);
    }

    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void addReportUpload(JsonObject body) {
        reportUploads.add(body.deepCopy());
    }

    public synchronized List<JsonObject> reportUploads() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : reportUploads) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ---- orders and carts by owner ----

    /** A user's orders (each with its "status"), live; empty until orders are placed. Hold the Store's lock while using it. */
    public synchronized List<JsonObject> orders(String userId) {
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** At login the device's anonymous cart joins the user's (/restapi/cart/updateUser). */
    public synchronized void joinCart(String deviceUserId, String userId) {
        cartJoins.put(deviceUserId, userId);
    }

    /** The owner whose cart a subject's cart joined (a user for a device that logged in), else the subject. */
    public synchronized String cartOwner(String subjectId) {
        return cartJoins.getOrDefault(subjectId, subjectId);
    }

    // ---- notification switches (/restapi/notification/set) and enterprise certification ----

    /** Switch type -> on, as a subject (a user or a device) set them; live, change it under the store's lock. */
    public synchronized JsonObject pushSwitches(String subjectId) {
        return pushSwitches.computeIfAbsent(subjectId, k -> new JsonObject());
    }

    /** The CompanyTagEntity of each enterprise a user certified with; live, change it under the store's lock. */
    public synchronized JsonArray enterpriseTags(String userId) {
        return enterpriseTags.computeIfAbsent(userId, k -> new JsonArray());
    }
}
