// Stand-in for the shop's HTTP API (stubs/backend): member accounts, points and order-lottery
// prizes. Shapes follow user/common/api/UserApiService.kt and its beans: MemberBindReq {memberType,
// mobileNo, refreshToken, verificationCode, idCode, realName} -> TokenInfoEntity, memberList -> [MemberEntity
// {isBound, memberCode, memberName, memberType, iconUrl}], MemberSyncReq {memberName, memberType} -> String,
// CommonReqBody -> MemberPointsResp {pointCardList: [PointCardItem]}, PointDetailsReq {cardCode, pointStatus,
// pageNumber, pageSize} -> PointDetailsResp {amount, pointDetailList: [PointDetail]}, PrizePublicReq
// {pageNumber, pageSize} -> PrizePublicResp {announce, totalPage, list: [PrizeItem]}. Seed: "members",
// "pointCards", "lotteryPrizes"; the links a user made are in Store.memberLinks.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class MemberApi {
    /** The program whose link is confirmed by the bind key of a checked code (MemberCdfBindActivity), not a code. */
    private static final String CDF = "中免大会员";
    private final Store store;

    MemberApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restfulapi/Account/memberList", Auth.USER, Shape.BASE, c -> memberList(store, user(c)));
        r.post("/restfulapi/Account/memberBind", Auth.USER, Shape.BASE, this::memberBind);
        r.post("/restfulapi/Account/memberSync", Auth.USER, Shape.BASE, this::memberSync);
        r.post("/restapi/card/getPoint", Auth.USER, Shape.HEAD, this::getPoint);
        r.post("/restapi/card/point/getDetail", Auth.USER, Shape.HEAD, this::pointDetail);
        r.post("/restapi/user/orderLotteryList", Auth.USER, Shape.HEAD, this::orderLotteryList);
    }

    /** A user's MemberEntity list: each program of the seed, linked or not (memberName: the mobile it is held on). */
    static JsonArray memberList(Store store, Accounts.User user) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            Map<String, JsonObject> links = store.memberLinks(user.userId);
            for (JsonElement e : Json.arr(Json.obj(store.seed, "members"), "programs")) {
                String type = Json.str(e.getAsJsonObject(), "memberType");
                JsonObject linked = links.get(type);
                JsonObject m = new JsonObject();
                m.addProperty("isBound", linked != null);
                m.addProperty("memberCode", linked == null ? null : Json.str(linked, "memberCode"));
                m.addProperty("memberName", linked == null ? user.mobile : Json.str(linked, "mobile"));
                m.addProperty("memberType", type);
                m.addProperty("iconUrl", Json.str(e.getAsJsonObject(), "iconUrl"));
                out.add(m);
            }
        }
        return out;
    }

    /** The seed member account of a program held on a mobile, or null. */
    static JsonObject account(Store store, String memberType, String mobile) {
        for (JsonElement e : Json.arr(Json.obj(store.seed, "members"), "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("memberType").getAsString().equals(memberType) && a.get("mobile").getAsString().equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Links the account of memberType held on mobileNo: the mobile is proven by an SMS code sent for "memberBind"
     * (for 中免大会员, by the bind key /user/verify got for it: a spent or foreign key answers 10005, which the
     * screen tells apart); an account opened with an idCode needs the same number. Answers the caller's tokens,
     * which the app then refreshes.
     */
    private JsonElement memberBind(Call call) {
        Accounts.User user = user(call);
        String type = call.str("memberType");
        String mobile = call.str("mobileNo");
        if (type == null || mobile == null) {
            throw new ApiException(10003, "请求参数错误");
        }
        if (CDF.equals(type)) {
            try {
                store.accounts.useBindKey(call.str("verificationCode"), mobile, "memberBind");
            } catch (ApiException e) {
                throw new ApiException(10005, e.getMessage());
            }
        } else {
            store.accounts.useCode(mobile, call.str("verificationCode"), "memberBind");
        }
        JsonObject account = account(store, type, mobile);
        if (account == null) {
            throw new ApiException(10031, "该手机号未注册" + type);
        }
        String idCode = Json.str(account, "idCode");
        String sent = call.str("idCode");
        if (idCode != null && (sent == null || !idCode.equalsIgnoreCase(sent))) {
            throw new ApiException(10032, "证件号码与会员信息不符");
        }
        synchronized (store) {
            store.memberLinks(user.userId).put(type, account);
        }
        return Sessions.tokenInfo(call.session());
    }

    /** MemberSyncReq: a linked program's data is fetched again; one not linked is refused. */
    private JsonElement memberSync(Call call) {
        Accounts.User user = user(call);
        String type = call.str("memberType");
        synchronized (store) {
            if (type == null || !store.memberLinks(user.userId).containsKey(type)) {
                throw new ApiException(10034, "请先关联" + (type == null ? "会员" : type));
            }
        }
        return new JsonPrimitive("同步成功");
    }

    /** The points cards held on the user's mobile; available = points earned less points spent. */
    private JsonElement getPoint(Call call) {
        JsonArray cards = new JsonArray();
        for (JsonObject c : cards(user(call))) {
            long balance = 0;
            JsonArray history = Json.arr(c, "history");
            for (JsonElement h : history) {
                String status = Json.str(h.getAsJsonObject(), "status");
                long points = Json.num(h.getAsJsonObject(), "points", 0);
                balance += "1".equals(status) ? points : "2".equals(status) ? -points : 0;
            }
            JsonObject item = c.deepCopy();
            item.remove("mobile");
            item.remove("history");
            item.addProperty("available", String.valueOf(balance));
            item.addProperty("isHas", history.size() > 0);
            cards.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("pointCardList", cards);
        return out;
    }

    /** One page (newest first) of a card's history in one status; amount is how many that status holds. */
    private JsonElement pointDetail(Call call) {
        String cardCode = call.str("cardCode");
        JsonObject card = cards(user(call)).stream().filter(c -> Json.str(c, "cardCode").equals(cardCode)).findFirst()
                .orElseThrow(() -> new ApiException(10035, "积分卡不存在"));
        String status = call.str("pointStatus");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement h : Json.arr(card, "history")) {
            JsonObject r = h.getAsJsonObject();
            if (r.get("status").getAsString().equals(status)) {
                rows.add(r);
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("createTime").getAsString()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject r : page(call, rows)) {
            JsonObject d = new JsonObject();
            d.addProperty("changeScore", ("2".equals(status) ? "-" : "+") + r.get("points").getAsLong());
            d.addProperty("createTime", Json.str(r, "createTime"));
            d.addProperty("pointTypeText", Json.str(r, "pointTypeText"));
            d.addProperty("remark", Json.str(r, "remark"));
            list.add(d);
        }
        JsonObject out = new JsonObject();
        out.addProperty("amount", rows.size());
        out.add("pointDetailList", list);
        return out;
    }

    /** One page of the prizes the user's orders won, the rules page and the page count. */
    private JsonElement orderLotteryList(Call call) {
        Accounts.User user = user(call);
        JsonObject seed = Json.obj(store.seed, "lotteryPrizes");
        List<JsonObject> won = new ArrayList<>();
        for (JsonElement e : Json.arr(seed, "prizes")) {
            if (user.mobile.equals(Json.str(e.getAsJsonObject(), "mobile"))) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("mobile");
                won.add(p);
            }
        }
        JsonArray list = new JsonArray();
        page(call, won).forEach(list::add);
        JsonObject out = new JsonObject();
        out.addProperty("announce", Json.str(seed, "announce"));
        out.addProperty("totalPage", (won.size() + pageSize(call) - 1) / pageSize(call));
        out.add("list", list);
        return out;
    }

    private List<JsonObject> cards(Accounts.User user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Json.arr(Json.obj(store.seed, "pointCards"), "cards")) {
            if (user.mobile.equals(Json.str(e.getAsJsonObject(), "mobile"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static <T> List<T> page(Call call, List<T> rows) {
        int size = pageSize(call);
        int from = (int) Math.max(0, (Json.num(call.json(), "pageNumber", 1) - 1) * size);
        return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int pageSize(Call call) {
        return (int) Math.max(1, Json.num(call.json(), "pageSize", 20));
    }

    private Accounts.User user(Call call) {
        Accounts.User user = store.accounts.user(call.session().subjectId);
        if (user == null) {
            throw ApiException.unauthorized();
        }
        return user;
    }
}
