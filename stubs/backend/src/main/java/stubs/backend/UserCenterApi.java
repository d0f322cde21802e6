// Stand-in for the shop's HTTP API (stubs/backend): the "Me" tab's endpoints and the cart hand-over
// at login. Shapes follow user/common/api/UserApiService.kt and its beans: ResourceResp
// {resourceContent: [ResourceContent], promotionContent: PromotionContent}, OrderCategoryResp {all, paying,
// shipping, receiving, refund}, UpDataUserReq {newUID, oldUID} -> CommonBody.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class UserCenterApi {
    private final Store store;

    UserCenterApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restapi/market/resource", Auth.CLIENT, Shape.HEAD, this::resource);
        r.post("/restapi/order/category", Auth.USER, Shape.HEAD, this::orderCategory);
        r.post("/restapi/cart/updateUser", Auth.USER, Shape.HEAD, this::updateUser);
    }

    /**
     * CommonReqBody -> ResourceResp: the operations card(s) (seed "userCenter".resourceContent) and the
     * promotion tiles (promotionContent). The tiles are for logged-in users; a client token gets none.
     */
    private JsonElement resource(Call call) {
        JsonObject seed = Json.obj(store.seed, "userCenter");
        JsonObject out = new JsonObject();
        out.add("resourceContent", Json.arr(seed, "resourceContent").deepCopy());
        JsonObject promotion = Json.obj(seed, "promotionContent");
        if (promotion != null && !call.session().device) {
            out.add("promotionContent", promotion.deepCopy());
        }
        return out;
    }

    /**
     * CommonReqBody -> OrderCategoryResp: the user's orders counted by status (OrderListAdapter's values:
     * prepay = paying, delivery = shipping, receive = receiving; refund = orders with a refund under way).
     */
    private JsonElement orderCategory(Call call) {
        int all = 0, paying = 0, shipping = 0, receiving = 0, refund = 0;
        synchronized (store) {
            List<JsonObject> orders = store.orders(call.session().subjectId);
            for (JsonObject o : orders) {
                all++;
                String status = Json.str(o, "status");
                if ("prepay".equals(status)) {
                    paying++;
                } else if ("delivery".equals(status)) {
                    shipping++;
                } else if ("receive".equals(status)) {
                    receiving++;
                }
                if (Json.str(o, "refundStatus") != null) {
                    refund++;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("all", all);
        out.addProperty("paying", paying);
        out.addProperty("shipping", shipping);
        out.addProperty("receiving", receiving);
        out.addProperty("refund", refund);
        return out;
    }

    /**
     * UpDataUserReq {newUID: the new user token, oldUID: the device's client token}: the anonymous cart of
     * the device joins the user's (Store.joinCart). newUID must be the caller's own token.
     */
    private JsonElement updateUser(Call call) {
        if (!call.session().accessToken.equals(call.str("newUID"))) {
            throw new ApiException(10005, "用户信息不一致");
        }
        Sessions.Session device = store.sessions.resolve(call.str("oldUID"));
        if (device != null && device.device) {
            store.joinCart(device.subjectId, call.session().subjectId);
        }
        return null;
    }
}
