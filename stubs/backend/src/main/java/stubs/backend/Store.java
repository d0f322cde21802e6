// Stand-in for the shop's HTTP API (stubs/backend): all state, in memory. Loaded from the one data file
// src/main/resources/seed.json, in which "{{base}}" stands for this server's base URL (so image and page
// URLs point back here). Holds the seed catalogue, the config switches, sessions, accounts and SMS codes,
// the client ids handed out, the time keys issued, the coupons users hold (and when each was claimed; seed
// "couponHoldings" gives users some at start: userId -> [{couponID, claimedDaysAgo}]), the report uploads, the
// users' orders and cart joins, the notification switches each subject set, the enterprises users certified
// with, and the requests seen.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
    private final Map<String, HeldCoupons> heldCoupons = new HashMap<>();
    private final Map<String, List<JsonObject>> orders = new HashMap<>();
    private final Map<String, String> cartJoins = new HashMap<>();
    private final Map<String, JsonObject> pushSwitches = new HashMap<>();
    private final Map<String, JsonArray> enterpriseTags = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> memberLinks = new HashMap<>();

    Store(String baseUrl) throws IOException {
        this.seed = loadSeed(baseUrl);
        this.sessions = new Sessions(Json.obj(seed, "tokens"));
        this.accounts = new Accounts(seed);
        JsonObject holdings = Json.obj(seed, "couponHoldings");
        for (String userId : holdings == null ? Set.<String>of() : holdings.keySet()) {
            for (JsonElement e : Json.arr(holdings, userId)) {
                JsonObject h = e.getAsJsonObject();
                heldCoupons(userId).claimed(Json.str(h, "couponID"),
                        System.currentTimeMillis() - Json.num(h, "claimedDaysAgo", 0) * 86_400_000L);
            }
        }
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

    /** The key last issued to a device (ConfigApi.deviceKey) or to a ClientID, or null. */
    public synchronized String timeKey(String clientKey) {
        return timeKeys.get(clientKey);
    }

    // ---- coupons (/restapi/promotion/getCoupon) ----

    /** The coupon ids a subject (a user id) holds; live, change it under the store's lock. */
    public synchronized HeldCoupons heldCoupons(String subjectId) {
        return heldCoupons.computeIfAbsent(subjectId, k -> new HeldCoupons());
    }

    /** Held coupon ids that note when each was added (claimed): a coupon's validDays run from then. */
    public static final class HeldCoupons extends LinkedHashSet<String> {
        private final Map<String, Long> claimedAt = new HashMap<>();

        @Override
        public boolean add(String couponID) {
            return claimed(couponID, System.currentTimeMillis());
        }

        boolean claimed(String couponID, long at) {
            if (!super.add(couponID)) {
                return false;
            }
            claimedAt.put(couponID, at);
            return true;
        }

        public long claimedAt(String couponID) {
            return claimedAt.getOrDefault(couponID, 0L);
        }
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

    /** A user's orders (each with its "status"), live; the seed's orders of a test mobile (OrderListApi.seeded), else empty until orders are placed. Hold the Store's lock while using it. */
    public synchronized List<JsonObject> orders(String userId) {
        return orders.computeIfAbsent(userId, k -> OrderListApi.seeded(this, k));
    }

    /** At login the device's anonymous cart joins the user's (/restapi/cart/updateUser). */
    public synchronized void joinCart(String deviceUserId, String userId) {
        cartJoins.put(deviceUserId, userId);
    }

    /** The devices whose anonymous carts joined this user's at login, each handed over once. */
    public synchronized List<String> takeCartJoins(String userId) {
        List<String> devices = new ArrayList<>();
        cartJoins.entrySet().removeIf(e -> e.getValue().equals(userId) && devices.add(e.getKey()));
        return devices;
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

    /** memberType -> the seed member account (MemberApi) a user linked; live, change it under the store's lock. */
    public synchronized Map<String, JsonObject> memberLinks(String userId) {
        return memberLinks.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }
}
