// Stand-in for the shop's HTTP API (stubs/backend): my coupons and redeem codes and the employee
// allowance. Shapes follow deal/common/api/DealApiService.kt and the beans it names:
// MyCouponReq {couponStatus, memberCode, pageNumber, pageSize} -> MyCouponResp {amount, isSwitch, myCouponList: [Coupon]},
// ExchangeCouponReq {code, memberCode} -> CommonBody, AllowanceListReq {limit, startKey} ->
// BaseResponse<AllowanceListResp {lastKey, list}> of AllowanceCreateEntity / AllowanceSubEntity, and
// getAllowance -> BaseResponse<AllowanceResp {total, totalAvailable, totalUnavailable, totalUsed}>.
// A user's coupons are the ones held (Store.heldCoupons), defined by seed "coupons"; each is used when one of the
// user's orders names it in its "couponIDs", else expired validDays after it was claimed, else usable.
// Redeem codes: seed "couponCodes" (code -> couponID), each good once. Allowance records: seed "allowances"
// (userId -> {grants: [{name, issuer, value, createdAt, expiresAt, description}], uses: [{name, issuer, value,
// subAt, subReason}]}); a user with none has a zero allowance.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class CouponApi {
    static final int CODE_BAD_CODE = 30008;
    static final int CODE_CODE_USED = 30009;
    static final int CODE_HELD = 30010;
    static final String USABLE = "1", USED = "2", EXPIRED = "3";

    private final Store store;
    /** Redeem codes already used (each is good once). */
    private final Set<String> usedCodes = new HashSet<>();

    CouponApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restapi/promotion/getMyCoupon", Auth.USER, Shape.HEAD, this::myCoupons);
        r.post("/restapi/promotion/exchangeCoupon", Auth.USER, Shape.HEAD, this::exchange);
        r.post("/restfulapi/Account/allowance/getAllowance", Auth.USER, Shape.BASE, this::allowance);
        r.post("/restfulapi/Account/allowance/allowanceCreateList", Auth.USER, Shape.BASE, c -> records(c, "grants"));
        r.post("/restfulapi/Account/allowance/allowanceSubList", Auth.USER, Shape.BASE, c -> records(c, "uses"));
    }

    /** The held coupons in the asked state ("1" usable, "2" used, "3" expired), newest claim first, one page. */
    private JsonElement myCoupons(Call call) {
        String wanted = call.str("couponStatus");
        String userId = call.session().subjectId;
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (store) {
            Store.HeldCoupons held = store.heldCoupons(userId);
            Set<String> used = new HashSet<>();
            for (JsonObject o : store.orders(userId)) {
                Json.arr(o, "couponIDs").forEach(e -> used.add(e.getAsString()));
            }
            for (String id : held) {
                JsonObject c = coupon(id);
                long expires = held.claimedAt(id) + Json.num(c, "validDays", 0) * 86_400_000L;
                String state = used.contains(id) ? USED : now >= expires ? EXPIRED : USABLE;
                if (state.equals(wanted)) {
                    out.add(0, row(c, expires));
                }
            }
        }
        int size = (int) Math.max(1, Json.num(call.json(), "pageSize", 10));
        int number = (int) Math.max(1, Json.num(call.json(), "pageNumber", 1));
        JsonArray list = new JsonArray();
        out.stream().skip((long) (number - 1) * size).limit(size).forEach(list::add);
        JsonObject resp = new JsonObject();
        resp.addProperty("amount", out.size());
        resp.addProperty("isSwitch", store.seed.has("promotionPageSwitch") && store.seed.get("promotionPageSwitch").getAsBoolean());
        resp.add("myCouponList", list);
        return resp;
    }

    /** A held coupon as the list's Coupon bean. */
    private static JsonObject row(JsonObject c, long expires) {
        JsonObject o = new JsonObject();
        o.addProperty("couponID", Json.str(c, "couponID"));
        o.addProperty("activityID", Json.str(c, "couponID"));
        o.addProperty("couponName", Json.str(c, "name"));
        o.addProperty("couponFullName", Json.str(c, "name"));
        o.addProperty("couponAmount", Json.str(c, "amount"));
        o.addProperty("couponType", "1");
        o.addProperty("expireDayV2", "有效期至 " + Sessions.TIME.format(Instant.ofEpochMilli(expires)).substring(0, 16));
        o.addProperty("detail", "满 " + Json.str(c, "threshold") + " 元减 " + Json.str(c, "amount") + " 元，领取后 "
                + Json.num(c, "validDays", 0) + " 天内有效");
        o.addProperty("isNeedReceive", true);
        o.addProperty("isSelected", false);
        o.addProperty("hasGoods", false);
        o.addProperty("lock", false);
        return o;
    }

    /** A redeem code gives the user its coupon, once. */
    private JsonElement exchange(Call call) {
        String code = call.str("code");
        String couponID = Json.str(Json.obj(store.seed, "couponCodes"), code == null ? "" : code.trim());
        synchronized (store) {
            if (couponID == null || coupon(couponID) == null) {
                throw new ApiException(CODE_BAD_CODE, "兑换码无效，请检查后重新输入");
            }
            if (usedCodes.contains(code.trim())) {
                throw new ApiException(CODE_CODE_USED, "该兑换码已被使用");
            }
            if (!store.heldCoupons(call.session().subjectId).add(couponID)) {
                throw new ApiException(CODE_HELD, "您已拥有该优惠券");
            }
            usedCodes.add(code.trim());
        }
        return null;
    }

    /** The user's allowance: granted in all, granted and not yet expired less what was used, expired, used. */
    private JsonElement allowance(Call call) {
        JsonObject mine = Json.obj(Json.obj(store.seed, "allowances"), call.session().subjectId);
        BigDecimal total = BigDecimal.ZERO, live = BigDecimal.ZERO, used = BigDecimal.ZERO;
        String today = LocalDate.now().toString();
        for (JsonElement e : Json.arr(mine, "grants")) {
            BigDecimal v = new BigDecimal(Json.str(e.getAsJsonObject(), "value"));
            total = total.add(v);
            if (Json.str(e.getAsJsonObject(), "expiresAt").compareTo(today) >= 0) {
                live = live.add(v);
            }
        }
        for (JsonElement e : Json.arr(mine, "uses")) {
            used = used.add(new BigDecimal(Json.str(e.getAsJsonObject(), "value")));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("totalAvailable", live.subtract(used).max(BigDecimal.ZERO).toPlainString());
        o.addProperty("totalUnavailable", total.subtract(live).toPlainString());
        o.addProperty("totalUsed", used.toPlainString());
        return o;
    }

    /** One page of grants or uses, newest first: startKey is the index to start at, lastKey the next one ("" at the end). */
    private JsonElement records(Call call, String kind) {
        JsonArray all = Json.arr(Json.obj(Json.obj(store.seed, "allowances"), call.session().subjectId), kind);
        int limit = (int) Math.max(1, Json.num(call.json(), "limit", 10));
        String key = call.str("startKey");
        int from = key == null ? 0 : Integer.parseInt(key);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            JsonObject r = all.get(i).getAsJsonObject().deepCopy();
            String created = Json.str(r, "createdAt");
            if (created != null) {
                r.addProperty("createDate", created.substring(5, 10));
                r.addProperty("createYear", created.substring(0, 4));
            }
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("lastKey", from + limit < all.size() ? String.valueOf(from + limit) : "");
        o.add("list", list);
        return o;
    }

    private JsonObject coupon(String couponID) {
        for (JsonElement e : store.array("coupons")) {
            if (couponID.equals(Json.str(e.getAsJsonObject(), "couponID"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
