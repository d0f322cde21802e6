// Stand-in for the shop's HTTP API (stubs/backend): sharing and the H5 pages of the web container.
// /restapi/tool/shareId: ShareIdInfoReq {eventLotteryId, eventPageId, goodsLeFoxId, pageName, shareType,
// userLehuId} -> ShareIdResp {shareId} (network/api/NetBaseApiService.kt, a CommonBody); each share issued is
// kept in the state's "shares" (who shared what, by which way), so a shareId in a link can be traced back.
// /h5/<name>: pages from the resource folder h5/ (bridge.html calls the app's JS bridge, window.android.obmetia).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class WebApi {
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    WebApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restapi/tool/shareId", Auth.CLIENT, Shape.HEAD, this::shareId);
        r.getUnder("/h5/", this::page);
    }

    /** A new shareId for this share, recorded with what is shared and by whom; a share without shareType fails. */
    private JsonElement shareId(Call call) {
        if (call.str("shareType") == null) {
            throw new ApiException(10002, "缺少 shareType");
        }
        byte[] id = new byte[8];
        random.nextBytes(id);
        JsonObject share = call.json().deepCopy();
        share.addProperty("shareId", HexFormat.of().formatHex(id));
        share.addProperty("subjectId", call.session().subjectId);
        synchronized (store) {
            if (!store.seed.has("shares")) {
                store.seed.add("shares", new JsonArray());
            }
            store.array("shares").add(share);
        }
        JsonObject out = new JsonObject();
        out.addProperty("shareId", Json.str(share, "shareId"));
        return out;
    }

    private JsonElement page(Call call) throws IOException {
        String name = call.path().substring("/h5/".length());
        try (InputStream in = name.matches("[\\w-]+\\.html") ? WebApi.class.getResourceAsStream("/h5/" + name) : null) {
            if (in == null) {
                call.send(404, "text/plain; charset=UTF-8", ("no page " + call.path()).getBytes(StandardCharsets.UTF_8));
            } else {
                call.send(200, "text/html; charset=UTF-8", in.readAllBytes());
            }
        }
        return null;
    }
}
