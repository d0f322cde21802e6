// Stand-in for the shop's HTTP API (stubs/backend): account endpoints. Request and response shapes
// follow the app's Retrofit interface user/common/api/UserApiService.kt and common/api/MainApiService.kt
// and the beans they name: UserReq, DeviceLoginResp, TokenRefreshReq, TokenInfoEntity, MobileCodeResp,
// UserEntity (MobileLoginResp is absent from the tree; LoginViewModel casts it to UserEntity),
// AccountInfoReq, MobileLoginKeyResp.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class AccountApi {
    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restfulapi/Account/deviceLogin", Auth.NONE, Shape.BASE, this::deviceLogin);
        r.post("/restfulapi/Account/tokenRefresh", Auth.NONE, Shape.BASE, this::tokenRefresh);
        r.post("/restfulapi/Account/sendMobileCode", Auth.CLIENT, Shape.BASE, this::sendMobileCode);
        r.post("/restfulapi/Account/mobileLogin", Auth.CLIENT, Shape.BASE, this::mobileLogin);
        r.post("/restfulapi/Account/getAccountInfo", Auth.USER, Shape.BASE, this::getAccountInfo);
        r.post("/restapi/user/getLoginKey", Auth.NONE, Shape.HEAD, this::getLoginKey);
    }

    /**
     * J07. UserReq {userAgent: UserAgentEntity, sign, timeStamp} -> DeviceLoginResp {accessToken (the client
     * token), accessTokenExpiresAt, refreshToken, refreshTokenExpiresAt, userAgent (serverId filled), userId}.
     */
    private JsonElement deviceLogin(Call call) {
        JsonObject userAgent = Json.obj(call.json(), "userAgent");
        if (userAgent == null) {
            userAgent = Json.obj(call.json(), "userAgentEntity");
        }
        if (userAgent == null) {
            throw new ApiException(10002, "缺少设备信息");
        }
        Accounts.Device device = store.accounts.deviceFor(userAgent);
        Sessions.Session s = store.sessions.issue(device.deviceUserId, true);
        JsonObject out = Sessions.tokenInfo(s);
        out.add("userAgent", device.userAgent());
        out.addProperty("userId", device.deviceUserId);
        return out;
    }

    /**
     * J13. TokenRefreshReq {refreshToken} -> TokenInfoEntity {accessToken, accessTokenExpiresAt, refreshToken,
     * refreshTokenExpiresAt}. An unknown, used or expired refresh token answers HTTP 401 (code 10401).
     */
    private JsonElement tokenRefresh(Call call) {
        Sessions.Session s = store.sessions.refresh(call.str("refreshToken"));
        if (s == null) {
            throw ApiException.unauthorized();
        }
        return Sessions.tokenInfo(s);
    }

    /**
     * UserReq {mobileCodeType, mobileNo} -> MobileCodeResp {expiresAt, offsetSeconds, sendTime, credential}.
     * LoginViewModel and MemberViewModel name the fields behavior/mobileCode, so those spellings are read too.
     */
    private JsonElement sendMobileCode(Call call) {
        String mobile = mobileOf(call);
        String type = call.str("mobileCodeType", "behavior");
        Accounts.SmsCode c = store.accounts.sendCode(mobile, type == null ? "" : type);
        JsonObject out = new JsonObject();
        out.addProperty("expiresAt", Accounts.time(c.expiresAt));
        out.addProperty("offsetSeconds", Json.num(Json.obj(store.seed, "sms"), "resendSeconds", 60));
        out.addProperty("sendTime", Accounts.time(c.sentAt));
        out.addProperty("credential", c.credential);
        return out;
    }

    /**
     * J09. UserReq {mobileNo, verificationCode, userAgent, deviceId, rid} -> UserEntity with tokenInfo
     * (a user token) and isNewUser (true on the account's first login). LoginActivity names the fields
     * mobile/smsCode, so those spellings are read too. The code must be the newest unused one sent for
     * "mobileLogin" (or without a purpose) to that number.
     */
    private JsonElement mobileLogin(Call call) {
        String mobile = mobileOf(call);
        String code = call.str("verificationCode", "smsCode");
        store.accounts.useCode(mobile, code, "mobileLogin", "");
        Accounts.User user;
        synchronized (store.accounts) {
            user = store.accounts.userForMobile(mobile);
            user.logins++;
        }
        Sessions.Session s = store.sessions.issue(user.userId, false);
        JsonObject out = userJson(user);
        out.addProperty("isNewUser", user.logins == 1);
        out.add("tokenInfo", Sessions.tokenInfo(s));
        JsonObject userAgent = Json.obj(call.json(), "userAgent");
        if (userAgent != null) {
            userAgent = userAgent.deepCopy();
            userAgent.addProperty("serverId", user.userId);
            out.add("userAgent", userAgent);
        }
        return out;
    }

    /** AccountInfoReq {deviceId} -> UserEntity of the token's user (no tokenInfo: UserManager.upData keeps the stored one). */
    private JsonElement getAccountInfo(Call call) {
        Accounts.User user = store.accounts.user(call.session().subjectId);
        if (user == null) {
            throw ApiException.unauthorized();
        }
        return userJson(user);
    }

    /** CommonReqBody -> MobileLoginKeyResp {appKey, appSecret} (the one-key login SDK keys, seed "oneKeyLogin"). */
    private JsonElement getLoginKey(Call call) {
        JsonObject keys = Json.obj(store.seed, "oneKeyLogin");
        JsonObject out = new JsonObject();
        out.addProperty("appKey", Json.str(keys, "appKey"));
        out.addProperty("appSecret", Json.str(keys, "appSecret"));
        return out;
    }

    private static String mobileOf(Call call) {
        String mobile = call.str("mobileNo", "mobile", "mobileCode");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ApiException(10003, "请输入正确的手机号");
        }
        return mobile;
    }

    /** UserEntity (base/bean/UserEntity.kt) of an account. The counters are 0 until orders and coupons exist here. */
    static JsonObject userJson(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("couponNum", 0);
        o.addProperty("deliverNum", 0);
        o.addProperty("isBindPhone", u.mobile != null);
        o.addProperty("isNewUser", false);
        o.addProperty("isBindUserPassword", false);
        o.addProperty("hasModifyName", false);
        o.addProperty("lehuId", u.lehuId);
        o.addProperty("mobile", u.mobile);
        o.addProperty("payNum", 0);
        o.addProperty("receiverNum", 0);
        o.addProperty("refundNum", 0);
        o.addProperty("userId", u.userId);
        o.addProperty("userName", u.userName);
        o.add("memberList", new JsonArray());
        o.add("prepaidMobile", JsonNull.INSTANCE);
        o.add("tagList", new JsonArray());
        o.add("enterpriseNames", new JsonArray());
        o.add("clearance", JsonNull.INSTANCE);
        return o;
    }
}
