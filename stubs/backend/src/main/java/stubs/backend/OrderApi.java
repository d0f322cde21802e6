// Stand-in for the shop's HTTP API (stubs/backend): order confirmation and order creation. Shapes follow
// deal/common/api/DealApiService.kt: OrderConfirmReq {merchantList: [OrderCartMerchantItem {merchantID, itemList:
// [OrderCartItem {goodsID, quantity, purchaseType, isGift}], orderInfo}], isUseGiftCardPay, purchaseTypeID} ->
// ConfirmOrderResp {toTalAmount, expressFee, quantity, merchantList: [MerchantInfo], purchaseTypeList:
// [PurchaseTypeItem], platformPromotionList, orderModify, giftCart, isMinimumCharge}; CreateOrderReq {merchantList,
// platformCouponList, recipient, giftCardAmount, userInfo} -> CreateOrderResp {orderID, subOrderID}.
// Goods and prices come from seed "goods"; the discounts are the cart's (CartApi.discountsFor); stock and purchase
// limits are the cart's checks; the gift-card balance is PayApi's. A created order joins the user's orders in the
// Store as one order per merchant (status "prepay", unpaid; the shape OrderListApi describes) with its amount,
// gift-card part, expiry and the ids of the coupons the request names ("couponIDs", read by CouponApi).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class OrderApi {
    static final int CODE_EMPTY = 50001;
    static final int CODE_ADDRESS = 50002;
    static final int CODE_CUSTOMS = 50003;
    static final int CODE_GIFT_CARD = 50004;
    /** Minutes an order waits for payment. */
    static final int PAY_MINUTES = 30;

    private final Store store;
    private final Catalog catalog;
    private final CartApi cart;
    private final AddressApi addresses;
    private final PayApi pay;
    private long nextOrder = 1;

    OrderApi(Store store, CartApi cart, AddressApi addresses, PayApi pay) {
        this.store = store;
        this.catalog = new Catalog(store);
        this.cart = cart;
        this.addresses = addresses;
        this.pay = pay;
    }

    void register(Router r) {
        r.post("/restapi/order/confirmOrder", Auth.USER, Shape.HEAD, this::confirmOrder);
        r.post("/restapi/order/createOrder", Auth.USER, Shape.HEAD, this::createOrder);
    }

    /** One goods line of the request: merchant, goods, quantity and the purchase type it is bought by. */
    private record Line(String merchantID, String goodsID, int quantity, JsonObject purchaseType, JsonObject raw) {
        String typeID() {
            String t = purchaseType == null ? null : Json.str(purchaseType, "purchaseModeType");
            return t == null ? "1" : t;
        }
    }

    /** The order's money: goods cost, the discounts by name, and what is left to pay. */
    private record Money(BigDecimal cost, Map<String, BigDecimal> discounts, BigDecimal total) {
    }

    private List<Line> lines(JsonObject req) {
        List<Line> out = new ArrayList<>();
        for (JsonElement m : Json.arr(req, "merchantList")) {
            if (!m.isJsonObject()) {
                continue;
            }
            for (JsonElement i : Json.arr(m.getAsJsonObject(), "itemList")) {
                JsonObject item = i.getAsJsonObject();
                if (item.has("isGift") && item.get("isGift").getAsBoolean()) {
                    continue;
                }
                String goodsID = Json.str(item, "goodsID");
                if (catalog.itemOf(goodsID) == null) {
                    throw new ApiException(CartApi.CODE_NO_GOODS, "商品不存在");
                }
                out.add(new Line(Json.str(catalog.itemOf(goodsID), "merchantID"), goodsID,
                        (int) Json.num(item, "quantity", 1), Json.obj(item, "purchaseType"), item));
            }
        }
        if (out.isEmpty()) {
            throw new ApiException(CODE_EMPTY, "请选择要购买的商品");
        }
        return out;
    }

    private Money money(List<Line> lines, String subject) {
        Map<String, Integer> quantities = new LinkedHashMap<>();
        BigDecimal cost = BigDecimal.ZERO;
        for (Line l : lines) {
            quantities.merge(l.goodsID(), l.quantity(), Integer::sum);
            cost = cost.add(price(l.goodsID()).multiply(BigDecimal.valueOf(l.quantity())));
        }
        Map<String, BigDecimal> discounts = cart.discountsFor(quantities, subject);
        BigDecimal off = BigDecimal.ZERO;
        for (BigDecimal d : discounts.values()) {
            off = off.add(d);
        }
        return new Money(cost, discounts, cost.subtract(off).max(BigDecimal.ZERO));
    }

    /**
     * The purchase types of the request's goods, the chosen one (purchaseTypeID, else the first) selected; the
     * goods, per-merchant sums, discounts and total of the chosen type. Goods past their stock or purchase limit
     * come back in orderModify and are left out of the goods, counts and totals (the app confirms again without them). With isUseGiftCardPay, giftCart holds what the user's gift-card balance covers.
     */
    private JsonElement confirmOrder(Call call) {
        JsonObject req = call.json();
        String subject = call.session().subjectId;
        List<Line> all = lines(req);
        Map<String, List<Line>> byType = new LinkedHashMap<>();
        for (Line l : all) {
            byType.computeIfAbsent(l.typeID(), k -> new ArrayList<>()).add(l);
        }
        String chosen = byType.containsKey(call.str("purchaseTypeID")) ? call.str("purchaseTypeID") : byType.keySet().iterator().next();

        JsonArray types = new JsonArray();
        byType.forEach((typeID, ls) -> {
            JsonObject t = new JsonObject();
            t.addProperty("purchaseTypeID", typeID);
            t.addProperty("purchaseTypeName", ls.get(0).purchaseType() == null ? "国内购" : Json.str(ls.get(0).purchaseType(), "purchaseModeName"));
            t.addProperty("goodsCount", ls.stream().mapToInt(Line::quantity).sum());
            t.addProperty("isSelected", typeID.equals(chosen));
            Map<String, JsonArray> goods = new LinkedHashMap<>();
            ls.forEach(l -> goods.computeIfAbsent(l.merchantID(), k -> new JsonArray()).add(l.raw().deepCopy()));
            JsonArray merchantGoods = new JsonArray();
            goods.forEach((m, g) -> {
                JsonObject mg = new JsonObject();
                mg.addProperty("merchantID", m);
                mg.add("merchantGoods", g);
                merchantGoods.add(mg);
            });
            t.add("merchantGoods", merchantGoods);
            types.add(t);
        });

        Map<String, JsonObject> requestMerchants = new LinkedHashMap<>();
        for (JsonElement m : Json.arr(req, "merchantList")) {
            if (m.isJsonObject()) {
                requestMerchants.put(Json.str(m.getAsJsonObject(), "merchantID"), m.getAsJsonObject());
            }
        }
        JsonArray modify = new JsonArray();
        List<Line> kept = new ArrayList<>();
        for (Line l : byType.get(chosen)) {
            try {
                cart.checkQuantity(l.goodsID(), l.quantity());
                kept.add(l);
            } catch (ApiException e) {
                JsonObject o = new JsonObject();
                o.addProperty("itemName", Json.str(catalog.itemOf(l.goodsID()), "goodsName"));
                o.addProperty("itemPic", Json.str(Catalog.skuOf(catalog.itemOf(l.goodsID()), l.goodsID()), "pic"));
                o.addProperty("limitText", e.getMessage());
                modify.add(o);
            }
        }
        List<Line> lines = kept;
        Map<String, List<Line>> byMerchant = new LinkedHashMap<>();
        lines.forEach(l -> byMerchant.computeIfAbsent(l.merchantID(), k -> new ArrayList<>()).add(l));
        JsonArray merchantList = new JsonArray();
        byMerchant.forEach((merchantID, ls) -> {
            JsonArray items = new JsonArray();
            BigDecimal sub = BigDecimal.ZERO;
            int quantity = 0;
            for (Line l : ls) {
                items.add(goodsItem(l));
                sub = sub.add(price(l.goodsID()).multiply(BigDecimal.valueOf(l.quantity())));
                quantity += l.quantity();
            }
            JsonObject sent = Json.obj(requestMerchants.getOrDefault(merchantID, new JsonObject()), "orderInfo");
            JsonObject info = new JsonObject();
            info.addProperty("quantity", quantity);
            info.addProperty("subTotal", text(sub));
            info.addProperty("shippingFee", "0.00");
            info.addProperty("taxFee", "0.00");
            info.addProperty("merchantActualPayment", text(sub));
            info.add("promotionList", new JsonArray());
            info.addProperty("remark", sent == null ? "" : Json.str(sent, "remark"));
            JsonObject invoice = sent != null && sent.has("invoice") && sent.get("invoice").isJsonObject()
                    ? sent.getAsJsonObject("invoice") : new JsonObject();
            if (!invoice.has("type")) { // none asked for yet: no invoice, which the user may change
                invoice.addProperty("type", "1");
                invoice.addProperty("company", "");
                invoice.addProperty("isShowInvoice", true);
                invoice.addProperty("isShowInvoiceCell", true);
            }
            info.add("invoice", invoice);
            JsonObject m = new JsonObject();
            m.addProperty("merchantID", merchantID);
            m.addProperty("merchantName", Json.str(catalog.find("merchants", "merchantID", merchantID), "merchantName"));
            m.add("itemList", items);
            m.add("merchantCouponList", new JsonArray());
            m.add("orderInfo", info);
            merchantList.add(m);
        });

        Money money = money(lines, subject);
        JsonArray promotions = new JsonArray();
        money.discounts().forEach((name, d) -> {
            JsonObject p = new JsonObject();
            p.addProperty("name", name);
            p.addProperty("amount", "-¥" + text(d));
            p.addProperty("isCoupon", false);
            p.addProperty("isSubsidy", false);
            promotions.add(p);
        });
        JsonObject out = new JsonObject();
        out.addProperty("toTalAmount", text(money.total()));
        out.addProperty("expressFee", "0.00");
        out.addProperty("quantity", lines.stream().mapToInt(Line::quantity).sum());
        out.addProperty("isMinimumCharge", true);
        out.add("merchantList", merchantList);
        out.add("purchaseTypeList", types);
        out.add("platformPromotionList", promotions);
        out.add("orderModify", modify);
        if (req.has("isUseGiftCardPay") && !req.get("isUseGiftCardPay").isJsonNull() && req.get("isUseGiftCardPay").getAsBoolean()) {
            BigDecimal covered = pay.balance(subject).min(money.total());
            if (covered.signum() > 0) {
                JsonObject gift = new JsonObject();
                gift.addProperty("giftCardAmount", text(covered));
                gift.addProperty("giftCardTitle", "礼品卡");
                gift.addProperty("giftCardSubTitle", "可用余额¥" + text(pay.balance(subject)));
                out.add("giftCart", gift);
            }
        }
        return out;
    }

    /**
     * Creates the order from the goods of one purchase type: the recipient must be one of the user's addresses,
     * each goods within its stock and purchase limit, a cross-border order ("4") needs the user's customs identity,
     * and giftCardAmount may not pass the balance or the total. Nothing is paid yet.
     */
    private JsonElement createOrder(Call call) {
        JsonObject req = call.json();
        String userId = call.session().subjectId;
        List<Line> lines = lines(req);
        JsonObject recipient = Json.obj(req, "recipient");
        JsonObject address = addresses.address(userId, recipient == null ? null : Json.str(recipient, "aid"));
        if (address == null) {
            throw new ApiException(CODE_ADDRESS, "请选择收货地址");
        }
        for (Line l : lines) {
            cart.checkQuantity(l.goodsID(), l.quantity());
        }
        if (lines.stream().anyMatch(l -> "4".equals(l.typeID())) && addresses.customs(userId) == null) {
            throw new ApiException(CODE_CUSTOMS, "请填写清关信息");
        }
        Money money = money(lines, userId);
        String giftText = Json.str(req, "giftCardAmount");
        BigDecimal gift = giftText == null ? BigDecimal.ZERO : new BigDecimal(giftText);
        if (gift.compareTo(pay.balance(userId)) > 0 || gift.compareTo(money.total()) > 0) {
            throw new ApiException(CODE_GIFT_CARD, "礼品卡余额不足");
        }
        String now = LocalDateTime.now().format(OrderListApi.TIME);
        String expire = LocalDateTime.now().plusMinutes(PAY_MINUTES).format(OrderListApi.TIME);
        String payOrderId;
        synchronized (this) {
            payOrderId = String.format("LH%010d", nextOrder++);
        }
        JsonArray couponIDs = new JsonArray();
        JsonArray coupons = Json.arr(req, "platformCouponList").deepCopy();
        Json.arr(req, "merchantList").forEach(m -> coupons.addAll(Json.arr(m.getAsJsonObject(), "merchantCouponList")));
        for (JsonElement c : coupons) {
            if (c.isJsonObject() && Json.str(c.getAsJsonObject(), "couponID") != null && !"false".equals(Json.str(c.getAsJsonObject(), "isSelected"))) {
                couponIDs.add(Json.str(c.getAsJsonObject(), "couponID"));
            }
        }
        // One order per merchant (the sub-orders), paid together under payOrderId. The discounts are shared by the
        // merchants' goods cost, the gift-card part taken from the first orders on.
        Map<String, List<Line>> byMerchant = new LinkedHashMap<>();
        lines.forEach(l -> byMerchant.computeIfAbsent(l.merchantID(), k -> new ArrayList<>()).add(l));
        JsonArray subOrders = new JsonArray();
        List<JsonObject> orders = new ArrayList<>();
        BigDecimal left = money.total();
        BigDecimal giftLeft = gift;
        int n = 0;
        for (Map.Entry<String, List<Line>> e : byMerchant.entrySet()) {
            String orderId = payOrderId + "-" + (++n);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("payOrderId", payOrderId);
            order.addProperty("userOrderId", payOrderId.substring(2) + n);
            order.addProperty("merchantId", e.getKey());
            order.addProperty("status", "prepay");
            order.addProperty("orderTime", now);
            order.addProperty("expireTime", expire);
            order.addProperty("fare", "0.00");
            JsonArray goods = new JsonArray();
            BigDecimal cost = BigDecimal.ZERO;
            for (Line l : e.getValue()) {
                goods.add(OrderListApi.goodsLine(catalog, l.goodsID(), l.quantity()));
                cost = cost.add(price(l.goodsID()).multiply(BigDecimal.valueOf(l.quantity())));
            }
            BigDecimal amount = n == byMerchant.size() || money.cost().signum() == 0 ? left
                    : money.total().multiply(cost).divide(money.cost(), 2, RoundingMode.HALF_UP).min(left);
            left = left.subtract(amount);
            BigDecimal giftPart = giftLeft.min(amount);
            giftLeft = giftLeft.subtract(giftPart);
            order.addProperty("amount", text(amount));
            order.addProperty("paid", "0.00");
            order.addProperty("giftCardAmount", text(giftPart));
            order.addProperty("giftCardPaid", "0.00");
            order.add("recipient", address.deepCopy());
            order.add("goods", goods);
            order.add("couponIDs", n == 1 ? couponIDs : new JsonArray());
            order.add("refunds", new JsonArray());
            subOrders.add(orderId);
            orders.add(order);
        }
        synchronized (store) {
            store.orders(userId).addAll(orders);
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderID", payOrderId);
        out.add("subOrderID", subOrders);
        return out;
    }

    /** GoodsItemInfo of a line (the fields the confirmation's goods rows show). */
    private JsonObject goodsItem(Line l) {
        JsonObject item = catalog.itemOf(l.goodsID());
        JsonObject sku = Catalog.skuOf(item, l.goodsID());
        JsonObject o = new JsonObject();
        o.addProperty("goodsID", l.goodsID());
        o.addProperty("leFoxID", Long.parseLong(l.goodsID().replaceAll("\\D", "0")));
        o.addProperty("merchantID", l.merchantID());
        o.addProperty("goodsName", Json.str(item, "goodsName"));
        o.addProperty("goodsSubName", Json.str(item, "goodsSubName"));
        o.addProperty("specificationString", Json.str(sku, "specification"));
        o.addProperty("price", Json.str(sku, "price"));
        o.addProperty("quantity", l.quantity());
        o.addProperty("stock", (int) Json.num(sku, "stock", 0));
        o.addProperty("smallPic", Json.str(sku, "pic"));
        o.addProperty("onSale", true);
        if (l.purchaseType() != null) {
            o.add("purchaseType", l.purchaseType().deepCopy());
        }
        return o;
    }

    private BigDecimal price(String goodsID) {
        return new BigDecimal(Json.str(Catalog.skuOf(catalog.itemOf(goodsID), goodsID), "price"));
    }

    static String text(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
