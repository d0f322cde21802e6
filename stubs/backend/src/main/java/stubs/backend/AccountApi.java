// Stand-in for the shop's HTTP API (stubs/backend): account endpoints. Request and response shapes
// follow the app's Retrofit interface user/common/api/UserApiService.kt and common/api/MainApiService.kt
// and the beans they name: UserReq, DeviceLoginResp, TokenRefreshReq, TokenInfoEntity, MobileCodeResp,
// UserEntity (MobileLoginResp is absent from the tree; LoginViewModel casts it to UserEntity),
// AccountInfoReq, MobileLoginKeyResp, MobileFreeLoginReq, PublicKeyResp, BindUserPasswordReq,
// ChangePasswordReq, VerifyMobileCodeReq, ForgetPasswordResp, AccountRemoveReq.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
        r.post("/restfulapi/Account/mobileFreeLogin", Auth.CLIENT, Shape.BASE, this::mobileFreeLogin);
        r.post("/restfulapi/Account/userPasswordLogin", Auth.CLIENT, Shape.BASE, this::userPasswordLogin);
        r.post("/restfulapi/Account/getPublicKey", Auth.CLIENT, Shape.BASE, this::getPublicKey);
        r.post("/restfulapi/Account/bindUserPassword", Auth.USER, Shape.BASE, this::bindUserPassword);
        r.post("/restfulapi/Account/changePassword", Auth.USER, Shape.BASE, this::changePassword);
        r.post("/restfulapi/Account/verifyMobileCode", Auth.CLIENT, Shape.BASE, this::verifyMobileCode);
        r.post("/restfulapi/Account/accountLogout", Auth.USER, Shape.BASE, this::accountLogout);
        r.post("/restfulapi/Account/accountRemove", Auth.USER, Shape.BASE, this::accountRemove);
    }

    /**
     * UserReq {userAgent: UserAgentEntity, sign, timeStamp} -> DeviceLoginResp {accessToken (the client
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
     * TokenRefreshReq {refreshToken} -> TokenInfoEntity {accessToken, accessTokenExpiresAt, refreshToken,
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
     * UserReq {mobileNo, verificationCode, userAgent, deviceId, rid} -> UserEntity with tokenInfo
     * (a user token) and isNewUser (true on the account's first login). LoginActivity names the fields
     * mobile/smsCode, so those spellings are read too. The code must be the newest unused one sent for
     * "mobileLogin" (or without a purpose) to that number.
     */
    private JsonElement mobileLogin(Call call) {
        String mobile = mobileOf(call);
        String code = call.str("verificationCode", "smsCode");
        store.accounts.useCode(mobile, code, "mobileLogin", "");
        return loginReply(call, store.accounts.userForMobile(mobile));
    }

    /** The login answer for an account: a new user token and the UserEntity; the account's login count goes up. */
    private JsonObject loginReply(Call call, Accounts.User user) {
        synchronized (store.accounts) {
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

    /**
     * MobileFreeLoginReq {opToken, operator, zwToken, userAgent, deviceId, rid}: the carrier's one-key
     * tokens name the mobile. No carrier issues tokens here (the one-key stand-in is never available), so
     * every token is unknown.
     */
    private JsonElement mobileFreeLogin(Call call) {
        throw new ApiException(10021, "一键登录验证失败，请使用手机号登录");
    }

    /**
     * UserReq {userName (user name or mobile), password, userAgent, deviceId, rid}: the password comes
     * as hex HMAC-SHA512 of the password under the caller's time key (SHAUtils.getHmacSha512Key, issued by
     * /restapi/time/serviceTimeV2; see signedWithATimeKey). Answers like mobileLogin.
     */
    private JsonElement userPasswordLogin(Call call) {
        String name = call.str("userName", "mobileNo");
        Accounts.User user = name == null ? null : store.accounts.userByLoginName(name);
        String sent = call.str("password");
        if (user == null || user.password == null || sent == null || !signedWithATimeKey(call, sent, user.password)) {
            throw new ApiException(10015, "用户名或密码错误");
        }
        return loginReply(call, user);
    }

    /** UserReq -> PublicKeyResp {publicKey, expiresAt}: the key passwords are encrypted with. */
    private JsonElement getPublicKey(Call call) {
        JsonObject out = new JsonObject();
        out.addProperty("publicKey", store.accounts.publicKey());
        out.addProperty("expiresAt", Accounts.time(System.currentTimeMillis() + 3_600_000L));
        return out;
    }

    /**
     * BindUserPasswordReq {password (RSA), thirdChannel, userName}: the first password and the user
     * name to log in with (a name another account holds is refused). Answers the user name.
     */
    private JsonElement bindUserPassword(Call call) {
        Accounts.User user = currentUser(call);
        String password = store.accounts.decryptPassword(call.str("password"));
        String name = call.str("userName");
        synchronized (store.accounts) {
            if (user.password != null) {
                throw new ApiException(10016, "已设置过密码");
            }
            Accounts.User holder = name == null ? null : store.accounts.userByLoginName(name);
            if (holder != null && holder != user) {
                throw new ApiException(10017, "用户名已存在");
            }
            user.password = password;
            if (name != null) {
                user.userName = name;
            }
        }
        return new JsonPrimitive(user.userName);
    }

    /** ChangePasswordReq {originalPassword, newPassword} (both RSA): the original must match. */
    private JsonElement changePassword(Call call) {
        Accounts.User user = currentUser(call);
        String original = store.accounts.decryptPassword(call.str("originalPassword"));
        String next = store.accounts.decryptPassword(call.str("newPassword"));
        synchronized (store.accounts) {
            if (user.password == null || !user.password.equals(original)) {
                throw new ApiException(10018, "原密码错误");
            }
            user.password = next;
        }
        return new JsonPrimitive(user.userName);
    }

    /**
     * VerifyMobileCodeReq {mobileCodeType, mobileNo, verificationCode} -> ForgetPasswordResp
     * {accessToken (the caller's), accessTokenExpiresAt, bindKey}: the bind key stands for the checked code
     * in the step that follows (accountRemove, mobile change, member bind).
     */
    private JsonElement verifyMobileCode(Call call) {
        String mobile = mobileOf(call);
        String type = call.str("mobileCodeType");
        store.accounts.useCode(mobile, call.str("verificationCode"), type == null ? "" : type);
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", call.session().accessToken);
        out.addProperty("accessTokenExpiresAt", Accounts.time(call.session().accessExpiresAt()));
        out.addProperty("bindKey", store.accounts.issueBindKey(mobile, type == null ? "" : type));
        return out;
    }

    /** No body, the user token in the accessToken header: that session ends. */
    private JsonElement accountLogout(Call call) {
        store.sessions.retire(call.session());
        return new JsonPrimitive("退出成功");
    }

    /**
     * AccountRemoveReq {mobileNo, verificationCode}: the code field carries the bind key that
     * verifyMobileCode gave for "removeAccount" on the account's own mobile. The account and its sessions end.
     */
    private JsonElement accountRemove(Call call) {
        Accounts.User user = currentUser(call);
        if (!user.mobile.equals(call.str("mobileNo"))) {
            throw new ApiException(10003, "请输入正确的手机号");
        }
        store.accounts.useBindKey(call.str("verificationCode"), user.mobile, "removeAccount");
        store.accounts.remove(user);
        store.sessions.retireAll(user.userId);
        return new JsonPrimitive("注销成功");
    }

    private Accounts.User currentUser(Call call) {
        Accounts.User user = store.accounts.user(call.session().subjectId);
        if (user == null) {
            throw ApiException.unauthorized();
        }
        return user;
    }

    /**
     * True when sent is the password signed with the caller's time key (the one issued to its device,
     * ConfigApi.deviceKey) or none (empty key).
     */
    private boolean signedWithATimeKey(Call call, String sent, String password) {
        for (String key : new String[] {store.timeKey(ConfigApi.deviceKey(call)), ""}) {
            if (key != null && sent.equals(hmacSha512Hex(password, key))) {
                return true;
            }
        }
        return false;
    }

    /** Lower-case hex HMAC-SHA512 of text under key; an empty key signs as one zero byte (as SHAUtils does). */
    private static String hmacSha512Hex(String text, String key) {
        try {
            byte[] k = key.isEmpty() ? new byte[1] : key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(k, "HmacSHA512"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AccountInfoReq {deviceId} -> UserEntity of the token's user (no tokenInfo: UserManager.upData keeps the stored one). */
    private JsonElement getAccountInfo(Call call) {
        return userJson(currentUser(call));
    }

    /** CommonReqBody -> MobileLoginKeyResp {appKey, appSecret} (the one-key login SDK keys, seed "oneKeyLogin"). */
    private JsonElement getLoginKey(Call call) {
        JsonObject keys = Json.obj(store.seed, "oneKeyLogin");
        JsonObject out = new JsonObject();
        out.addProperty("appKey", Json.str(keys, "appKey"));
        out.addProperty("appSecret", Json.str(keys, "appSecret"));
        return out;
    }

    static String mobileOf(Call call) {
        String mobile = call.str("mobileNo", "mobile", "mobileCode");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ApiException(10003, "请输入正确的手机号");
        }
        return mobile;
    }

    /**
     * UserEntity (base/bean/UserEntity.kt) of an account. The counters are 0 until orders and coupons exist here;
     * tagList and enterpriseNames are the enterprises the user certified with (EnterpriseApi), and
     * notificationSwitchInfo the seed's "pushSwitches", each on until the user turned it off (StartApi).
     */
    JsonObject userJson(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("couponNum", 0);
        o.addProperty("deliverNum", 0);
        o.addProperty("isBindPhone", u.mobile != null);
        o.addProperty("isNewUser", false);
        o.addProperty("isBindUserPassword", u.password != null);
        o.addProperty("hasModifyName", false);
        o.addProperty("lehuId", u.lehuId);
        o.addProperty("mobile", u.mobile);
        o.addProperty("payNum", 0);
        o.addProperty("receiverNum", 0);
        o.addProperty("refundNum", 0);
        o.addProperty("userId", u.userId);
        o.addProperty("userName", u.userName);
        o.add("memberList", MemberApi.memberList(store, u));
        o.addProperty("prepaidMobile", u.prepaidMobile);
        JsonArray names = new JsonArray();
        JsonObject switchInfo = new JsonObject();
        JsonArray switches = new JsonArray();
        synchronized (store) {
            JsonArray tags = store.enterpriseTags(u.userId);
            o.add("tagList", tags.deepCopy());
            for (JsonElement t : tags) {
                names.add(Json.str(t.getAsJsonObject(), "name"));
            }
            JsonObject set = store.pushSwitches(u.userId).deepCopy();
            for (JsonElement e : Json.arr(store.seed, "pushSwitches")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                JsonElement on = set.remove(Json.str(d, "type"));
                d.addProperty("on", on == null || on.getAsBoolean());
                switches.add(d);
            }
            for (String type : set.keySet()) { // switches the app reports that the seed doesn't list ("system")
                JsonObject d = new JsonObject();
                d.addProperty("type", type);
                d.add("on", set.get(type));
                switches.add(d);
            }
        }
        o.add("enterpriseNames", names);
        switchInfo.add("switches", switches);
        o.add("notificationSwitchInfo", switchInfo);
        o.add("clearance", JsonNull.INSTANCE);
        return o;
    }
}
