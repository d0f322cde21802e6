// Stand-in for the shop's HTTP API (stubs/backend): the cart, the cart's coupons and the gifts of a
// goods (addCart and list/gift are also called by the goods detail screen). Shapes follow
// deal/common/api/DealApiService.kt and the beans it names: CartListReq -> CartListResp (Merchant,
// CartGoodsItem, Discount), UpdateCartReq / DeleteCartReq -> CommonBody, AddCartReq -> GoodsDetailResp
// (the app reads only its responseHead), CommonReqBody -> CartCouponResp (NewCoupon), GetAllCouponReq ->
// GetAllCouponResp, CouponListReq -> GiftListResp (GiftListItem, GoodsGiftItem).
// Each token's subject (the user; the device before login) has its own cart; at login the device's cart
// joins the user's. Goods, prices and stock come from seed "goods", purchase limits from seed
// "purchaseLimits", promotions and coupons from seed "promotions" and "coupons". The selection lives in the app and comes with each getCart (selectedCart);
// quantity, costAmount, amount and discountList are computed from it, the prices and the quantities.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class CartApi {
    /** Refusal codes (any code but 2000 / 10401 reaches the screen as a toast of resultMessage). */
    static final int CODE_NO_GOODS = 30001;
    static final int CODE_STOCK = 30002;
    static final int CODE_LIMIT = 30003;
    static final int CODE_NO_CART_ITEM = 30004;
    static final int CODE_COUPON = 30005;

    /** One cart row: a goods (SKU) bought one way (purchaseType), with its quantity. */
    private static final class Line {
        final String cartID;
        String goodsID;
        JsonObject purchaseType;
        int quantity;

        Line(String cartID, String goodsID, JsonObject purchaseType, int quantity) {
            this.cartID = cartID;
            this.goodsID = goodsID;
            this.purchaseType = purchaseType;
            this.quantity = quantity;
        }

        String type() {
            return Json.str(purchaseType, "purchaseModeType");
        }
    }

    /** A seed goods (item) and one of its SKUs. */
    private record Sku(JsonObject item, JsonObject sku) {
        String goodsID() {
            return Json.str(sku, "goodsID");
        }

        String merchantID() {
            return Json.str(item, "merchantID");
        }

        BigDecimal price() {
            return money(Json.str(sku, "price"));
        }

        int stock() {
            return (int) Json.num(sku, "stock", 0);
        }
    }

    private final Store store;
    private final Catalog catalog;
    private final Map<String, List<Line>> carts = new HashMap<>();
    /** purchaseModeType -> purchaseModeName, as the app sent them with addCart */
    private final Map<String, String> typeNames = new HashMap<>();
    private int nextCartId = 1;

    CartApi(Store store) {
        this.store = store;
        this.catalog = new Catalog(store);
    }

    void register(Router r) {
        r.post("/restapi/cart/getCart", Auth.CLIENT, Shape.HEAD, this::getCart);
        r.post("/restapi/cart/addCart", Auth.CLIENT, Shape.HEAD, this::addCart);
        r.post("/restapi/cart/updateCart", Auth.CLIENT, Shape.HEAD, this::updateCart);
        r.post("/restapi/cart/deleteCart", Auth.CLIENT, Shape.HEAD, this::deleteCart);
        r.post("/restapi/promotion/cartCoupon", Auth.CLIENT, Shape.HEAD, this::cartCoupon);
        r.post("/restapi/promotion/getCouponBatch", Auth.USER, Shape.HEAD, this::getCouponBatch);
        r.post("/restapi/promotion/list/gift", Auth.CLIENT, Shape.HEAD, this::giftList);
    }

    // ---- cart ----

    /**
     * AddCartReq {item: AddCartItem {goodsID, merchantID, price, purchaseType, quantity, ...}} -> GoodsDetailResp
     * (no fields of its own here). The same goods bought the same way adds to its row. Refused when the goods
     * is unknown, out of stock, or the row would pass the stock or the purchase limit.
     */
    private JsonElement addCart(Call call) {
        JsonObject item = Json.obj(call.json(), "item");
        Sku s = sku(Json.str(item, "goodsID"));
        int quantity = (int) Json.num(item, "quantity", 1);
        if (quantity <= 0) {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "请求参数错误");
        }
        JsonObject type = Json.obj(item, "purchaseType");
        synchronized (this) {
            if (type == null || Json.str(type, "purchaseModeType") == null) {
                type = purchaseType("1");
            } else if (Json.str(type, "purchaseModeName") != null) {
                typeNames.put(Json.str(type, "purchaseModeType"), Json.str(type, "purchaseModeName"));
            }
            List<Line> cart = cart(call);
            Line line = find(cart, s.goodsID(), Json.str(type, "purchaseModeType"));
            int total = quantity + (line == null ? 0 : line.quantity);
            checkQuantity(s, total);
            if (line == null) {
                cart.add(new Line("CT" + nextCartId++, s.goodsID(), type.deepCopy(), quantity));
            } else {
                line.quantity = total;
            }
        }
        return new JsonObject();
    }

    /**
     * UpdateCartReq {cartID, goodsID, purchaseType, quantity, ...} -> CommonBody. Sets the row's quantity, and its
     * goods and purchase type when the specs panel chose others (a row that then equals another is merged into it).
     */
    private JsonElement updateCart(Call call) {
        String cartID = call.str("cartID");
        synchronized (this) {
            List<Line> cart = cart(call);
            Line line = null;
            for (Line l : cart) {
                if (l.cartID.equals(cartID)) {
                    line = l;
                }
            }
            if (line == null) {
                throw new ApiException(CODE_NO_CART_ITEM, "购物车中没有该商品");
            }
            String goodsID = call.str("goodsID") == null ? line.goodsID : call.str("goodsID");
            Sku s = sku(goodsID);
            int quantity = (int) Json.num(call.json(), "quantity", line.quantity);
            if (quantity <= 0) {
                throw new ApiException(Replies.CODE_BAD_REQUEST, "请求参数错误");
            }
            String type = call.str("purchaseType") == null ? line.type() : call.str("purchaseType");
            Line same = find(cart, goodsID, type);
            if (same != null && same != line) {
                checkQuantity(s, same.quantity + quantity);
                same.quantity += quantity;
                cart.remove(line);
                return null;
            }
            checkQuantity(s, quantity);
            line.goodsID = goodsID;
            line.quantity = quantity;
            if (type != null && !type.equals(line.type())) {
                line.purchaseType = purchaseType(type);
            }
        }
        return null;
    }

    /** DeleteCartReq {cartID} -> CommonBody. */
    private JsonElement deleteCart(Call call) {
        String cartID = call.str("cartID");
        synchronized (this) {
            if (cartID == null || !cart(call).removeIf(l -> l.cartID.equals(cartID))) {
                throw new ApiException(CODE_NO_CART_ITEM, "购物车中没有该商品");
            }
        }
        return null;
    }

    /**
     * CartListReq {selectedCart: [cartID], selectedGift, clientTime, lehuCode} -> CartListResp {quantity, amount,
     * costAmount, merchantList, discountList}. Rows are grouped by merchant (seed order). Only selected rows with
     * stock count; with none, amount and costAmount are left out (CheckoutClickListener reads a blank amount as
     * "nothing selected"). discountList: the total first, then each promotion and coupon that applied.
     */
    private JsonElement getCart(Call call) {
        Set<String> selected = new HashSet<>();
        for (JsonElement e : Json.arr(call.json(), "selectedCart")) {
            if (e.isJsonPrimitive()) {
                selected.add(e.getAsString());
            }
        }
        String subject = call.session().subjectId;
        JsonObject out = new JsonObject();
        synchronized (this) {
            List<Line> cart = cart(call);
            Map<String, JsonArray> rowsByMerchant = new LinkedHashMap<>();
            for (JsonElement m : store.array("merchants")) {
                rowsByMerchant.put(Json.str(m.getAsJsonObject(), "merchantID"), new JsonArray());
            }
            List<Line> counted = new ArrayList<>();
            for (Line line : cart) {
                Sku s = sku(line.goodsID);
                rowsByMerchant.computeIfAbsent(s.merchantID(), k -> new JsonArray()).add(goodsItem(line, s));
                if (selected.contains(line.cartID) && s.stock() > 0) {
                    counted.add(line);
                }
            }
            JsonArray merchantList = new JsonArray();
            rowsByMerchant.forEach((merchantID, rows) -> {
                if (!rows.isEmpty()) {
                    JsonObject m = new JsonObject();
                    m.addProperty("merchantID", merchantID);
                    m.addProperty("merchantName", Json.str(merchant(merchantID), "merchantName"));
                    m.add("itemList", rows);
                    merchantList.add(m);
                }
            });
            out.add("merchantList", merchantList);

            int quantity = 0;
            BigDecimal cost = BigDecimal.ZERO;
            for (Line line : counted) {
                quantity += line.quantity;
                cost = cost.add(sku(line.goodsID).price().multiply(BigDecimal.valueOf(line.quantity)));
            }
            out.addProperty("quantity", Integer.toString(quantity));
            if (!counted.isEmpty()) {
                Map<String, BigDecimal> discounts = discounts(counted, cost, subject);
                BigDecimal off = BigDecimal.ZERO;
                for (BigDecimal d : discounts.values()) {
                    off = off.add(d);
                }
                BigDecimal amount = cost.subtract(off).max(BigDecimal.ZERO);
                out.addProperty("costAmount", text(cost));
                out.addProperty("amount", text(amount));
                JsonArray discountList = new JsonArray();
                if (off.signum() > 0) {
                    discountList.add(discount("共优惠", off));
                    discounts.forEach((name, d) -> discountList.add(discount(name, d)));
                }
                out.add("discountList", discountList);
            }
        }
        return out;
    }

    /**
     * What the counted rows earn: seed promotions ("fullReduction": threshold reached by the rows of its goods;
     * "secondDiscount": every second unit at rate), then the coupons the subject holds whose threshold is met
     * ("platform": by the total after promotions; "merchant": by that merchant's rows).
     */
    private Map<String, BigDecimal> discounts(List<Line> counted, BigDecimal cost, String subject) {
        Map<String, BigDecimal> out = new LinkedHashMap<>();
        BigDecimal promoted = BigDecimal.ZERO;
        for (JsonElement e : store.array("promotions")) {
            JsonObject p = e.getAsJsonObject();
            Set<String> goodsIDs = strings(Json.arr(p, "goodsIDs"));
            BigDecimal base = BigDecimal.ZERO;
            BigDecimal d = BigDecimal.ZERO;
            for (Line line : counted) {
                if (goodsIDs.contains(line.goodsID)) {
                    BigDecimal price = sku(line.goodsID).price();
                    base = base.add(price.multiply(BigDecimal.valueOf(line.quantity)));
                    if ("secondDiscount".equals(Json.str(p, "type"))) {
                        BigDecimal off = BigDecimal.ONE.subtract(money(Json.str(p, "rate")));
                        d = d.add(price.multiply(off).multiply(BigDecimal.valueOf(line.quantity / 2)));
                    }
                }
            }
            if ("fullReduction".equals(Json.str(p, "type")) && base.signum() > 0
                    && base.compareTo(money(Json.str(p, "threshold"))) >= 0) {
                d = money(Json.str(p, "discount"));
            }
            if (d.signum() > 0) {
                out.put(Json.str(p, "name"), d.setScale(2, RoundingMode.HALF_UP));
                promoted = promoted.add(d);
            }
        }
        Set<String> held = store.heldCoupons(subject);
        for (JsonElement e : store.array("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!held.contains(Json.str(c, "couponID"))) {
                continue;
            }
            BigDecimal base = cost.subtract(promoted);
            if ("merchant".equals(Json.str(c, "scope"))) {
                base = BigDecimal.ZERO;
                for (Line line : counted) {
                    Sku s = sku(line.goodsID);
                    if (s.merchantID().equals(Json.str(c, "merchantID"))) {
                        base = base.add(s.price().multiply(BigDecimal.valueOf(line.quantity)));
                    }
                }
            }
            if (base.signum() > 0 && base.compareTo(money(Json.str(c, "threshold"))) >= 0) {
                out.put(Json.str(c, "name"), money(Json.str(c, "amount")));
            }
        }
        return out;
    }

    /** CartGoodsItem of a row. */
    private JsonObject goodsItem(Line line, Sku s) {
        JsonObject brand = brand(Json.str(s.item(), "brandID"));
        int limit = limit(s.goodsID());
        JsonObject o = new JsonObject();
        o.addProperty("cartID", line.cartID);
        o.addProperty("goodsID", s.goodsID());
        o.addProperty("merchantID", s.merchantID());
        o.addProperty("leFoxID", Long.parseLong(s.goodsID().replaceAll("\\D", "0")));
        o.addProperty("brandCode", Json.str(s.item(), "brandID"));
        o.addProperty("chineseBrandName", Json.str(brand, "chineseBrandName"));
        o.addProperty("englishBrandName", Json.str(brand, "englishBrandName"));
        o.addProperty("goodsName", Json.str(s.item(), "goodsName"));
        o.addProperty("goodsSubName", Json.str(s.item(), "goodsSubName"));
        o.addProperty("specificationString", Json.str(s.sku(), "specification"));
        o.add("purchaseType", line.purchaseType.deepCopy());
        JsonArray types = new JsonArray();
        types.add(line.purchaseType.deepCopy());
        o.add("purchaseTypeList", types);
        o.addProperty("price", text(s.price()));
        o.addProperty("platFormPrice", text(s.price()));
        o.addProperty("quantity", line.quantity);
        o.addProperty("stock", s.stock());
        o.addProperty("limitStock", limit);
        o.addProperty("availableStock", limit > 0 ? Math.min(limit, s.stock()) : s.stock());
        o.addProperty("smallPic", Json.str(s.sku(), "pic"));
        JsonArray pics = new JsonArray();
        pics.add(Json.str(s.sku(), "pic"));
        o.add("picList", pics);
        o.addProperty("onSale", true);
        JsonArray gifts = new JsonArray();
        for (JsonObject p : giftPromotions(s.goodsID())) {
            for (JsonElement g : Json.arr(p, "gifts")) {
                Sku gs = sku(Json.str(g.getAsJsonObject(), "goodsID"));
                JsonObject gift = new JsonObject();
                gift.addProperty("goodsID", gs.goodsID());
                gift.addProperty("leFoxID", Long.parseLong(gs.goodsID().replaceAll("\\D", "0")));
                gift.addProperty("chineseBrandName", Json.str(brand(Json.str(gs.item(), "brandID")), "chineseBrandName"));
                gift.addProperty("goodsName", Json.str(gs.item(), "goodsName"));
                gift.addProperty("goodsSubName", Json.str(gs.sku(), "specification"));
                gift.addProperty("giftAmount", Json.num(g.getAsJsonObject(), "amount", 1) * line.quantity);
                gift.addProperty("giftType", "1");
                gift.addProperty("giftKeyID", Json.str(p, "activityID") + ":" + gs.goodsID());
                gift.addProperty("price", text(gs.price()));
                gifts.add(gift);
            }
        }
        o.addProperty("hasGift", !gifts.isEmpty());
        o.add("giftItem", gifts);
        return o;
    }

    // ---- coupons and gifts ----

    /**
     * CommonReqBody -> CartCouponResp {couponList: [NewCoupon], title, hasReceive, isSwitch}: the platform coupons,
     * and the merchant coupons of merchants in the cart. couponStatus "1" can be claimed, "2" is held.
     * hasReceive (the claim entry and "claim all") when one can be claimed.
     */
    private JsonElement cartCoupon(Call call) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        int claimable = 0;
        BigDecimal most = BigDecimal.ZERO;
        synchronized (this) {
            Set<String> merchants = new HashSet<>();
            for (Line line : cart(call)) {
                merchants.add(sku(line.goodsID).merchantID());
            }
            Set<String> held = store.heldCoupons(call.session().subjectId);
            for (JsonElement e : store.array("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if ("merchant".equals(Json.str(c, "scope")) && !merchants.contains(Json.str(c, "merchantID"))) {
                    continue;
                }
                boolean isHeld = held.contains(Json.str(c, "couponID"));
                JsonObject n = new JsonObject();
                n.addProperty("couponID", Json.str(c, "couponID"));
                n.addProperty("couponName", Json.str(c, "name"));
                n.addProperty("couponAmount", Json.str(c, "amount"));
                n.addProperty("couponDetail", "订单满" + Json.str(c, "threshold") + "元可用"
                        + ("merchant".equals(Json.str(c, "scope")) ? "，限" + Json.str(merchant(Json.str(c, "merchantID")), "merchantName") + "商品" : ""));
                n.addProperty("couponExpireDay", "领取后" + Json.num(c, "validDays", 0) + "天内有效");
                n.addProperty("couponStatus", isHeld ? "2" : "1");
                n.addProperty("couponStatusText", isHeld ? "已领取" : "领取");
                n.addProperty("isDiscount", false);
                n.addProperty("hasGoods", false);
                list.add(n);
                if (!isHeld) {
                    claimable++;
                    most = most.add(money(Json.str(c, "amount")));
                }
            }
        }
        out.add("couponList", list);
        out.addProperty("hasReceive", claimable > 0);
        out.addProperty("title", claimable > 0 ? claimable + "张优惠券可领取，最高减" + text(most) + "元" : "");
        out.addProperty("isSwitch", false);
        return out;
    }

    /**
     * GetAllCouponReq {couponID: [..], memberCode} -> GetAllCouponResp {isSuccess, message}. The user's coupons are
     * the ones the cart's totals then use. Refused when no listed coupon exists or all are held already.
     */
    private JsonElement getCouponBatch(Call call) {
        Set<String> known = new HashSet<>();
        for (JsonElement e : store.array("coupons")) {
            known.add(Json.str(e.getAsJsonObject(), "couponID"));
        }
        int claimed = 0;
        boolean any = false;
        synchronized (store) {
            Set<String> held = store.heldCoupons(call.session().subjectId);
            for (String id : strings(Json.arr(call.json(), "couponID"))) {
                if (known.contains(id)) {
                    any = true;
                    if (held.add(id)) {
                        claimed++;
                    }
                }
            }
        }
        if (!any) {
            throw new ApiException(CODE_COUPON, "优惠券不存在");
        }
        if (claimed == 0) {
            throw new ApiException(CODE_COUPON, "您已领取过该优惠券");
        }
        JsonObject out = new JsonObject();
        out.addProperty("isSuccess", true);
        out.addProperty("message", "成功领取" + claimed + "张优惠券");
        return out;
    }

    /**
     * CouponListReq {goodsID, merchantID, purchaseType} -> GiftListResp {giftList: [GiftListItem], isSwitch}: the seed
     * promotions of type "gift" that name the goods, each with its gift goods (GoodsGiftItem).
     */
    private JsonElement giftList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject p : giftPromotions(call.str("goodsID"))) {
            JsonArray gifts = new JsonArray();
            boolean hasGoods = false;
            int order = 0;
            for (JsonElement g : Json.arr(p, "gifts")) {
                Sku gs = sku(Json.str(g.getAsJsonObject(), "goodsID"));
                JsonObject gift = new JsonObject();
                gift.addProperty("giftID", gs.goodsID());
                gift.addProperty("giftKeyID", Json.str(p, "activityID") + ":" + gs.goodsID());
                gift.addProperty("giftName", Json.str(gs.item(), "goodsName") + " " + Json.str(gs.sku(), "specification"));
                gift.addProperty("giftPic", Json.str(gs.sku(), "pic"));
                gift.addProperty("giftPrice", text(gs.price()));
                gift.addProperty("giftAmount", Json.num(g.getAsJsonObject(), "amount", 1));
                gift.addProperty("giftCount", Json.num(g.getAsJsonObject(), "amount", 1));
                gift.addProperty("stock", gs.stock());
                gift.addProperty("onSale", true);
                gift.addProperty("isSelected", gs.stock() > 0);
                gift.addProperty("order", order++);
                gift.addProperty("giftRule", Json.str(p, "detail"));
                gifts.add(gift);
                hasGoods |= gs.stock() > 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("activityID", Json.str(p, "activityID"));
            item.addProperty("giftName", Json.str(p, "name"));
            item.addProperty("giftType", "1");
            item.addProperty("amount", gifts.size());
            item.addProperty("detail", Json.str(p, "detail"));
            item.addProperty("hasGoods", hasGoods);
            item.add("giftList", gifts);
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("giftList", list);
        out.addProperty("isSwitch", false);
        return out;
    }

    // ---- for the order stand-in (OrderApi) ----

    /** The discounts the cart's rules give these goods (goodsID -> quantity) for a subject, by name. */
    synchronized Map<String, BigDecimal> discountsFor(Map<String, Integer> quantities, String subject) {
        List<Line> lines = new ArrayList<>();
        BigDecimal cost = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : quantities.entrySet()) {
            lines.add(new Line("", e.getKey(), null, e.getValue()));
            cost = cost.add(sku(e.getKey()).price().multiply(BigDecimal.valueOf(e.getValue())));
        }
        return discounts(lines, cost, subject);
    }

    /** Refuses (ApiException) a quantity of a goods the stock or the purchase limit does not allow. */
    void checkQuantity(String goodsID, int quantity) {
        checkQuantity(sku(goodsID), quantity);
    }

    // ---- helpers ----

    /** The caller's cart; the cart a device held before it logged in as this user (Store.joinCart) moves into it once. */
    private List<Line> cart(Call call) {
        String subject = call.session().subjectId;
        List<Line> own = carts.computeIfAbsent(subject, k -> new ArrayList<>());
        for (String device : store.takeCartJoins(subject)) {
            for (Line l : carts.getOrDefault(device, new ArrayList<>())) {
                Line same = find(own, l.goodsID, l.type());
                if (same == null) own.add(l); else same.quantity += l.quantity;
            }
            carts.remove(device);
        }
        return own;
    }

    private static Line find(List<Line> cart, String goodsID, String type) {
        for (Line l : cart) {
            if (l.goodsID.equals(goodsID) && java.util.Objects.equals(l.type(), type)) {
                return l;
            }
        }
        return null;
    }

    /** Refuses a row quantity the stock or the purchase limit does not allow. */
    private void checkQuantity(Sku s, int quantity) {
        if (s.stock() <= 0) {
            throw new ApiException(CODE_STOCK, "商品库存不足");
        }
        if (quantity > s.stock()) {
            throw new ApiException(CODE_STOCK, "库存仅剩" + s.stock() + "件");
        }
        int limit = limit(s.goodsID());
        if (limit > 0 && quantity > limit) {
            throw new ApiException(CODE_LIMIT, "本商品限购" + limit + "件");
        }
    }

    private int limit(String goodsID) {
        return (int) Json.num(Json.obj(store.seed, "purchaseLimits"), goodsID, 0);
    }

    /** PurchaseType {purchaseModeName, purchaseModeType}; "1" is the app's own default ("国内购"). */
    private JsonObject purchaseType(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("purchaseModeName", typeNames.getOrDefault(type, "1".equals(type) ? "国内购" : ""));
        o.addProperty("purchaseModeType", type);
        return o;
    }

    private Sku sku(String goodsID) {
        for (JsonElement e : store.array("goods")) {
            for (JsonElement k : Json.arr(e.getAsJsonObject(), "skus")) {
                if (k.getAsJsonObject().get("goodsID").getAsString().equals(goodsID)) {
                    return new Sku(e.getAsJsonObject(), k.getAsJsonObject());
                }
            }
        }
        throw new ApiException(CODE_NO_GOODS, "商品不存在");
    }

    private List<JsonObject> giftPromotions(String goodsID) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.array("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if ("gift".equals(Json.str(p, "type")) && strings(Json.arr(p, "goodsIDs")).contains(goodsID)) {
                out.add(p);
            }
        }
        return out;
    }

    private JsonObject merchant(String merchantID) {
        return catalog.find("merchants", "merchantID", merchantID);
    }

    private JsonObject brand(String brandID) {
        return catalog.find("brands", "brandID", brandID);
    }

    private static Set<String> strings(JsonArray a) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : a) {
            if (e.isJsonPrimitive()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static JsonObject discount(String item, BigDecimal money) {
        JsonObject o = new JsonObject();
        o.addProperty("discountItem", item);
        o.addProperty("discountMoney", text(money));
        return o;
    }

    private static BigDecimal money(String s) {
        return s == null ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String text(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
