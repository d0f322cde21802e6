// Stand-in for the shop's HTTP API (stubs/backend): goods detail, its coupons and promotions, and the goods
// of a promotion. Shapes follow deal/common/api/DealApiService.kt and the beans it names:
// GoodsDetailReq -> GoodsDetailResp (GoodsItemInfo, NewPurchaseBean, SpecificationInfo, BrandInfo),
// CouponListReq -> CouponListResp (Coupon), CouponReq -> CouponListResp (only responseHead is read),
// PromotionGoodsReq -> PromotionGoodsResp (CartGoodsItem); the promotion page's /restapi/search/list is SearchApi's.
// Goods (an item with its SKUs), brands and merchants come from seed "goods", "brands", "merchants";
// coupons and promotions from seed "coupons" and "promotions"; purchase limits from seed "purchaseLimits"
// when present. A claimed coupon is held by the user (Store.heldCoupons).
// The detail request is signed (GoodsViewModelGoodsDetail.getGoodsDetailBody): lehuCode =
// Base64(hmacSHA256hex(goodsID + purchaseType + clientTime, timeKey) + ";" + md5hex(ClientID)), timeKey being
// the key /restapi/time/serviceTimeV2 issued to the calling device (ConfigApi.deviceKey); a missing or wrong one
// answers code 60050.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class GoodsApi {
    /** The server-time signature is missing or wrong (the app then asks for a new time key). */
    static final int CODE_TIME = 60050;
    static final int CODE_NO_GOODS = 30001;
    static final int CODE_NO_COUPON = 30006;
    static final int CODE_NO_PROMOTION = 30007;

    private final Store store;
    private final Catalog catalog;

    GoodsApi(Store store) {
        this.store = store;
        this.catalog = new Catalog(store);
    }

    void register(Router r) {
        r.post("/restapi/search/item/v2", Auth.CLIENT, Shape.HEAD, this::itemDetail);
        r.post("/restapi/promotion/list", Auth.CLIENT, Shape.HEAD, this::couponList);
        r.post("/restapi/promotion/getCoupon", Auth.USER, Shape.HEAD, this::getCoupon);
        r.post("/restapi/promotion/goods", Auth.CLIENT, Shape.HEAD, this::promotionGoods);
    }

    /** GoodsDetailReq {goodsID, purchaseType, clientTime, lehuCode} -> GoodsDetailResp: the item's SKUs, the asked one first. */
    private JsonElement itemDetail(Call call) {
        String goodsID = call.str("goodsID");
        checkSignature(call, goodsID);
        JsonObject item = item(goodsID);
        JsonArray goodsList = new JsonArray();
        JsonArray values = new JsonArray();
        for (JsonElement e : Json.arr(item, "skus")) {
            JsonObject info = info(item, e.getAsJsonObject(), call);
            if (goodsID.equals(Json.str(info, "goodsID"))) {
                JsonArray reordered = new JsonArray();
                reordered.add(info);
                reordered.addAll(goodsList);
                goodsList = reordered;
            } else {
                goodsList.add(info);
            }
            values.add(Json.arr(info, "specifications").get(0));
        }
        JsonObject brand = catalog.find("brands", "brandID", Json.str(item, "brandID"));
        JsonObject spec = new JsonObject();
        spec.addProperty("specificationName", "规格");
        spec.add("specificationValue", values);
        JsonArray specs = new JsonArray();
        specs.add(spec);
        JsonObject brandInfo = new JsonObject();
        brandInfo.addProperty("brandStoreName", Json.str(brand, "chineseBrandName"));
        brandInfo.addProperty("brandStoryText", Json.str(brand, "brandStory"));
        long now = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        out.add("goodsList", goodsList);
        out.add("specificationList", specs);
        out.add("brandInfo", brandInfo);
        out.addProperty("brandID", Json.str(item, "brandID"));
        out.addProperty("termTermID", "");
        out.addProperty("serverTime", Sessions.TIME.format(java.time.Instant.ofEpochMilli(now)));
        out.addProperty("serverTimeSeconds", now / 1000);
        out.addProperty("isNewBuyPrice", false);
        return out;
    }

    /** CouponListReq {goodsID, merchantID, purchaseType} -> CouponListResp {couponList, couponListInAdvance, isSwitch}. */
    private JsonElement couponList(Call call) {
        JsonObject item = item(call.str("goodsID"));
        JsonObject out = new JsonObject();
        out.add("couponList", coupons(item, call.str("goodsID"), call));
        out.add("couponListInAdvance", new JsonArray());
        out.addProperty("isSwitch", store.seed.has("promotionPageSwitch") && store.seed.get("promotionPageSwitch").getAsBoolean());
        return out;
    }

    /** CouponReq {couponID, memberCode} -> CouponListResp: the user now holds the coupon. */
    private JsonElement getCoupon(Call call) {
        String couponID = call.str("couponID");
        if (catalog.find("coupons", "couponID", couponID) == null) {
            throw new ApiException(CODE_NO_COUPON, "优惠券不存在");
        }
        synchronized (store) {
            store.heldCoupons(call.session().subjectId).add(couponID);
        }
        return new JsonObject();
    }

    /** PromotionGoodsReq {activityId, goodsID, pageNumber, pageSize, saleType} -> PromotionGoodsResp. */
    private JsonElement promotionGoods(Call call) {
        JsonObject promotion = catalog.find("promotions", "activityID", call.str("activityId"));
        if (promotion == null) {
            throw new ApiException(CODE_NO_PROMOTION, "活动不存在");
        }
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement id : Json.arr(promotion, "goodsIDs")) {
            JsonObject item = findItem(id.getAsString());
            if (item != null) {
                goods.add(listGoods(item, sku(item, id.getAsString()), call));
            }
        }
        return page(goods, call);
    }

    // ---- building the beans ----

    /** GoodsItemInfo of one SKU, with its one purchase type ("1") in purchaseTypeMap as NewPurchaseBean. */
    private JsonObject info(JsonObject item, JsonObject sku, Call call) {
        String goodsID = Json.str(sku, "goodsID");
        JsonObject o = listGoods(item, sku, call);
        int stock = (int) Json.num(sku, "stock", 0);
        int limit = (int) Json.num(Json.obj(store.seed, "purchaseLimits"), goodsID, 0);
        JsonArray coupons = Json.arr(o, "merchantCouponList");
        JsonObject purchase = new JsonObject();
        purchase.addProperty("price", Json.str(sku, "price"));
        purchase.addProperty("priceText", "");
        purchase.addProperty("originalPrice", Json.str(sku, "originalPrice"));
        purchase.addProperty("stock", stock);
        purchase.addProperty("availableStock", limit > 0 ? Math.min(stock, limit) : stock);
        purchase.addProperty("limitStock", limit);
        if (limit > 0) {
            purchase.addProperty("limitStockRule", "每人限购 " + limit + " 件");
        }
        purchase.addProperty("isLimit", false);
        purchase.add("merchantCouponList", coupons);
        purchase.addProperty("hasPromotion", coupons.size() > 0);
        purchase.addProperty("isFlashSale", false);
        purchase.addProperty("isPromotion", false);
        JsonObject map = new JsonObject();
        map.add("1", purchase);
        o.add("purchaseTypeMap", map);
        for (String k : purchase.keySet()) {
            o.add(k, purchase.get(k));
        }
        o.addProperty("standardPrice", Json.str(sku, "originalPrice"));
        o.addProperty("standardPriceText", "参考价");
        o.addProperty("standardPriceSwitch", true);
        o.addProperty("goodsVersion", "1");
        o.addProperty("goodsCode", Json.str(sku, "goodsCode"));
        // shared as a web page (ShareModel shareType "2"): the goods' page on the shop's site
        JsonObject share = new JsonObject();
        share.addProperty("shareType", "2");
        share.addProperty("title", Json.str(item, "goodsName"));
        share.addProperty("h5Link", "http://" + call.header("Host") + "/html/goods.html?goodsID=" + goodsID);
        share.addProperty("weChatLink", "pages/goods/detail?goodsID=" + goodsID);
        o.add("shareModel", share);
        o.addProperty("merchantIMId", Json.str(item, "merchantID"));
        o.addProperty("specificationStringWithDefault", "已选：" + Json.str(sku, "specification"));
        o.addProperty("quantity", 1);
        o.addProperty("isGift", false);
        o.addProperty("brandNew", false);
        JsonArray subItem = new JsonArray();
        JsonObject sub = new JsonObject();
        sub.addProperty("goodsID", goodsID);
        sub.addProperty("merchantID", Json.str(item, "merchantID"));
        sub.addProperty("merchantName", Json.str(o, "merchantName"));
        subItem.add(sub);
        o.add("subItem", subItem);
        JsonArray desc = new JsonArray();
        desc.add(spec("品牌", Json.str(o, "chineseBrandName") + " " + Json.str(o, "englishBrandName"), false));
        desc.add(spec("规格", Json.str(sku, "specification"), false));
        o.add("desc", desc);
        return o;
    }

    /** The fields a goods list row (CartGoodsItem) and the detail (GoodsItemInfo) share. */
    private JsonObject listGoods(JsonObject item, JsonObject sku, Call call) {
        String goodsID = Json.str(sku, "goodsID");
        JsonObject brand = catalog.find("brands", "brandID", Json.str(item, "brandID"));
        JsonObject merchant = catalog.find("merchants", "merchantID", Json.str(item, "merchantID"));
        int stock = (int) Json.num(sku, "stock", 0);
        JsonObject o = new JsonObject();
        o.addProperty("goodsID", goodsID);
        o.addProperty("leFoxID", Long.parseLong(goodsID.replaceAll("\\D", "0")));
        o.addProperty("goodsName", Json.str(item, "goodsName"));
        o.addProperty("goodsSubName", Json.str(item, "goodsSubName"));
        o.addProperty("brandCode", Json.str(item, "brandID"));
        o.addProperty("chineseBrandName", Json.str(brand, "chineseBrandName"));
        o.addProperty("englishBrandName", Json.str(brand, "englishBrandName"));
        o.addProperty("merchantID", Json.str(item, "merchantID"));
        o.addProperty("merchantName", Json.str(merchant, "merchantName"));
        o.addProperty("price", Json.str(sku, "price"));
        o.addProperty("originalPrice", Json.str(sku, "originalPrice"));
        o.addProperty("stock", stock);
        o.addProperty("availableStock", stock);
        o.addProperty("onSale", true);
        o.addProperty("smallPic", Json.str(sku, "pic"));
        JsonArray pics = new JsonArray();
        pics.add(Json.str(sku, "pic"));
        o.add("picList", pics);
        o.addProperty("specificationString", Json.str(sku, "specification"));
        JsonArray specs = new JsonArray();
        specs.add(spec("规格", Json.str(sku, "specification"), stock <= 0));
        o.add("specifications", specs);
        JsonObject type = new JsonObject();
        type.addProperty("purchaseModeName", "国内购");
        type.addProperty("purchaseModeType", "1");
        o.add("purchaseType", type);
        JsonArray types = new JsonArray();
        types.add(type.deepCopy());
        o.add("purchaseTypeList", types);
        JsonArray activityIds = new JsonArray();
        for (JsonElement p : store.array("promotions")) {
            if (promotionHas(Json.str(p.getAsJsonObject(), "activityID"), goodsID)) {
                activityIds.add(Json.str(p.getAsJsonObject(), "activityID"));
            }
        }
        o.add("activityIdList", activityIds);
        o.add("merchantCouponList", coupons(item, goodsID, call));
        return o;
    }

    /**
     * Coupon list of a goods: the seed coupons it may use (platform ones and its merchant's), to be claimed
     * (isNeedReceive; couponStatus = already held by the caller), then the promotions it is in (hasGoods: they
     * list their goods).
     */
    private JsonArray coupons(JsonObject item, String goodsID, Call call) {
        Set<String> held;
        synchronized (store) {
            held = Set.copyOf(store.heldCoupons(call.session() == null ? "" : call.session().subjectId));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : store.array("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if ("merchant".equals(Json.str(c, "scope")) && !Json.str(item, "merchantID").equals(Json.str(c, "merchantID"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("couponID", Json.str(c, "couponID"));
            o.addProperty("activityID", Json.str(c, "couponID"));
            o.addProperty("couponName", Json.str(c, "name"));
            o.addProperty("couponFullName", Json.str(c, "name"));
            o.addProperty("couponAmount", Json.str(c, "amount"));
            o.addProperty("couponType", "1");
            o.addProperty("expireDay", Json.num(c, "validDays", 0) + "天内有效");
            o.addProperty("detail", "满 " + Json.str(c, "threshold") + " 元减 " + Json.str(c, "amount") + " 元，领取后 "
                    + Json.num(c, "validDays", 0) + " 天内有效");
            o.addProperty("couponStatus", held.contains(Json.str(c, "couponID")));
            o.addProperty("isNeedReceive", true);
            o.addProperty("isSelected", false);
            o.addProperty("hasGoods", false);
            out.add(o);
        }
        for (JsonElement e : store.array("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (!promotionHas(Json.str(p, "activityID"), goodsID)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("activityID", Json.str(p, "activityID"));
            o.addProperty("couponName", Json.str(p, "name"));
            o.addProperty("couponFullName", Json.str(p, "name"));
            o.addProperty("detail", Json.str(p, "detail") == null ? Json.str(p, "name") : Json.str(p, "detail"));
            o.addProperty("couponStatus", false);
            o.addProperty("isNeedReceive", false);
            o.addProperty("isSelected", false);
            o.addProperty("hasGoods", true);
            out.add(o);
        }
        return out;
    }

    /** One page (pageNumber from 1, pageSize) of goods with totalCount / totalCounts / totalPages. */
    private static JsonObject page(List<JsonObject> goods, Call call) {
        int size = (int) Math.max(1, Json.num(call.json(), "pageSize", 30));
        int number = (int) Math.max(1, Json.num(call.json(), "pageNumber", 1));
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(goods.size(), number * size); i++) {
            list.add(goods.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("goodsList", list);
        out.addProperty("totalCount", goods.size());
        out.addProperty("totalCounts", goods.size());
        out.addProperty("totalPages", Math.max(1, (goods.size() + size - 1) / size));
        return out;
    }

    private static JsonObject spec(String type, String value, boolean soldOut) {
        JsonObject o = new JsonObject();
        o.addProperty("isSoldOut", soldOut);
        o.addProperty("specificationType", type);
        o.addProperty("specificationValue", value);
        return o;
    }

    // ---- seed look-ups and the signature ----

    private void checkSignature(Call call, String goodsID) {
        String clientID = call.header("ClientID");
        String key = store.timeKey(ConfigApi.deviceKey(call));
        String lehuCode = call.str("lehuCode");
        String purchaseType = call.str("purchaseType");
        String clientTime = call.str("clientTime");
        if (key == null || lehuCode == null || clientTime == null || goodsID == null) {
            throw new ApiException(CODE_TIME, "服务时间校验失败");
        }
        String expected = hmacSha256Hex(goodsID + (purchaseType == null ? "" : purchaseType) + clientTime, key)
                + ";" + Hash.md5Hex(clientID);
        String sent;
        try {
            sent = new String(Base64.getDecoder().decode(lehuCode), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            sent = "";
        }
        if (!expected.equals(sent)) {
            throw new ApiException(CODE_TIME, "服务时间校验失败");
        }
    }

    private static String hmacSha256Hex(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed item holding this SKU; an unknown one answers CODE_NO_GOODS (the screen shows its message). */
    private JsonObject item(String goodsID) {
        JsonObject item = goodsID == null ? null : findItem(goodsID);
        if (item == null) {
            throw new ApiException(CODE_NO_GOODS, "商品不存在或已下架");
        }
        return item;
    }

    private JsonObject findItem(String goodsID) {
        for (JsonElement e : store.array("goods")) {
            if (sku(e.getAsJsonObject(), goodsID) != null) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject sku(JsonObject item, String goodsID) {
        for (JsonElement s : Json.arr(item, "skus")) {
            if (goodsID.equals(Json.str(s.getAsJsonObject(), "goodsID"))) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean promotionHas(String activityID, String goodsID) {
        JsonObject p = catalog.find("promotions", "activityID", activityID);
        return p != null && Json.arr(p, "goodsIDs").contains(new com.google.gson.JsonPrimitive(goodsID));
    }
}
