// Stand-in for the shop's HTTP API (stubs/backend): remote config, server time and client id.
// Shapes from common/api/MainApiService.kt and base/bean/ConfigBeanResp.kt, TimeConfigBeanResp.kt,
// ServerUUIDResp.kt (all CommonBody subclasses: own fields at the top level plus responseHead), and how
// base/util/TimeConfigUtils.kt reads serviceTimeStringV2.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class ConfigApi {
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    ConfigApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restapi/config/list", Auth.NONE, Shape.HEAD, this::configList);
        r.post("/restapi/time/serviceTimeV2", Auth.NONE, Shape.HEAD, this::serviceTime);
        r.post("/restapi/tool/uuid", Auth.NONE, Shape.HEAD, this::uuid);
    }

    /** CommonReqBody -> ConfigBeanResp: the switches and texts of seed "config", as they stand now. */
    private JsonElement configList(Call call) {
        synchronized (store) {
            return store.config().deepCopy();
        }
    }

    /**
     * CommonReqBody -> TimeConfigBeanResp {serviceTime, serviceTimeStringV2, serviceTimeSwitch}.
     * serviceTimeStringV2 = Base64("<server millis>;<nonce>"); the app signs goods-detail, cart and order
     * payloads with md5("<server millis>") (TimeConfigUtils.getServiceTimeStringV2), which is recorded here
     * for the calling device (deviceKey), and for its ClientID once it has one. serviceTime is what MainViewModel
     * keeps as its refresh period (s).
     */
    private JsonElement serviceTime(Call call) {
        JsonObject time = Json.obj(store.seed, "time");
        String now = Long.toString(System.currentTimeMillis());
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        String plain = now + ";" + HexFormat.of().formatHex(nonce);
        store.putTimeKey(deviceKey(call), Hash.md5Hex(now));
        String client = call.header("ClientID");
        if (client != null && !client.isEmpty()) {
            store.putTimeKey(client, Hash.md5Hex(now));
        }
        JsonObject out = new JsonObject();
        out.addProperty("serviceTime", Json.num(time, "refreshSeconds", 60));
        out.addProperty("serviceTimeStringV2", Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)));
        out.addProperty("serviceTimeSwitch", Json.str(time, "switch") == null ? "0" : Json.str(time, "switch"));
        return out;
    }

    /**
     * The device a time key is issued to and looked up for: its DeviceId header, which every request carries from
     * the first start on (the app asks for its uuid, made from that id, and the time key at once, so the first
     * time request has no ClientID yet); the ClientID header from a client that sends no DeviceId.
     */
    static String deviceKey(Call call) {
        String device = call.header("DeviceId");
        if (device != null && !device.isEmpty()) {
            return "device:" + device;
        }
        String client = call.header("ClientID");
        return client == null ? "" : client;
    }

    /** CommonReqBody -> ServerUUIDResp {uuid}: one id per device (its DeviceId header), sent back later as ClientID. */
    private JsonElement uuid(Call call) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", store.clientIdFor(call.header("DeviceId")));
        return out;
    }
}
