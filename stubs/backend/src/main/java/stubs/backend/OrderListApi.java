// Stand-in for the shop's HTTP API (stubs/backend): a user's orders after they are placed (J32 order list, J33
// order detail, J34 logistics, J35 refund application, J36 refund detail). Shapes follow
// deal/common/api/DealApiService.kt and the beans it names (deal/module/order/bean, deal/module/refund/bean):
// OrderListReq -> OrderListResp {list: [OrderItem]}, OrderDetailReq -> OrderDetailResp / String,
// OrderMergePayReq -> OrderAmountResp, OrderLogisticsReq -> [OrderLogisticsListItem] / [OrderLogisticsTrackItem],
// OrderDetailReq -> RefundSelectGoodsResp [RefundSelectGoodsRespItem], RefundGoodsAmountReq ->
// RefundGoodsAmountResp / [refundNo], RefundDetailReq -> RefundDetailResp; all BaseResponse<T>.
// The orders live in Store.orders(userId), one JsonObject each: orderId, payOrderId, userOrderId, merchantId,
// status (prepay -> delivery -> receive -> finish; prepay -> close), orderTime, payTime, confirmTime, delayed,
// fare, address {userName, mobile, address}, goods [{goodsID, goodsName, spec, picture, price, originalPrice,
// quantity, refundNo}], parcels [{packageId, logisticsCompany, logisticsNo, goods [goodsID], track [{time,
// content}]}], refunds [{refundNo, goods [goodsID], amount, time, status}], refundStatus (the last refund's,
// counted by the Me tab). Nothing in the app ships an order, so seed "seedOrders" gives each of its test
// mobiles its own copy of orders in the states the shop moves them to; names and prices come from seed "goods".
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
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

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
            JsonObject address = new JsonObject();
            address.addProperty("userName", user.userName);
            address.addProperty("mobile", user.mobile);
            address.addProperty("address", Json.str(seed, "address"));
            o.add("address", address);
            for (JsonElement g : Json.arr(o, "goods")) {
                JsonObject line = g.getAsJsonObject();
                JsonObject item = catalog.itemOf(Json.str(line, "goodsID"));
                JsonObject sku = Catalog.skuOf(item, Json.str(line, "goodsID"));
                o.addProperty("merchantId", Json.str(item, "merchantID"));
                line.addProperty("goodsName", Json.str(item, "goodsName"));
                line.addProperty("spec", Json.str(sku, "specification"));
                line.addProperty("picture", Json.str(sku, "pic"));
                line.addProperty("price", Json.str(sku, "price"));
                line.addProperty("originalPrice", Json.str(sku, "originalPrice"));
            }
            int p = 0;
            for (JsonElement parcel : Json.arr(o, "parcels")) {
                parcel.getAsJsonObject().addProperty("packageId", "PK" + no + (++p));
            }
            if ("prepay".equals(Json.str(o, "status"))) {
                o.addProperty("payTime", now.plusMinutes(30).format(TIME)); // the pay deadline the detail counts down to
            } else if ("receive".equals(Json.str(o, "status"))) {
                o.addProperty("confirmTime", now.plusDays(10).format(TIME)); // automatic receipt
            }
            o.add("refunds", new JsonArray());
            out.add(o);
        }
        return out;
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
            JsonObject address = Json.obj(o, "address");
            d.addProperty("userName", Json.str(address, "userName"));
            d.addProperty("mobile", Json.str(address, "mobile"));
            d.addProperty("address", Json.str(address, "address"));
            d.addProperty("merchantNum", Json.str(merchant(o), "merchantName"));
            d.addProperty("fare", money(o, "fare").toPlainString());
            d.addProperty("orderTime", Json.str(o, "orderTime"));
            d.addProperty("payTime", Json.str(o, "payTime"));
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
            need(o, "prepay");
            String payOrderId = Json.str(o, "payOrderId");
            JsonArray list = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject other : store.orders(call.session().subjectId)) {
                if ("prepay".equals(Json.str(other, "status")) && payOrderId.equals(Json.str(other, "payOrderId"))) {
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
                    total = total.add(new BigDecimal(item.get("realPrice").getAsString()));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("multipleOrder", list.size() > 1);
            out.add("orderList", list);
            out.addProperty("supportMixPay", true);
            out.addProperty("title", "订单金额");
            out.addProperty("totalAmount", total.setScale(2).toPlainString());
            out.addProperty("prePaidCardStatus", 0);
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

    // ---- shapes ----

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
        JsonObject op = new JsonObject();
        op.addProperty("canCancel", "prepay".equals(status));
        op.addProperty("canPay", "prepay".equals(status));
        op.addProperty("canCheckLogistics", Json.arr(o, "parcels").size() > 0);
        op.addProperty("canConfirmReceipt", "receive".equals(status));
        op.addProperty("canDelayReceipt", "receive".equals(status) && !o.has("delayed"));
        op.addProperty("guideRefund", false);
        op.addProperty("canRefund", refundable);
        op.addProperty("showRefund", refundable);
        op.addProperty("canDrawLottery", false);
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
        item.addProperty("discountPrice", "0.00");
        item.addProperty("realPrice", total.add(money(o, "fare")).toPlainString());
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

    /** A goods line as RefundSelectGoodsEntity. */
    private JsonObject refundEntity(JsonObject o, JsonObject line) {
        JsonObject g = goodsEntity(o, line);
        g.addProperty("selectRefund", false);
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
        return "receive".equals(status) || "finish".equals(status) ? "refund" : "nonRefund";
    }

    /** The lines a refund request names by key (the goodsID), each still refundable; none named is refused. */
    private List<JsonObject> refundLines(JsonObject o, JsonObject req) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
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
