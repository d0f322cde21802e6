// Stand-in for the shop's HTTP API (stubs/backend): gift cards and giving them. Shapes follow
// deal/common/api/DealApiService.kt and user/common/api/UserApiService.kt: MobileBindReq {mobileNo,
// verificationCode} -> BaseResponse<String> (prepaidCardMemberBind, the prepaid-card mobile check),
// GiftCardListReq {prepaidMobileNo} -> [GiftCartEntity] (cardList), BindGiftCardReq {cardCode, cardPwd,
// prepaidMobileNo} -> String, GiftCardUsageRecordReq {cardCode, prepaidMobileNo} -> [{amount, usedChannel,
// usedTime}] (cardLog), GiveGiftCardReq {cardCodes, greeting, image, memo, prepaidMobileNo} -> GiveGiftCardResp
// {cards, giftId, totalRemainAmount}, GiveGiftCardRecordListReq {page, pageSize, prepaidMobileNo} ->
// {list, page, pageSize, totalCounts, totalPage}, GiveGiftCardDetailReq {giftId} -> GiveGiftCardRecordItem,
// cancelGift -> String, greetingList -> [{bless, image}] (seed "giftGreetings"), ModifyGiftMemoReq {giftId, memo}.
// The cards are the entries of seed "giftCards" (cardCode, cardPwd, balance, faceValue, expireDate; "mobile" and
// "accountId" once bound): the one copy of the money, which PayApi reads and spends through balance/spend. A card
// account is a mobile checked by SMS (or seeded with a card; the checked one is the user's "prepaidMobile" in the
// account info); each card keeps its log (binding, payments). A sent
// gift waits for its receiver (no one receives here: that happens in WeChat) with its cards "in transfer" (status
// "2", not spendable) until it is cancelled or its receive time passes.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class GiftCardApi {
    static final int CODE_BAD_CARD = 60010;
    static final int CODE_CARD_BOUND = 60011;
    static final int CODE_CARD_STATE = 60012;
    static final int CODE_NO_GIFT = 60013;
    static final String SMS_TYPE = "prepaidCard";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int RECEIVE_HOURS = 24;

    private final Store store;
    /** card account id by mobile */
    private final Map<String, String> accounts = new HashMap<>();
    /** sent gifts, oldest first */
    private final List<JsonObject> gifts = new ArrayList<>();
    private int nextAccount = 1, nextGift = 1;

    GiftCardApi(Store store) {
        this.store = store;
        for (JsonElement e : store.array("giftCards")) {
            String mobile = Json.str(e.getAsJsonObject(), "mobile");
            if (mobile != null) {
                accounts.put(mobile, Json.str(e.getAsJsonObject(), "accountId"));
                nextAccount++;
            }
        }
    }

    void register(Router r) {
        r.post("/restfulapi/Account/prepaidCardMemberBind", Auth.USER, Shape.BASE, this::memberBind);
        r.post("/restfulapi/Card/cardList", Auth.USER, Shape.BASE, this::cardList);
        r.post("/restfulapi/Card/bindCard", Auth.USER, Shape.BASE, this::bindCard);
        r.post("/restfulapi/Card/cardLog", Auth.USER, Shape.BASE, this::cardLog);
        r.post("/restfulapi/Gift/greetingList", Auth.USER, Shape.BASE, call -> store.array("giftGreetings").deepCopy());
        r.post("/restfulapi/Gift/sendGift", Auth.USER, Shape.BASE, this::sendGift);
        r.post("/restfulapi/Gift/giftList", Auth.USER, Shape.BASE, this::giftList);
        r.post("/restfulapi/Gift/giftDetail", Auth.USER, Shape.BASE, call -> record(gift(call)));
        r.post("/restfulapi/Gift/cancelGift", Auth.USER, Shape.BASE, this::cancelGift);
        r.post("/restfulapi/Gift/modifyGiftMemo", Auth.USER, Shape.BASE, this::modifyMemo);
    }

    // ---- the account and its money (PayApi's too) ----

    /** The card account id of a mobile, or null. */
    synchronized String accountId(String mobile) {
        return accounts.get(mobile);
    }

    /** What the mobile's cards hold that can be spent: not expired, not in transfer. */
    synchronized BigDecimal balance(String mobile) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject c : cards(mobile)) {
            if (spendable(c)) {
                sum = sum.add(new BigDecimal(Json.str(c, "balance")));
            }
        }
        return sum;
    }

    /** Takes amount from the mobile's spendable cards, soonest expiry first, logging each part on its card. */
    synchronized void spend(String mobile, BigDecimal amount, String channel) {
        if (balance(mobile).compareTo(amount) < 0) {
            throw new ApiException(PayApi.CODE_BALANCE, "礼品卡余额不足");
        }
        List<JsonObject> cards = cards(mobile);
        cards.sort((a, b) -> Json.str(a, "expireDate").compareTo(Json.str(b, "expireDate")));
        BigDecimal left = amount;
        for (JsonObject c : cards) {
            BigDecimal has = new BigDecimal(Json.str(c, "balance"));
            if (left.signum() <= 0 || !spendable(c) || has.signum() <= 0) {
                continue;
            }
            BigDecimal part = has.min(left);
            c.addProperty("balance", OrderApi.text(has.subtract(part)));
            log(c, "-" + OrderApi.text(part), channel);
            left = left.subtract(part);
        }
    }

    private List<JsonObject> cards(String mobile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.array("giftCards")) {
            if (mobile != null && mobile.equals(Json.str(e.getAsJsonObject(), "mobile"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean expired(JsonObject card) {
        return LocalDate.parse(Json.str(card, "expireDate")).isBefore(LocalDate.now());
    }

    private boolean spendable(JsonObject card) {
        return !expired(card) && sending(Json.str(card, "cardCode")) == null;
    }

    private static void log(JsonObject card, String amount, String channel) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("usedChannel", channel);
        o.addProperty("usedTime", LocalDateTime.now().format(TIME));
        if (!card.has("log")) {
            card.add("log", new JsonArray());
        }
        card.getAsJsonArray("log").add(o);
    }

    /** The caller's card account mobile: prepaidMobileNo must be the user's own mobile, checked by SMS. */
    private String account(Call call) {
        String mobile = call.str("prepaidMobileNo");
        Accounts.User u = store.accounts.user(call.session().subjectId);
        if (mobile == null || u == null || !mobile.equals(u.mobile) || accountId(mobile) == null) {
            throw new ApiException(PayApi.CODE_NO_CARD, "礼品卡账户不存在");
        }
        return mobile;
    }

    // ---- cards ----

    /** MobileBindReq {mobileNo, verificationCode}: with the "prepaidCard" code sent to the user's own mobile. */
    private JsonElement memberBind(Call call) {
        String mobile = call.str("mobileNo");
        Accounts.User u = store.accounts.user(call.session().subjectId);
        if (mobile == null || u == null || !mobile.equals(u.mobile)) {
            throw new ApiException(PayApi.CODE_NO_CARD, "请使用本账号绑定的手机号验证");
        }
        store.accounts.useCode(mobile, call.str("verificationCode"), SMS_TYPE);
        u.prepaidMobile = mobile;
        synchronized (this) {
            return new JsonPrimitive(accounts.computeIfAbsent(mobile, m -> "GA" + nextAccount++));
        }
    }

    private synchronized JsonElement cardList(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject c : cards(account(call))) {
            out.add(entity(c));
        }
        return out;
    }

    /** GiftCartEntity of a card: status "2" while it is in a gift waiting to be received, else "1". */
    private JsonObject entity(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("cardCode", Json.str(c, "cardCode"));
        o.addProperty("cardTypeName", Json.str(c, "cardTypeName"));
        o.addProperty("expireDate", Json.str(c, "expireDate"));
        o.addProperty("isExpired", expired(c));
        o.addProperty("remainAmount", Json.str(c, "balance"));
        o.addProperty("useNoteUrl", Json.str(store.seed, "giftCardNoteUrl"));
        o.addProperty("isSelect", false);
        o.addProperty("status", sending(Json.str(c, "cardCode")) == null ? "1" : "2");
        o.addProperty("faceValue", Json.num(c, "faceValue", 0));
        return o;
    }

    /** A card by its number and password joins the account: unknown, wrong password, bound or expired is refused. */
    private synchronized JsonElement bindCard(Call call) {
        String mobile = account(call);
        String code = call.str("cardCode");
        JsonObject card = null;
        for (JsonElement e : store.array("giftCards")) {
            if (Json.str(e.getAsJsonObject(), "cardCode").equals(code == null ? null : code.trim())) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null || !Json.str(card, "cardPwd").equals(call.str("cardPwd"))) {
            throw new ApiException(CODE_BAD_CARD, "卡号或密码错误");
        }
        if (Json.str(card, "mobile") != null) {
            throw new ApiException(CODE_CARD_BOUND, "该礼品卡已被绑定");
        }
        if (expired(card)) {
            throw new ApiException(CODE_CARD_STATE, "该礼品卡已过期");
        }
        card.addProperty("mobile", mobile);
        card.addProperty("accountId", accountId(mobile));
        log(card, "+" + Json.str(card, "balance"), "绑定礼品卡");
        return new JsonPrimitive(Json.str(card, "cardCode"));
    }

    private synchronized JsonElement cardLog(Call call) {
        String code = call.str("cardCode");
        for (JsonObject c : cards(account(call))) {
            if (Json.str(c, "cardCode").equals(code)) {
                JsonArray log = Json.arr(c, "log"), out = new JsonArray();
                for (int i = log.size() - 1; i >= 0; i--) {
                    out.add(log.get(i).deepCopy());
                }
                return out;
            }
        }
        throw new ApiException(CODE_BAD_CARD, "礼品卡不存在");
    }

    // ---- gifts ----

    /** The gift waiting to be received that holds this card, or null; a gift past its receive time is cancelled. */
    private JsonObject sending(String cardCode) {
        for (JsonObject g : gifts) {
            expire(g);
            if ("sending".equals(Json.str(g, "status"))) {
                for (JsonElement c : g.getAsJsonArray("cardCodes")) {
                    if (c.getAsString().equals(cardCode)) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    private static void expire(JsonObject g) {
        if ("sending".equals(Json.str(g, "status"))
                && LocalDateTime.parse(Json.str(g, "receiveExpireTime"), TIME).isBefore(LocalDateTime.now())) {
            g.addProperty("status", "expireCanceled");
            g.addProperty("cancelTime", Json.str(g, "receiveExpireTime"));
        }
    }

    /** The named cards, each the account's own, not expired, with a balance and not in another gift. */
    private synchronized JsonElement sendGift(Call call) {
        String mobile = account(call);
        JsonArray codes = Json.arr(call.json(), "cardCodes");
        if (codes.isEmpty()) {
            throw new ApiException(CODE_CARD_STATE, "请选择要赠送的礼品卡");
        }
        for (JsonElement code : codes) {
            JsonObject card = cards(mobile).stream().filter(c -> Json.str(c, "cardCode").equals(code.getAsString()))
                .findFirst().orElseThrow(() -> new ApiException(CODE_BAD_CARD, "礼品卡不存在"));
            if (!spendable(card) || new BigDecimal(Json.str(card, "balance")).signum() <= 0) {
                throw new ApiException(CODE_CARD_STATE, "该礼品卡不可赠送");
            }
        }
        Accounts.User u = store.accounts.user(call.session().subjectId);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        JsonObject g = new JsonObject();
        g.addProperty("giftId", "G" + nextGift++);
        g.addProperty("mobile", mobile);
        g.add("cardCodes", codes.deepCopy());
        g.addProperty("greeting", call.str("greeting"));
        g.addProperty("image", call.str("image"));
        g.addProperty("memo", call.str("memo"));
        g.addProperty("sendTime", now.format(TIME));
        g.addProperty("receiveExpireTime", now.plusHours(RECEIVE_HOURS).format(TIME));
        g.addProperty("senderId", u.userId);
        g.addProperty("senderNick", call.str("userNick") == null ? u.userName : call.str("userNick"));
        g.addProperty("status", "sending");
        gifts.add(g);
        JsonObject record = record(g);
        JsonObject out = new JsonObject();
        JsonArray cards = new JsonArray();
        for (JsonElement c : record.getAsJsonArray("cards")) {
            JsonObject item = new JsonObject();
            item.addProperty("cardCode", Json.str(c.getAsJsonObject(), "cardCode"));
            item.addProperty("remainAmount", Json.str(c.getAsJsonObject(), "remainAmount"));
            item.addProperty("stateSyncSuccess", true);
            cards.add(item);
        }
        out.add("cards", cards);
        out.addProperty("giftId", Json.str(g, "giftId"));
        out.addProperty("totalRemainAmount", Json.str(record, "totalRemainAmount"));
        return out;
    }

    /** GiveGiftCardRecordItem of a gift: its cards with their balances now. */
    private synchronized JsonObject record(JsonObject g) {
        expire(g);
        JsonObject o = new JsonObject();
        JsonArray cards = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement code : g.getAsJsonArray("cardCodes")) {
            for (JsonObject c : cards(Json.str(g, "mobile"))) {
                if (Json.str(c, "cardCode").equals(code.getAsString())) {
                    JsonObject card = new JsonObject();
                    card.addProperty("cardCode", code.getAsString());
                    card.addProperty("remainAmount", Json.str(c, "balance"));
                    card.addProperty("status", Json.str(g, "status"));
                    card.addProperty("stateSyncSuccess", true);
                    card.addProperty("cancelTime", Json.str(g, "cancelTime"));
                    cards.add(card);
                    total = total.add(new BigDecimal(Json.str(c, "balance")));
                }
            }
        }
        for (String k : new String[] {"giftId", "greeting", "image", "memo", "sendTime", "receiveExpireTime", "senderId", "senderNick", "status", "cancelTime"}) {
            o.addProperty(k, Json.str(g, k));
        }
        o.addProperty("cardNum", String.valueOf(cards.size()));
        o.add("cards", cards);
        o.addProperty("totalRemainAmount", OrderApi.text(total));
        return o;
    }

    /** The caller's gifts, newest first, one page. */
    private synchronized JsonElement giftList(Call call) {
        String mobile = account(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject g : gifts) {
            if (Json.str(g, "mobile").equals(mobile)) {
                mine.add(0, record(g));
            }
        }
        int size = (int) Math.max(1, Json.num(call.json(), "pageSize", 20));
        int page = (int) Math.max(1, Json.num(call.json(), "page", 1));
        JsonArray list = new JsonArray();
        mine.stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("page", page);
        out.addProperty("pageSize", size);
        out.addProperty("totalCounts", mine.size());
        out.addProperty("totalPage", (mine.size() + size - 1) / size);
        return out;
    }

    /** The caller's gift named by giftId. */
    private synchronized JsonObject gift(Call call) {
        Accounts.User u = store.accounts.user(call.session().subjectId);
        String id = call.str("giftId");
        for (JsonObject g : gifts) {
            if (Json.str(g, "giftId").equals(id) && u != null && Json.str(g, "mobile").equals(u.mobile)) {
                return g;
            }
        }
        throw new ApiException(CODE_NO_GIFT, "赠送记录不存在");
    }

    /** Only a gift still waiting to be received can be cancelled; its cards come back to the sender. */
    private synchronized JsonElement cancelGift(Call call) {
        JsonObject g = gift(call);
        expire(g);
        if (!"sending".equals(Json.str(g, "status"))) {
            throw new ApiException(CODE_CARD_STATE, "该赠送已领取或已撤回");
        }
        g.addProperty("status", "canceled");
        g.addProperty("cancelTime", LocalDateTime.now().format(TIME));
        return new JsonPrimitive(Json.str(g, "giftId"));
    }

    /** A memo of at most 12 characters (the app's limit). */
    private synchronized JsonElement modifyMemo(Call call) {
        account(call);
        JsonObject g = gift(call);
        String memo = call.str("memo");
        if (memo != null && memo.codePointCount(0, memo.length()) > 12) {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "备注最多12个字");
        }
        g.addProperty("memo", memo == null ? "" : memo);
        return new JsonObject();
    }
}
