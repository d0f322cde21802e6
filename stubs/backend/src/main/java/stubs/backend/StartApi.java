// Stand-in for the shop's HTTP API (stubs/backend): what the splash and main screens call at start
// besides config, time and client id (ConfigApi). Shapes from common/api/MainApiService.kt: OpenAdResp (the
// splash ad), VersionReq/VersionResp (update check), ShareActionReq (share-action ping), PushSettingReq
// (the notification switches of a device), each a CommonBody.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class StartApi {
    private final Store store;

    StartApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restapi/search/ad", Auth.NONE, Shape.HEAD, this::openAd);
        r.post("/restapi/search/version", Auth.NONE, Shape.HEAD, this::version);
        r.post("/restapi/user/shareAction", Auth.CLIENT, Shape.HEAD, this::shareAction);
        r.post("/restapi/notification/set", Auth.CLIENT, Shape.HEAD, this::pushSetting);
    }

    /** The seed's splash ad as it stands (a test may change it through store().seed). */
    private JsonElement openAd(Call call) {
        return Json.obj(store.seed, "splashAd").deepCopy();
    }

    /** VersionReq {currentVersion} -> VersionResp: a newer latestVersion than the caller's means an update. */
    private JsonElement version(Call call) {
        JsonObject latest = Json.obj(store.seed, "appVersion");
        String current = call.str("currentVersion");
        boolean newer = current != null && compare(Json.str(latest, "latestVersion"), current) > 0;
        JsonObject out = new JsonObject();
        out.addProperty("hasNewVersion", newer);
        out.addProperty("latestVersion", Json.str(latest, "latestVersion"));
        out.addProperty("downloadUrl", Json.str(latest, "downloadUrl"));
        return out;
    }

    /** Compares dotted version numbers part by part ("1.10.0" > "1.9.2"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private JsonElement shareAction(Call call) {
        if (call.str("action") == null) {
            throw new ApiException(10002, "缺少 action");
        }
        return null;
    }

    /**
     * PushSettingReq {deviceId, switchDetails: [{type, on}]} -> CommonBody; the switches are kept per subject
     * (Store.pushSwitches) and come back in the user's UserEntity.notificationSwitchInfo (AccountApi).
     */
    private JsonElement pushSetting(Call call) {
        synchronized (store) {
            JsonObject switches = store.pushSwitches(call.session().subjectId);
            for (JsonElement e : Json.arr(call.json(), "switchDetails")) {
                JsonObject d = e.getAsJsonObject();
                switches.addProperty(Json.str(d, "type"), d.has("on") && d.get("on").getAsBoolean());
            }
        }
        return null;
    }
}
