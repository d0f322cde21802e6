// Stand-in for the shop's HTTP API (stubs/backend): the client log upload. The app's
// network/report/api/ReportApiService.kt posts ReportReq {data: [ReportBean...]} (report/db/ReportBean.kt:
// rid, traceName, platform, version, channel, device, osVersion, clientId, deviceId, sessionId, type, log,
// userId, metricType, reportType, time, logChannel) to /v1/clientLog/product on the report host and reads
// ReportResp {success, code}; ReportViewModel deletes the rows only when success is true.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class ReportApi {
    private final Store store;

    ReportApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/v1/clientLog/product", Auth.NONE, Shape.PLAIN, this::clientLog);
    }

    private JsonElement clientLog(Call call) {
        JsonElement data = call.json().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().isEmpty()) {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "data 为空");
        }
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject() || Json.str(e.getAsJsonObject(), "traceName") == null) {
                throw new ApiException(Replies.CODE_BAD_REQUEST, "日志缺少 traceName");
            }
        }
        store.addReportUpload(call.json());
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("code", Replies.CODE_OK);
        return out;
    }
}
