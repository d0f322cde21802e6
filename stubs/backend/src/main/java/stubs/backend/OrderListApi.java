// Stand-in for the shop's HTTP API (stubs/backend): a user's orders after they are placed (order list,
// order detail, logistics, refund application and out-of-stock refund, refund detail). Shapes follow
// deal/common/api/DealApiService.kt and the beans it names (deal/module/order/bean, deal/module/refund/bean):
// OrderListReq -> OrderListResp {list: [OrderItem]}, OrderDetailReq -> OrderDetailResp / String,
// OrderMergePayReq -> OrderAmountResp, OrderLogisticsReq -> [OrderLogisticsListItem] / [OrderLogisticsTrackItem],
// OrderDetailReq -> RefundSelectGoodsResp [RefundSelectGoodsRespItem], RefundGoodsAmountReq ->
// RefundGoodsAmountResp / [refundNo], RefundDetailReq -> RefundDetailResp, OrderDrawReq -> OrderDrawResp; all
// BaseResponse<T>.
// The orders live in Store.orders(userId), one JsonObject each, in one shape that OrderApi writes (one order per
// merchant of a placed order), this class and PayApi read: orderId, payOrderId (the order as placed and paid
// together: CreateOrderResp.orderID; the app's ancestorOrderId), userOrderId, merchantId, status (prepay ->
// delivery -> receive -> finish; prepay -> close), orderTime, expireTime (an unpaid order's pay deadline),
// payTime, confirmTime, delayed, fare, amount (what the order costs: goods less discounts plus fare), paid,
// giftCardAmount (the part to pay by gift card), giftCardPaid, recipient (the address book entry, AddressItem),
// goods [{goodsID, goodsName, spec, picture, price, originalPrice, quantity, refundNo, outOfStock}], couponIDs,
// parcels [{packageId, logisticsCompany, logisticsNo, goods [goodsID], track [{time, content}]}], refunds
// [{refundNo, goods [goodsID], amount, time, status}], refundStatus (the last refund's, counted by the Me tab),
// lottery {won, prize, note, claimedBy} (an order drawn in a live lottery). All times are "yyyy-MM-dd HH:mm:ss".
// Nothing in the app ships an order, so seed "seedOrders" gives each of its test mobiles its own copy of orders
// in the states the shop moves them to; names and prices come from seed "goods", the merchant's phone and shop
// from seed "merchants".
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class OrderListApi {
    static final int CODE_NO_ORDER = 31001;
    static final int CODE_STATE = 31002;
    static final int CODE_REFUND = 31003;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Store store;
    private final Catalog catalog;
    private int nextRefund = 1;

    OrderListApi(Store store) {
        this.store = store;
        this.catalog = new Catalog(store);
    }

    void register(Router r) {
        r.post("/restfulapi/Order/orderList", Auth.USER, Shape.BASE, this::orderList);
        r.post("/restfulapi/Order/orderAmount", Auth.USER, Shape.BASE, this::orderAmount);
        r.post("/restfulapi/Order/orderDetail", Auth.USER, Shape.BASE, this::orderDetail);
        r.post("/restfulapi/Order/cancelOrder", Auth.USER, Shape.BASE, this::cancelOrder);
        r.post("/restfulapi/Order/confirmReceive", Auth.USER, Shape.BASE, this::confirmReceive);
        r.post("/restfulapi/Order/delayReceive", Auth.USER, Shape.BASE, this::delayReceive);
        r.post("/restfulapi/Order/delete", Auth.USER, Shape.BASE, this::delete);
        r.post("/restfulapi/Order/logisticsList", Auth.USER, Shape.BASE, this::logisticsList);
        r.post("/restfulapi/Order/logisticsTrack", Auth.USER, Shape.BASE, this::logisticsTrack);
        r.post("/restfulapi/Order/getCanRefundGoodsList", Auth.USER, Shape.BASE, this::canRefundGoods);
        r.post("/restfulapi/Order/getRefundGoodsAmount", Auth.USER, Shape.BASE, this::refundAmount);
        r.post("/restfulapi/Order/refundGoods", Auth.USER, Shape.BASE, this::refundGoods);
        r.post("/restfulapi/Order/getRefundDetail", Auth.USER, Shape.BASE, this::refundDetail);
        r.post("/restfulapi/Order/checkLiveLottery", Auth.USER, Shape.BASE, this::checkLiveLottery);
    }

    // ---- seed ----

    /** The seed orders of a user whose mobile is one of seed "seedOrders".mobiles (Store.orders' first list), else none. */
    static List<JsonObject> seeded(Store store, String userId) {
        List<JsonObject> out = new ArrayList<>();
        Accounts.User user = store.accounts.user(userId);
        JsonObject seed = Json.obj(store.seed, "seedOrders");
        boolean listed = false;
        for (JsonElement m : Json.arr(seed, "mobiles")) {
            listed |= user != null && m.getAsString().equals(user.mobile);
        }
        if (!listed) {
            return out;
        }
        Catalog catalog = new Catalog(store);
        LocalDateTime now = LocalDateTime.now();
        int n = 0;
        for (JsonElement e : Json.arr(seed, "orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String no = userId.replaceAll("\\D", "") + String.format("%02d", ++n);
            o.addProperty("orderId", "SO" + no);
            o.addProperty("payOrderId", "PO" + no);
            o.addProperty("userOrderId", "1" + no);
            JsonObject recipient = new JsonObject();
            recipient.addProperty("linkName", user.userName);
            recipient.addProperty("phone", user.mobile);
            recipient.addProperty("address", Json.str(seed, "address"));
            o.add("recipient", recipient);
            JsonArray goods = new JsonArray();
            BigDecimal cost = BigDecimal.ZERO;
            for (JsonElement g : Json.arr(o, "goods")) {
                JsonObject seedLine = g.getAsJsonObject();
                JsonObject line = goodsLine(catalog, Json.str(seedLine, "goodsID"), (int) Json.num(seedLine, "quantity", 1));
                if (seedLine.has("outOfStock")) {
                    line.add("outOfStock", seedLine.get("outOfStock"));
                }
                o.addProperty("merchantId", Json.str(catalog.itemOf(Json.str(line, "goodsID")), "merchantID"));
                cost = cost.add(money(line, "price").multiply(BigDecimal.valueOf(Json.num(line, "quantity", 0))));
                goods.add(line);
            }
            o.add("goods", goods);
            String status = Json.str(o, "status");
            BigDecimal amount = cost.add(money(o, "fare"));
            o.addProperty("amount", amount.toPlainString());
            o.addProperty("paid", "prepay".equals(status) || "close".equals(status) ? "0.00" : amount.toPlainString());
            o.addProperty("giftCardAmount", "0.00");
            o.addProperty("giftCardPaid", "0.00");
            o.add("couponIDs", new JsonArray());
            int p = 0;
            for (JsonElement parcel : Json.arr(o, "parcels")) {
                parcel.getAsJsonObject().addProperty("packageId", "PK" + no + (++p));
            }
            if ("prepay".equals(status)) {
                o.addProperty("expireTime", now.plusMinutes(OrderApi.PAY_MINUTES).format(TIME));
            } else if ("receive".equals(status)) {
                o.addProperty("confirmTime", now.plusDays(10).format(TIME)); // automatic receipt
            }
            o.add("refunds", new JsonArray());
            out.add(o);
        }
        return out;
    }

    /** A goods line of an order: the SKU's name, spec, picture and prices (seed "goods") and the quantity. */
    static JsonObject goodsLine(Catalog catalog, String goodsID, int quantity) {
        JsonObject item = catalog.itemOf(goodsID);
        JsonObject sku = Catalog.skuOf(item, goodsID);
        JsonObject line = new JsonObject();
        line.addProperty("goodsID", goodsID);
        line.addProperty("quantity", quantity);
        line.addProperty("goodsName", Json.str(item, "goodsName"));
        line.addProperty("spec", Json.str(sku, "specification"));
        line.addProperty("picture", Json.str(sku, "pic"));
        line.addProperty("price", Json.str(sku, "price"));
        line.addProperty("originalPrice", Json.str(sku, "originalPrice"));
        return line;
    }

    /** An unpaid order past its pay deadline is closed by the shop (cancelType 1); call under the store's lock. */
    static void expire(JsonObject o) {
        if ("prepay".equals(Json.str(o, "status")) && Json.str(o, "expireTime") != null
                && LocalDateTime.parse(Json.str(o, "expireTime"), TIME).isBefore(LocalDateTime.now())) {
            o.addProperty("status", "close");
            o.addProperty("cancelType", 1);
            o.addProperty("closedReason", "超时未支付，订单已取消");
        }
    }

    // ---- list and detail ----

    /** OrderListReq {page, pageSize, status: all | prepay | delivery | receive | refund} -> OrderListResp, newest first. */
    private JsonElement orderList(Call call) {
        String status = call.str("status");
        int page = (int) Math.max(1, Json.num(call.json(), "page", 1));
        int pageSize = (int) Math.max(1, Json.num(call.json(), "pageSize", 10));
        List<JsonObject> hits = new ArrayList<>();
        synchronized (store) {
            List<JsonObject> orders = store.orders(call.session().subjectId);
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject o = orders.get(i);
                expire(o);
                boolean match = status == null || "all".equals(status)
                        || ("refund".equals(status) ? Json.arr(o, "refunds").size() > 0 : status.equals(Json.str(o, "status")));
                if (match) {
                    hits.add(orderItem(o));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(hits.size(), page * pageSize); i++) {
            list.add(hits.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("page", page);
        out.addProperty("pageSize", pageSize);
        out.addProperty("totalPage", (hits.size() + pageSize - 1) / pageSize);
        return out;
    }

    /** OrderDetailReq {orderId} -> OrderDetailResp. */
    private JsonElement orderDetail(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            JsonObject item = orderItem(o);
            JsonObject d = new JsonObject();
            for (String k : new String[]{"orderId", "payOrderId", "userOrderId", "ancestorOrderId", "merchantId", "merchantName",
                    "status", "quantity", "totalPrice", "discountPrice", "realPrice", "buyMode", "operationInfo"}) {
                d.add(k, item.get(k));
            }
            JsonObject detail = new JsonObject();
            detail.add("goodsList", item.get("goodsList"));
            detail.add("merchantId", item.get("merchantId"));
            detail.add("merchantName", item.get("merchantName"));
            JsonArray detailList = new JsonArray();
            detailList.add(detail);
            d.add("detailList", detailList);
            JsonObject recipient = Json.obj(o, "recipient");
            d.addProperty("userName", Json.str(recipient, "linkName"));
            d.addProperty("mobile", Json.str(recipient, "phone"));
            StringBuilder address = new StringBuilder();
            for (String k : new String[]{"provinceName", "cityName", "areaName", "address"}) {
                address.append(Json.str(recipient, k) == null ? "" : Json.str(recipient, k));
            }
            d.addProperty("address", address.toString());
            d.addProperty("merchantNum", Json.str(merchant(o), "merchantName"));
            d.addProperty("merchantPhone", Json.str(merchant(o), "phone"));
            d.addProperty("shopId", Json.str(merchant(o), "shopId"));
            if (item.getAsJsonObject("operationInfo").get("canDrawLottery").getAsBoolean()) {
                d.addProperty("linkUrl", Json.str(Json.obj(store.seed, "seedOrders"), "lotteryUrl") + "?orderId=" + Json.str(o, "orderId"));
            }
            BigDecimal giftCard = giftCardDue(List.of(o));
            d.addProperty("prePaidCardStatus", giftCard.signum() > 0 ? 1 : 0);
            d.addProperty("prePaidCardAmount", giftCard.toPlainString());
            d.addProperty("fare", money(o, "fare").toPlainString());
            d.addProperty("orderTime", Json.str(o, "orderTime"));
            // an unpaid order's payTime is the deadline the detail counts down to
            d.addProperty("payTime", Json.str(o, "prepay".equals(Json.str(o, "status")) ? "expireTime" : "payTime"));
            d.addProperty("confirmTime", Json.str(o, "confirmTime"));
            d.addProperty("closedReason", Json.str(o, "closedReason"));
            if (Json.str(o, "cancelType") != null) {
                d.addProperty("cancelType", Json.num(o, "cancelType", 0));
            }
            d.addProperty("systemTimestamp", System.currentTimeMillis());
            String status = Json.str(o, "status");
            d.addProperty("statusTitle", switch (status) {
                case "prepay" -> "等待付款";
                case "delivery" -> "等待发货";
                case "receive" -> "商家已发货";
                case "finish" -> "交易完成";
                default -> "交易关闭";
            });
            d.addProperty("statusSubtitle", "close".equals(status) ? Json.str(o, "closedReason") : null);
            d.addProperty("deliveryStatus", Json.arr(o, "parcels").size() > 0 ? "2" : "0");
            JsonArray prices = new JsonArray();
            prices.add(priceInfo("商品总额", item.get("totalPrice").getAsString()));
            if (new BigDecimal(item.get("discountPrice").getAsString()).signum() > 0) {
                prices.add(priceInfo("优惠", "-" + item.get("discountPrice").getAsString()));
            }
            prices.add(priceInfo("运费", d.get("fare").getAsString()));
            prices.add(priceInfo("实付款", item.get("realPrice").getAsString()));
            d.add("priceInfoList", prices);
            return d;
        }
    }

    /** OrderMergePayReq {orderId, payOrderId} -> OrderAmountResp: the unpaid orders paid together with this one. */
    private JsonElement orderAmount(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            expire(o);
            need(o, "prepay");
            String payOrderId = Json.str(o, "payOrderId");
            JsonArray list = new JsonArray();
            List<JsonObject> group = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject other : store.orders(call.session().subjectId)) {
                expire(other);
                if ("prepay".equals(Json.str(other, "status")) && payOrderId.equals(Json.str(other, "payOrderId"))) {
                    group.add(other);
                    JsonObject item = orderItem(other);
                    JsonObject li = new JsonObject();
                    li.add("orderAmount", item.get("realPrice"));
                    li.add("orderId", item.get("orderId"));
                    li.add("status", item.get("status"));
                    li.add("userOrderId", item.get("userOrderId"));
                    JsonArray pictures = new JsonArray();
                    for (JsonElement g : Json.arr(other, "goods")) {
                        pictures.add(Json.str(g.getAsJsonObject(), "picture"));
                    }
                    li.add("pictures", pictures);
                    list.add(li);
                    total = total.add(money(other, "amount").subtract(money(other, "paid")));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("multipleOrder", list.size() > 1);
            out.add("orderList", list);
            out.addProperty("supportMixPay", true);
            out.addProperty("title", "订单金额");
            out.addProperty("totalAmount", total.setScale(2).toPlainString());
            BigDecimal giftCard = giftCardDue(group);
            out.addProperty("prePaidCardStatus", giftCard.signum() > 0 ? 1 : 0); // 1: the gift-card part is paid first
            out.addProperty("prePaidCardAmount", giftCard.toPlainString());
            return out;
        }
    }

    // ---- state changes ----

    /** An unpaid order is closed by the user. */
    private JsonElement cancelOrder(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            need(o, "prepay");
            o.addProperty("status", "close");
            o.addProperty("cancelType", 0);
            o.addProperty("closedReason", "用户取消订单");
            return new com.google.gson.JsonPrimitive(Json.str(o, "orderId"));
        }
    }

    /** A shipped order is received: it is finished and its goods can be refunded. */
    private JsonElement confirmReceive(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            need(o, "receive");
            o.addProperty("status", "finish");
            o.addProperty("confirmTime", LocalDateTime.now().format(TIME));
            return new com.google.gson.JsonPrimitive(Json.str(o, "orderId"));
        }
    }

    /** A shipped order's automatic receipt moves 3 days on, once. */
    private JsonElement delayReceive(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            need(o, "receive");
            if (o.has("delayed")) {
                throw new ApiException(CODE_STATE, "每笔订单只能延长一次");
            }
            o.addProperty("delayed", true);
            LocalDateTime confirm = LocalDateTime.parse(Json.str(o, "confirmTime"), TIME);
            o.addProperty("confirmTime", confirm.plusDays(3).format(TIME));
            return new com.google.gson.JsonPrimitive(Json.str(o, "orderId"));
        }
    }

    /** A closed or finished order leaves the list. */
    private JsonElement delete(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            String status = Json.str(o, "status");
            if (!"close".equals(status) && !"finish".equals(status)) {
                throw new ApiException(CODE_STATE, "订单当前状态不能删除");
            }
            store.orders(call.session().subjectId).remove(o);
            return new com.google.gson.JsonPrimitive(Json.str(o, "orderId"));
        }
    }

    // ---- logistics ----

    /** OrderLogisticsReq {orderId} -> the order's parcels. */
    private JsonElement logisticsList(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            JsonArray out = new JsonArray();
            for (JsonElement e : Json.arr(o, "parcels")) {
                JsonObject parcel = e.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.addProperty("logisticsCompany", Json.str(parcel, "logisticsCompany"));
                p.addProperty("logisticsNo", Json.str(parcel, "logisticsNo"));
                p.addProperty("packageId", Json.str(parcel, "packageId"));
                JsonArray pictures = new JsonArray();
                int quantity = 0;
                for (JsonElement id : Json.arr(parcel, "goods")) {
                    JsonObject line = line(o, id.getAsString());
                    pictures.add(Json.str(line, "picture"));
                    quantity += (int) Json.num(line, "quantity", 0);
                }
                p.add("pictures", pictures);
                p.addProperty("quantity", quantity);
                out.add(p);
            }
            return out;
        }
    }

    /** OrderLogisticsReq {orderId, packageId or logisticsNo} -> that parcel's track, newest first. */
    private JsonElement logisticsTrack(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            for (JsonElement e : Json.arr(o, "parcels")) {
                JsonObject parcel = e.getAsJsonObject();
                String packageId = call.str("packageId");
                if (packageId != null ? packageId.equals(Json.str(parcel, "packageId"))
                        : Json.str(parcel, "logisticsNo").equals(call.str("logisticsNo"))) {
                    JsonArray out = new JsonArray();
                    JsonArray track = Json.arr(parcel, "track");
                    for (int i = track.size() - 1; i >= 0; i--) {
                        out.add(track.get(i).deepCopy());
                    }
                    return out;
                }
            }
            throw new ApiException(CODE_NO_ORDER, "没有该包裹的物流信息");
        }
    }

    // ---- refunds ----

    /** OrderDetailReq {orderId} -> RefundSelectGoodsResp: the goods of the order's merchant that can still be refunded. */
    private JsonElement canRefundGoods(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            JsonArray goods = new JsonArray();
            for (JsonElement g : Json.arr(o, "goods")) {
                if ("refund".equals(refundStatus(o, g.getAsJsonObject()))) {
                    goods.add(refundEntity(o, g.getAsJsonObject()));
                }
            }
            JsonObject shop = new JsonObject();
            shop.add("goodsList", goods);
            shop.addProperty("merchantId", Json.str(o, "merchantId"));
            shop.addProperty("merchantName", Json.str(merchant(o), "merchantName"));
            shop.addProperty("merchantType", Json.str(merchant(o), "merchantType"));
            shop.addProperty("orderId", Json.str(o, "orderId"));
            shop.add("goodsList2", new JsonArray());
            JsonArray out = new JsonArray();
            out.add(shop);
            return out;
        }
    }

    /** RefundGoodsAmountReq {orderId, list [{merchantId, goodsList [{key}]}]} -> RefundGoodsAmountResp. */
    private JsonElement refundAmount(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            List<JsonObject> lines = refundLines(o, call.json());
            JsonArray goods = new JsonArray();
            for (JsonObject line : lines) {
                goods.add(refundEntity(o, line));
            }
            JsonObject out = new JsonObject();
            out.addProperty("canRefund", true);
            out.add("goodsList", goods);
            out.addProperty("refundAmount", amount(lines).toPlainString());
            out.addProperty("reConfirm", false);
            if (Json.num(call.json(), "orderFrom", 0) == 3) {
                out.addProperty("noStockRefundNote", "商家缺货，以下商品将原路退款");
            }
            return out;
        }
    }

    /** The same request plus refundAmount, which must be the amount the stand-in computes -> [refundNo]. */
    private JsonElement refundGoods(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            List<JsonObject> lines = refundLines(o, call.json());
            String amount = amount(lines).toPlainString();
            if (!amount.equals(call.str("refundAmount"))) {
                throw new ApiException(CODE_REFUND, "退款金额已变化，请重新提交");
            }
            String refundNo = "RF" + Json.str(o, "userOrderId") + (nextRefund++);
            JsonObject refund = new JsonObject();
            refund.addProperty("refundNo", refundNo);
            refund.addProperty("amount", amount);
            refund.addProperty("time", LocalDateTime.now().format(TIME));
            refund.addProperty("status", "refunding");
            JsonArray ids = new JsonArray();
            for (JsonObject line : lines) {
                ids.add(Json.str(line, "goodsID"));
                line.addProperty("refundNo", refundNo);
            }
            refund.add("goods", ids);
            Json.arr(o, "refunds").add(refund);
            o.addProperty("refundStatus", "refunding");
            JsonArray out = new JsonArray();
            out.add(refundNo);
            return out;
        }
    }

    /** RefundDetailReq {orderId, refundNo} -> RefundDetailResp with the refund's progress. */
    private JsonElement refundDetail(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            JsonObject refund = null;
            for (JsonElement e : Json.arr(o, "refunds")) {
                if (Json.str(e.getAsJsonObject(), "refundNo").equals(call.str("refundNo"))) {
                    refund = e.getAsJsonObject();
                }
            }
            if (refund == null) {
                throw new ApiException(CODE_REFUND, "没有该退款");
            }
            JsonArray goods = new JsonArray();
            for (JsonElement id : Json.arr(refund, "goods")) {
                goods.add(refundEntity(o, line(o, id.getAsString())));
            }
            String status = Json.str(refund, "status");
            JsonArray progress = new JsonArray();
            progress.add(progress("done", "退款申请已提交", Json.str(refund, "time")));
            progress.add(progress("refunding".equals(status) ? "current" : "done", "商家审核中", null));
            progress.add(progress("refunded".equals(status) ? "current" : "future", "退款成功", null));
            JsonObject out = new JsonObject();
            out.addProperty("amount", Json.str(refund, "amount"));
            out.addProperty("refundAmount", Json.str(refund, "amount"));
            out.add("goodsList", goods);
            out.addProperty("merchantId", Json.str(o, "merchantId"));
            out.addProperty("merchantName", Json.str(merchant(o), "merchantName"));
            out.addProperty("orderId", Json.str(o, "orderId"));
            out.add("progressList", progress);
            out.addProperty("refundNo", Json.str(refund, "refundNo"));
            out.addProperty("refundStatus", status);
            out.addProperty("reConfirm", false);
            return out;
        }
    }

    // ---- live lottery ----

    /**
     * OrderDrawReq {draw, orderId, memberCode, userName} -> OrderDrawResp: an order drawn in a live lottery (its
     * "lottery") shows its prize; a won prize not yet claimed (status "2") is claimed with draw and the name of who
     * redeems it (status "1" after), an order that did not win answers status "3".
     */
    private JsonElement checkLiveLottery(Call call) {
        synchronized (store) {
            JsonObject o = order(call);
            JsonObject lottery = Json.obj(o, "lottery");
            if (lottery == null) {
                throw new ApiException(CODE_STATE, "该订单未参与抽奖");
            }
            boolean won = lottery.has("won") && lottery.get("won").getAsBoolean();
            JsonElement draw = call.json().get("draw");
            if (won && draw != null && draw.isJsonPrimitive() && draw.getAsBoolean() && Json.str(lottery, "claimedBy") == null) {
                String name = call.str("userName");
                if (name == null || name.isBlank()) {
                    throw new ApiException(CODE_STATE, "请输入兑换人信息");
                }
                lottery.addProperty("claimedBy", name);
                lottery.addProperty("memberCode", call.str("memberCode"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("orderId", Json.str(o, "orderId"));
            out.addProperty("title", won ? "恭喜中签" : "很遗憾，未中签");
            out.addProperty("content", won ? Json.str(lottery, "prize") : "感谢参与本场直播抽奖");
            out.addProperty("status", !won ? "3" : Json.str(lottery, "claimedBy") == null ? "2" : "1");
            out.addProperty("subTitle", Json.str(lottery, "claimedBy") == null ? null : "兑换人：" + Json.str(lottery, "claimedBy"));
            out.addProperty("subContent", "订单号 " + Json.str(o, "userOrderId"));
            out.addProperty("note", Json.str(lottery, "note")); // how the prize is redeemed (the dialog's 奖品 text)
            return out;
        }
    }

    // ---- shapes ----

    /** What is still to pay by gift card on these orders (the unpaid ones' giftCardAmount less giftCardPaid). */
    static BigDecimal giftCardDue(List<JsonObject> orders) {
        BigDecimal due = new BigDecimal("0.00");
        for (JsonObject o : orders) {
            if ("prepay".equals(Json.str(o, "status"))) {
                due = due.add(money(o, "giftCardAmount").subtract(money(o, "giftCardPaid")));
            }
        }
        return due;
    }

    /** An order as OrderItem (also the common part of OrderDetailResp). */
    private JsonObject orderItem(JsonObject o) {
        String status = Json.str(o, "status");
        boolean refundable = "receive".equals(status) || "finish".equals(status);
        JsonArray goods = new JsonArray();
        int quantity = 0;
        for (JsonElement g : Json.arr(o, "goods")) {
            JsonObject line = g.getAsJsonObject();
            goods.add(goodsEntity(o, line));
            quantity += (int) Json.num(line, "quantity", 0);
        }
        BigDecimal total = amount(lines(o));
        List<String> outOfStock = new ArrayList<>();
        for (JsonObject line : lines(o)) {
            if (isOutOfStock(line)) {
                outOfStock.add(Json.str(line, "goodsName"));
            }
        }
        JsonObject lottery = Json.obj(o, "lottery");
        JsonObject op = new JsonObject();
        op.addProperty("canCancel", "prepay".equals(status));
        op.addProperty("canPay", "prepay".equals(status));
        op.addProperty("canCheckLogistics", Json.arr(o, "parcels").size() > 0);
        op.addProperty("canConfirmReceipt", "receive".equals(status));
        op.addProperty("canDelayReceipt", "receive".equals(status) && !o.has("delayed"));
        op.addProperty("guideRefund", !outOfStock.isEmpty());
        op.addProperty("canRefund", refundable);
        op.addProperty("showRefund", refundable);
        op.addProperty("canDrawLottery", lottery != null && !"close".equals(status));
        JsonObject item = new JsonObject();
        item.addProperty("orderId", Json.str(o, "orderId"));
        item.addProperty("payOrderId", Json.str(o, "payOrderId"));
        item.addProperty("ancestorOrderId", Json.str(o, "payOrderId"));
        item.addProperty("userOrderId", Json.str(o, "userOrderId"));
        item.addProperty("merchantId", Json.str(o, "merchantId"));
        item.addProperty("merchantName", Json.str(merchant(o), "merchantName"));
        item.addProperty("status", status);
        item.addProperty("buyMode", "1");
        item.addProperty("quantity", quantity);
        item.addProperty("totalPrice", total.toPlainString());
        item.addProperty("discountPrice", total.add(money(o, "fare")).subtract(money(o, "amount")).toPlainString());
        item.addProperty("realPrice", money(o, "amount").toPlainString());
        if (!outOfStock.isEmpty()) {
            item.addProperty("outOfStockInfo", String.join("、", outOfStock) + " 缺货，可申请退款");
        }
        item.add("goodsList", goods);
        item.add("operationInfo", op);
        return item;
    }

    /** A goods line as OrderGoodsEntity (unit prices; refundStatus refund / nonRefund / the refund's). */
    private JsonObject goodsEntity(JsonObject o, JsonObject line) {
        JsonObject g = new JsonObject();
        g.addProperty("goodsId", Json.str(line, "goodsID"));
        g.addProperty("key", Json.str(line, "goodsID"));
        g.addProperty("goodsName", Json.str(line, "goodsName"));
        g.addProperty("tag", Json.str(line, "spec"));
        g.addProperty("picture", Json.str(line, "picture"));
        g.addProperty("quantity", Json.num(line, "quantity", 0));
        g.addProperty("realPrice", Json.str(line, "price"));
        g.addProperty("originalPrice", Json.str(line, "originalPrice"));
        g.addProperty("merchantId", Json.str(o, "merchantId"));
        g.addProperty("orderId", Json.str(o, "orderId"));
        g.addProperty("giveaway", false);
        g.addProperty("refundNo", Json.str(line, "refundNo"));
        g.addProperty("refundStatus", refundStatus(o, line));
        return g;
    }

    /** A goods line as RefundSelectGoodsEntity (an out-of-stock line's whole quantity is the shortage). */
    private JsonObject refundEntity(JsonObject o, JsonObject line) {
        JsonObject g = goodsEntity(o, line);
        g.addProperty("selectRefund", false);
        if (isOutOfStock(line)) {
            g.addProperty("shortageQuantity", String.valueOf(Json.num(line, "quantity", 0)));
        }
        return g;
    }

    private String refundStatus(JsonObject o, JsonObject line) {
        String refundNo = Json.str(line, "refundNo");
        if (refundNo != null) {
            for (JsonElement e : Json.arr(o, "refunds")) {
                if (refundNo.equals(Json.str(e.getAsJsonObject(), "refundNo"))) {
                    return Json.str(e.getAsJsonObject(), "status");
                }
            }
        }
        String status = Json.str(o, "status");
        return "receive".equals(status) || "finish".equals(status) || isOutOfStock(line) ? "refund" : "nonRefund";
    }

    /** A paid, unshipped goods line the merchant has no stock for and which is not refunded yet. */
    private static boolean isOutOfStock(JsonObject line) {
        return line.has("outOfStock") && line.get("outOfStock").getAsBoolean() && Json.str(line, "refundNo") == null;
    }

    /**
     * The lines a refund request names by key (the goodsID), each still refundable; none named is refused. The
     * out-of-stock refund's screen (orderFrom 3) names none when it asks for the amount: its lines are then the
     * order's goods out of stock.
     */
    private List<JsonObject> refundLines(JsonObject o, JsonObject req) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (Json.num(req, "orderFrom", 0) == 3 && Json.arr(req, "list").isEmpty()) {
            lines(o).stream().filter(OrderListApi::isOutOfStock).forEach(out::add);
        }
        for (JsonElement e : Json.arr(req, "list")) {
            JsonObject shop = e.getAsJsonObject();
            List<String> keys = new ArrayList<>();
            for (JsonElement k : Json.arr(shop, "goodsList")) {
                keys.add(Json.str(k.getAsJsonObject(), "key"));
            }
            for (JsonElement k : Json.arr(shop, "goodsIdList")) {
                keys.add(k.getAsString());
            }
            for (String key : keys) {
                JsonObject line = line(o, key);
                if (!"refund".equals(refundStatus(o, line))) {
                    throw new ApiException(CODE_REFUND, Json.str(line, "goodsName") + "不能退款");
                }
                if (seen.add(key)) {
                    out.add(line);
                }
            }
        }
        if (out.isEmpty()) {
            throw new ApiException(CODE_REFUND, "请选择要退款的商品");
        }
        return out;
    }

    private static JsonObject priceInfo(String title, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("title", title);
        p.addProperty("value", value);
        return p;
    }

    private static JsonObject progress(String status, String text, String subText) {
        JsonObject p = new JsonObject();
        p.addProperty("progressStatus", status);
        p.addProperty("progressText", text);
        p.add("progressSubText", subText == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(subText));
        return p;
    }

    // ---- lookups ----

    /** The caller's order named by the request's orderId. */
    private JsonObject order(Call call) {
        String orderId = call.str("orderId");
        for (JsonObject o : store.orders(call.session().subjectId)) {
            if (Json.str(o, "orderId").equals(orderId)) {
                return o;
            }
        }
        throw new ApiException(CODE_NO_ORDER, "订单不存在");
    }

    private static void need(JsonObject o, String status) {
        if (!status.equals(Json.str(o, "status"))) {
            throw new ApiException(CODE_STATE, "订单状态已变化，请刷新");
        }
    }

    private static JsonObject line(JsonObject o, String goodsID) {
        for (JsonElement g : Json.arr(o, "goods")) {
            if (Json.str(g.getAsJsonObject(), "goodsID").equals(goodsID)) {
                return g.getAsJsonObject();
            }
        }
        throw new ApiException(CODE_REFUND, "订单中没有该商品");
    }

    private static List<JsonObject> lines(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : Json.arr(o, "goods")) {
            out.add(g.getAsJsonObject());
        }
        return out;
    }

    /** The sum of price x quantity of the lines. */
    private static BigDecimal amount(List<JsonObject> lines) {
        BigDecimal sum = new BigDecimal("0.00");
        for (JsonObject line : lines) {
            sum = sum.add(money(line, "price").multiply(BigDecimal.valueOf(Json.num(line, "quantity", 0))));
        }
        return sum;
    }

    private static BigDecimal money(JsonObject o, String name) {
        String v = Json.str(o, name);
        return new BigDecimal(v == null ? "0.00" : v).setScale(2);
    }

    private JsonObject merchant(JsonObject o) {
        return catalog.find("merchants", "merchantID", Json.str(o, "merchantId"));
    }
}
