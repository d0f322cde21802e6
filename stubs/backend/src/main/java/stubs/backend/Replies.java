// Stand-in for the shop's HTTP API (stubs/backend): builds the two response forms the app's beans read.
//  - /restfulapi/... calls decode BaseResponse<T> (network/base/BaseResponse.kt): code, data, message,
//    originalMessage, success. Some callers build it with msg / tid (BaseUserServiceImpl), so those two
//    names are written as well; Gson ignores names a bean does not have.
//  - /restapi/... calls decode a bean extending CommonBody (network/base/CommonBody.kt): the bean's own
//    fields at the top level plus responseHead {isSuccess, latestVersion, resultMessage, code, androidUrl,
//    TraceId} (network/base/ResponseHead.kt); traceId is also written for the callers that read that spelling.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class Replies {
    /** Success code (NetworkConstant.SUCCESS = 0); the app decides on success / isSuccess. */
    public static final int CODE_OK = 0;
    /** Token unknown or expired (Ext.kt dataConvert / dataConvert2: 10401 -> StateType.ERROR_401). */
    public static final int CODE_TOKEN_INVALID = 10401;
    /** Request body not readable. */
    public static final int CODE_BAD_REQUEST = 10000;

    private Replies() {
    }

    public static JsonObject baseOk(JsonElement data, String traceId) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", CODE_OK);
        o.addProperty("message", "成功");
        o.addProperty("msg", "成功");
        o.addProperty("originalMessage", "");
        o.addProperty("tid", traceId);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    public static JsonObject baseFail(int code, String message, String traceId) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        o.addProperty("originalMessage", message);
        o.addProperty("tid", traceId);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** body's own fields plus a successful responseHead (body may be null for a bare CommonBody). */
    public static JsonObject headOk(JsonObject body, String traceId) {
        JsonObject o = body == null ? new JsonObject() : body;
        o.add("responseHead", head(true, CODE_OK, "成功", traceId));
        return o;
    }

    public static JsonObject headFail(int code, String message, String traceId) {
        JsonObject o = new JsonObject();
        o.add("responseHead", head(false, code, message, traceId));
        return o;
    }

    private static JsonObject head(boolean success, int code, String message, String traceId) {
        JsonObject h = new JsonObject();
        h.addProperty("isSuccess", success);
        h.addProperty("code", code);
        h.addProperty("resultMessage", message);
        h.add("latestVersion", JsonNull.INSTANCE);
        h.add("androidUrl", JsonNull.INSTANCE);
        h.addProperty("TraceId", traceId);
        h.addProperty("traceId", traceId);
        return h;
    }
}
