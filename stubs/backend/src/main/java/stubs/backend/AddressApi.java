// Stand-in for the shop's HTTP API (stubs/backend): the user's address book, the province / city /
// district list its picker reads, and the customs identity and cross-border account check the order
// confirmation reads. Shapes follow user/common/api/UserApiService.kt and deal/common/api/DealApiService.kt:
// AddressListReq -> AddressListResp {data: [AddressItem]} or BaseResponse<List<AddressItem>>, AddressItem ->
// BaseResponse<String>, AddressOperationReq {aid, operateType} -> BaseResponse<String>, BaseResponse<List<
// ProvinceAreaItem>> (seed "provinceAreas"), CustomsInfo -> BaseResponse<CustomsInfo>, ExternalCredentialsReq ->
// BaseResponse<ExternalCredentialsResp>. Each user's addresses and customs identity are kept here, in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class AddressApi {
    static final int CODE_NO_ADDRESS = 40001;
    static final int CODE_BAD_ADDRESS = 40002;
    static final int CODE_BAD_CUSTOMS = 40003;

    private final Store store;
    private final Map<String, List<JsonObject>> books = new HashMap<>();
    private final Map<String, JsonObject> customs = new HashMap<>();
    private int nextAid = 1;

    AddressApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restapi/user/addressBookList", Auth.USER, Shape.HEAD, this::listHead);
        r.post("/restfulapi/Account/addressBook/List", Auth.USER, Shape.BASE, call -> list(call));
        r.post("/restfulapi/Account/addressBook/operation", Auth.USER, Shape.BASE, this::operation);
        r.post("/restfulapi/Account/addressBook/updateAddress", Auth.USER, Shape.BASE, this::update);
        r.post("/restfulapi/Account/provinceArea/List", Auth.CLIENT, Shape.BASE, call -> store.array("provinceAreas"));
        r.post("/restfulapi/Account/saveClearance", Auth.USER, Shape.BASE, this::saveClearance);
        r.post("/restfulapi/Account/externalCredentials", Auth.USER, Shape.BASE, this::externalCredentials);
    }

    /** The user's address with this aid, or null (used by OrderApi for the recipient). */
    synchronized JsonObject address(String userId, String aid) {
        for (JsonObject a : book(userId)) {
            if (a.get("aid").getAsString().equals(aid)) {
                return a;
            }
        }
        return null;
    }

    /** The user's saved customs identity, or null. */
    synchronized JsonObject customs(String userId) {
        return customs.get(userId);
    }

    private JsonElement listHead(Call call) {
        JsonObject out = new JsonObject();
        out.add("data", list(call));
        return out;
    }

    /** The book, the default address first, then the last picked; logisticsControl is not used (no merchant limits delivery). */
    private synchronized JsonArray list(Call call) {
        List<JsonObject> sorted = new ArrayList<>(book(call.session().subjectId));
        sorted.sort((x, y) -> x.get("isDefault").getAsBoolean() != y.get("isDefault").getAsBoolean()
                ? (x.get("isDefault").getAsBoolean() ? -1 : 1)
                : Long.compare(y.get("timestamp").getAsLong(), x.get("timestamp").getAsLong()));
        JsonArray out = new JsonArray();
        sorted.forEach(a -> out.add(a.deepCopy()));
        return out;
    }

    /**
     * AddressItem: without an aid a new address, else the change of that one. Name, an 11-digit phone, a
     * province / city / district of the picker's list and the detail are required. The first address, and one
     * saved as default, becomes the default.
     */
    private synchronized JsonElement update(Call call) {
        JsonObject in = call.json();
        String phone = Json.str(in, "phone");
        if (Json.str(in, "linkName") == null || phone == null || !phone.matches("1\\d{10}")
                || Json.str(in, "address") == null || !knownRegion(in)) {
            throw new ApiException(CODE_BAD_ADDRESS, "收货地址信息不完整");
        }
        List<JsonObject> book = book(call.session().subjectId);
        String aid = Json.str(in, "aid");
        JsonObject a = aid == null ? null : address(call.session().subjectId, aid);
        if (aid != null && a == null) {
            throw new ApiException(CODE_NO_ADDRESS, "收货地址不存在");
        }
        if (a == null) {
            a = new JsonObject();
            a.addProperty("aid", "A" + nextAid++);
            book.add(a);
        }
        for (String k : new String[] {"linkName", "phone", "provinceName", "cityName", "areaName", "address"}) {
            a.addProperty(k, Json.str(in, k));
        }
        boolean isDefault = book.size() == 1 || (in.has("isDefault") && in.get("isDefault").getAsBoolean());
        if (isDefault) {
            book.forEach(o -> o.addProperty("isDefault", false));
        }
        a.addProperty("isDefault", isDefault || (a.has("isDefault") && a.get("isDefault").getAsBoolean()));
        a.addProperty("isLimitOrderConfirm", false);
        a.addProperty("timestamp", System.currentTimeMillis());
        return new JsonPrimitive(a.get("aid").getAsString());
    }

    /** AddressOperationReq {aid, operateType}: "delete" removes it (the next becomes default), "updateTimestamp" marks it as the last picked. */
    private synchronized JsonElement operation(Call call) {
        List<JsonObject> book = book(call.session().subjectId);
        JsonObject a = address(call.session().subjectId, call.str("aid"));
        if (a == null) {
            throw new ApiException(CODE_NO_ADDRESS, "收货地址不存在");
        }
        String type = call.str("operateType");
        if ("delete".equals(type)) {
            book.remove(a);
            if (a.get("isDefault").getAsBoolean() && !book.isEmpty()) {
                book.get(0).addProperty("isDefault", true);
            }
        } else if ("updateTimestamp".equals(type)) {
            a.addProperty("timestamp", System.currentTimeMillis());
        } else {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "请求参数错误");
        }
        return new JsonPrimitive(call.str("aid"));
    }

    /** CustomsInfo {realName, mobileNo, idCode}: an 18-character ID (17 digits and a digit or X) is kept for the user. */
    private synchronized JsonElement saveClearance(Call call) {
        String idCode = call.str("idCode");
        if (call.str("realName") == null || idCode == null || !idCode.matches("\\d{17}[\\dXx]")) {
            throw new ApiException(CODE_BAD_CUSTOMS, "请填写正确的身份证号");
        }
        JsonObject c = new JsonObject();
        c.addProperty("realName", call.str("realName"));
        c.addProperty("mobileNo", call.str("mobileNo"));
        c.addProperty("idCode", idCode.toUpperCase());
        customs.put(call.session().subjectId, c);
        return c.deepCopy();
    }

    /** ExternalCredentialsReq {target, type} -> {hasAccount, realName, mobileNo, idCode}: no outside member accounts here. */
    private synchronized JsonElement externalCredentials(Call call) {
        JsonObject c = customs.get(call.session().subjectId);
        JsonObject out = c == null ? new JsonObject() : c.deepCopy();
        out.addProperty("hasAccount", false);
        return out;
    }

    private List<JsonObject> book(String userId) {
        return books.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private boolean knownRegion(JsonObject in) {
        for (JsonElement p : store.array("provinceAreas")) {
            if (!p.getAsJsonObject().get("name").getAsString().equals(Json.str(in, "provinceName"))) {
                continue;
            }
            for (JsonElement c : Json.arr(p.getAsJsonObject(), "citysDtos")) {
                if (c.getAsJsonObject().get("name").getAsString().equals(Json.str(in, "cityName"))) {
                    for (JsonElement d : Json.arr(c.getAsJsonObject(), "areasDtos")) {
                        if (d.getAsJsonObject().get("name").getAsString().equals(Json.str(in, "areaName"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
