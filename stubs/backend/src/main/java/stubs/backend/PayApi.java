// Stand-in for the shop's HTTP API (stubs/backend): the cashier, the gift-card payment check and the
// gift-card account the order confirmation reads. Shapes follow deal/common/api/DealApiService.kt:
// GetPayInfoReq -> GetPayInfoResp {amount, expireTime, expireDate, nowDate, paymentList, paymentSubsidy}, GetPayReq
// -> GetPayResp {paymentCode, aliPay | unionPay | bestPay}, CheckOrderReq -> CheckOrderResp {isSuccessPay},
// PaySuccessReq -> PaySuccessResp {data}, PaySuccessForUserRiskReq -> CommonBody, GiftCardPrePayReq ->
// GiftCardPrePayResp {success}, GiftCardPayReq -> GiftCardPayResp {isAllPaid}; BaseResponse<PrepaidCardResp> and
// BaseResponse<GiftCardResp> for the card account and balance.
// The orders are OrderListApi's (Store.orders): the app pays an order as placed (CreateOrderResp.orderID, the
// orders' payOrderId: all of its unpaid merchant orders, as the merge-pay dialog asks) or one merchant order (its
// orderId, as the order list and detail ask); its orderID names either.
// No payment channel is reached from here: getPay hands out the channel's request, and since no channel ever
// reports a payment, an order is paid only by gift card (the balance of the user's cards, seed "giftCards", kept
// and spent by GiftCardApi, after the SMS code sent by getGiftCardPrePay).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class PayApi {
    static final int CODE_NO_ORDER = 60001;
    static final int CODE_NOT_PAYABLE = 60002;
    static final int CODE_NO_CARD = 60003;
    static final int CODE_BALANCE = 60004;
    static final String SMS_TYPE = "giftCardPay";
    private static final DateTimeFormatter TIME = OrderListApi.TIME;

    /** paymentID, paymentKey (the app's switch in OrderPayActivity), name; "2" opens the WeChat mini program. */
    private static final String[][] PAYMENTS = {
        {"1", "alipay", "支付宝"}, {"3", "union_pay", "云闪付"}, {"5", "bestpay", "翼支付"}, {"2", "wechat", "微信支付"}};

    private final Store store;
    private final GiftCardApi cards;
    private long nextPayment = 1;

    PayApi(Store store, GiftCardApi cards) {
        this.store = store;
        this.cards = cards;
    }

    void register(Router r) {
        r.post("/restfulapi/Account/getPrepaidCardAccount", Auth.USER, Shape.BASE, this::prepaidCardAccount);
        r.post("/restfulapi/Card/userBalance", Auth.USER, Shape.BASE, this::userBalance);
        r.post("/restapi/order/getPayInfo", Auth.USER, Shape.HEAD, this::getPayInfo);
        r.post("/restapi/order/getPay", Auth.USER, Shape.HEAD, this::getPay);
        r.post("/restapi/order/checkOrder", Auth.USER, Shape.HEAD, this::checkOrder);
        r.post("/restapi/order/paySuccess", Auth.USER, Shape.HEAD, this::paySuccess);
        r.post("/restapi/order/paySuccessForUserRisk", Auth.USER, Shape.HEAD, call -> {
            orders(call, call.str("orderId"));
            return null;
        });
        r.post("/restapi/order/getGiftCardPrePay", Auth.USER, Shape.HEAD, this::giftCardPrePay);
        r.post("/restapi/order/getGiftCardPay", Auth.USER, Shape.HEAD, this::giftCardPay);
    }

    /** The gift-card balance of a user (0 without a card). */
    BigDecimal balance(String userId) {
        return cards.balance(mobile(userId));
    }

    private String mobile(String userId) {
        Accounts.User u = store.accounts.user(userId);
        return u == null ? null : u.mobile;
    }

    /** PrepaidCardResp {accountId, mobileNo}: the card account of the user's mobile; mobileNo "" without one. */
    private JsonElement prepaidCardAccount(Call call) {
        String mobile = mobile(call.session().subjectId);
        JsonObject out = new JsonObject();
        String accountId = cards.accountId(mobile);
        if (accountId != null) {
            out.addProperty("accountId", accountId);
            out.addProperty("mobileNo", mobile);
            return out;
        }
        out.addProperty("mobileNo", "");
        return out;
    }

    /** GiftCardListReq {prepaidMobileNo} -> GiftCardResp {remainAmount, list}: only the user's own card account. */
    private JsonElement userBalance(Call call) {
        String mobile = call.str("prepaidMobileNo");
        if (mobile == null || !mobile.equals(mobile(call.session().subjectId)) || cards.accountId(mobile) == null) {
            throw new ApiException(CODE_NO_CARD, "礼品卡账户不存在");
        }
        JsonObject out = new JsonObject();
        out.addProperty("remainAmount", OrderApi.text(cards.balance(mobile)));
        out.add("list", new JsonArray());
        return out;
    }

    /**
     * The user's orders that orderID names (one orderId, else every order of that payOrderId), their expiry applied
     * (an unpaid order past it is closed); none answers CODE_NO_ORDER.
     */
    private List<JsonObject> orders(Call call, String orderID) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject o : store.orders(call.session().subjectId)) {
                if (Json.str(o, "orderId").equals(orderID)) {
                    out.clear();
                    out.add(o);
                    break;
                }
                if (Json.str(o, "payOrderId").equals(orderID)) {
                    out.add(o);
                }
            }
            out.forEach(OrderListApi::expire);
        }
        if (out.isEmpty()) {
            throw new ApiException(CODE_NO_ORDER, "订单不存在");
        }
        return out;
    }

    /** Those of the orders still waiting for payment. */
    private static List<JsonObject> unpaid(List<JsonObject> orders) {
        return orders.stream().filter(o -> "prepay".equals(Json.str(o, "status"))).toList();
    }

    /** What is left to pay on the unpaid ones of these orders. */
    private static BigDecimal left(List<JsonObject> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : unpaid(orders)) {
            sum = sum.add(new BigDecimal(Json.str(o, "amount")).subtract(new BigDecimal(Json.str(o, "paid"))));
        }
        return sum;
    }

    /** Paid: none of the orders waits for payment or was closed unpaid. */
    private static boolean paid(List<JsonObject> orders) {
        return orders.stream().noneMatch(o -> "prepay".equals(Json.str(o, "status")) || "close".equals(Json.str(o, "status")));
    }

    /**
     * GetPayInfoReq {orderID, lastPaymentId}: what is left to pay, the seconds until the order expires (0 once it
     * has: the app then says it was cancelled), the payment methods (the last used one selected, else the first)
     * and the bank offer label of UnionPay.
     */
    private JsonElement getPayInfo(Call call) {
        List<JsonObject> orders = orders(call, call.str("orderID"));
        LocalDateTime now = LocalDateTime.now().withNano(0);
        boolean open = !unpaid(orders).isEmpty();
        LocalDateTime expire = orders.stream().map(o -> Json.str(o, "expireTime")).filter(t -> t != null)
                .map(t -> LocalDateTime.parse(t, TIME)).min(LocalDateTime::compareTo).orElse(now);
        String last = call.str("lastPaymentId");
        boolean known = false;
        for (String[] p : PAYMENTS) {
            known |= p[0].equals(last);
        }
        JsonArray list = new JsonArray();
        for (String[] p : PAYMENTS) {
            JsonObject o = new JsonObject();
            o.addProperty("paymentID", p[0]);
            o.addProperty("paymentKey", p[1]);
            o.addProperty("paymentName", p[2]);
            o.addProperty("paymentIconUrl", baseUrl(call) + "img/pay/" + p[1] + ".png");
            o.addProperty("selected", known ? p[0].equals(last) : list.isEmpty());
            list.add(o);
        }
        JsonObject promo = new JsonObject();
        promo.addProperty("subsidyText", "云闪付支付满100减5");
        JsonArray promos = new JsonArray();
        promos.add(promo);
        JsonObject bank = new JsonObject();
        bank.addProperty("bankName", "银联");
        bank.add("promotionList", promos);
        JsonArray banks = new JsonArray();
        banks.add(bank);
        JsonObject subsidy = new JsonObject();
        subsidy.addProperty("paymentID", "3");
        subsidy.addProperty("label", "银联优惠");
        subsidy.add("bankSubsidy", banks);
        JsonArray subsidies = new JsonArray();
        subsidies.add(subsidy);

        JsonObject out = new JsonObject();
        out.addProperty("amount", OrderApi.text(left(orders)));
        out.addProperty("expireTime", open ? Math.max(0, Duration.between(now, expire).getSeconds()) : 0);
        out.addProperty("expireDate", expire.format(TIME));
        out.addProperty("nowDate", now.format(TIME));
        out.add("paymentList", list);
        out.add("paymentSubsidy", subsidies);
        return out;
    }

    /**
     * GetPayReq {orderID, paymentID, paymentKey}: the request the chosen channel's SDK or page takes, for what is left
     * to pay, under a new paymentCode. Refused for an order that is not waiting for payment.
     */
    private JsonElement getPay(Call call) {
        List<JsonObject> orders = orders(call, call.str("orderID"));
        if (unpaid(orders).isEmpty()) {
            throw new ApiException(CODE_NOT_PAYABLE, "订单已取消或已支付");
        }
        String key = call.str("paymentKey");
        String amount = OrderApi.text(left(orders));
        String code;
        synchronized (this) {
            code = "PAY" + nextPayment++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("paymentCode", code);
        if ("alipay".equals(key)) {
            JsonObject app = new JsonObject();
            app.addProperty("appScheme", "tripurxAndroid://pay");
            app.addProperty("msgType", "trade.appPreOrder");
            app.addProperty("prepayid", code);
            JsonObject request = new JsonObject();
            request.add("appPayRequest", app);
            request.addProperty("merOrderId", code);
            request.addProperty("totalAmount", amount);
            request.addProperty("merName", "LeHu");
            request.addProperty("msgId", code);
            JsonObject ali = new JsonObject();
            ali.addProperty("id", code);
            ali.addProperty("request", request.toString());
            out.add("aliPay", ali);
        } else if ("union_pay".equals(key)) {
            JsonObject data = new JsonObject();
            data.addProperty("orderId", code);
            data.addProperty("txnAmt", new BigDecimal(amount).movePointRight(2).toBigInteger().toString());
            data.addProperty("currencyCode", "156");
            data.addProperty("txnTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            data.addProperty("frontUrl", baseUrl(call) + "pay/unionpay/front");
            data.addProperty("backUrl", baseUrl(call) + "pay/unionpay/back");
            JsonObject union = new JsonObject();
            union.add("data", data);
            union.addProperty("url", baseUrl(call) + "pay/unionpay/form");
            out.add("unionPay", union);
        } else if ("bestpay".equals(key)) {
            JsonObject para = new JsonObject();
            for (String k : new String[] {"merchantNo", "institutionCode", "institutionType", "signType", "sign", "platform", "tradeType", "tradeDesc"}) {
                para.addProperty(k, k.equals("platform") ? "android" : "LH");
            }
            para.addProperty("tradeNo", code);
            para.addProperty("outTradeNo", call.str("orderID"));
            para.addProperty("tradeAmt", amount);
            JsonObject best = new JsonObject();
            best.addProperty("tradeNo", code);
            best.addProperty("tradeAmt", amount);
            best.addProperty("tradeStatus", "WAITFORPAY");
            best.addProperty("requestPayPara", para.toString());
            out.add("bestPay", best);
        } else {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "不支持的支付方式");
        }
        return out;
    }

    private static String baseUrl(Call call) {
        return "http://" + call.header("Host") + "/";
    }

    /** CheckOrderReq {orderID} -> {isSuccessPay}: paid once nothing is left to pay. */
    private JsonElement checkOrder(Call call) {
        List<JsonObject> orders = orders(call, call.str("orderID"));
        JsonObject out = new JsonObject();
        out.addProperty("isSuccessPay", paid(orders));
        return out;
    }

    /** PaySuccessReq {orderId, paymentCode}: the app's word that a channel paid; the answer is the order's own state. */
    private JsonElement paySuccess(Call call) {
        List<JsonObject> orders = orders(call, call.str("orderId"));
        JsonObject out = new JsonObject();
        out.addProperty("data", paid(orders) ? "paid" : "unpaid");
        return out;
    }

    /**
     * GiftCardPrePayReq {credential (the card account's mobile), giftCardAmount, orderID}: the amount must be the
     * order's gift-card part, within the balance; an SMS code goes to the account's mobile.
     */
    private JsonElement giftCardPrePay(Call call) {
        checkGiftCardPay(call);
        store.accounts.sendCode(call.str("credential"), SMS_TYPE);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }

    /**
     * GiftCardPayReq {credential, giftCardAmount, orderID, verificationCode}: with the code sent for it, the amount
     * leaves the balance and is paid on the order; isAllPaid when nothing is left (the order then waits for delivery).
     */
    private JsonElement giftCardPay(Call call) {
        List<JsonObject> orders = checkGiftCardPay(call);
        String mobile = call.str("credential");
        store.accounts.useCode(mobile, call.str("verificationCode"), SMS_TYPE);
        BigDecimal amount = new BigDecimal(call.str("giftCardAmount"));
        cards.spend(mobile, amount, "订单支付 " + call.str("orderID"));
        boolean allPaid;
        synchronized (store) {
            for (JsonObject order : unpaid(orders)) {
                BigDecimal part = new BigDecimal(Json.str(order, "giftCardAmount"));
                order.addProperty("paid", OrderApi.text(new BigDecimal(Json.str(order, "paid")).add(part)));
                order.addProperty("giftCardPaid", OrderApi.text(part));
                if (new BigDecimal(Json.str(order, "amount")).compareTo(new BigDecimal(Json.str(order, "paid"))) <= 0) {
                    order.addProperty("status", "delivery");
                    order.addProperty("payTime", LocalDateTime.now().format(TIME));
                }
            }
            allPaid = paid(orders);
        }
        JsonObject out = new JsonObject();
        out.addProperty("isAllPaid", allPaid);
        return out;
    }

    private List<JsonObject> checkGiftCardPay(Call call) {
        List<JsonObject> orders = orders(call, call.str("orderID"));
        String mobile = call.str("credential");
        if (mobile == null || !mobile.equals(mobile(call.session().subjectId)) || cards.accountId(mobile) == null) {
            throw new ApiException(CODE_NO_CARD, "礼品卡账户不存在");
        }
        BigDecimal due;
        synchronized (store) {
            due = OrderListApi.giftCardDue(orders);
        }
        if (unpaid(orders).isEmpty() || due.signum() <= 0) {
            throw new ApiException(CODE_NOT_PAYABLE, "订单已关闭或已支付");
        }
        String amount = call.str("giftCardAmount");
        if (amount == null || new BigDecimal(amount).compareTo(due) != 0) {
            throw new ApiException(CODE_BALANCE, "礼品卡支付金额有误");
        }
        if (balance(call.session().subjectId).compareTo(new BigDecimal(amount)) < 0) {
            throw new ApiException(CODE_BALANCE, "礼品卡余额不足");
        }
        return orders;
    }
}
