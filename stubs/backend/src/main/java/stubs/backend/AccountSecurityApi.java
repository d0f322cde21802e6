// Stand-in for the shop's HTTP API (stubs/backend): a forgotten password reset by SMS and moving an
// account to another mobile number. Shapes follow user/common/api/UserApiService.kt and its beans:
// UserReq, ForgetPasswordResp, ResetPasswordReq, MobileChangeReq, MobileBindReq. The codes and bind keys
// are those of Accounts (sendMobileCode / verifyMobileCode in AccountApi).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class AccountSecurityApi {
    private final Store store;

    AccountSecurityApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restfulapi/Account/forgetPassword", Auth.CLIENT, Shape.BASE, this::forgetPassword);
        r.post("/restfulapi/Account/resetPassword", Auth.CLIENT, Shape.BASE, this::resetPassword);
        r.post("/restfulapi/Account/changeMobileBindNewMobile", Auth.USER, Shape.BASE, this::changeMobile);
        r.post("/restfulapi/Account/mobileBind", Auth.USER, Shape.BASE, this::mobileBind);
    }

    /**
     * UserReq {mobileNo, userAgent} -> ForgetPasswordResp {accessToken, accessTokenExpiresAt}: the caller's token,
     * which the next steps (sendMobileCode, verifyMobileCode "forgetPassword", resetPassword) carry. Only a
     * registered mobile can reset.
     */
    private JsonElement forgetPassword(Call call) {
        account(AccountApi.mobileOf(call));
        return callerToken(call);
    }

    /**
     * ResetPasswordReq {bindKey, mobileNo, newPassword (RSA)}: the bind key verifyMobileCode gave for
     * "forgetPassword" on that mobile; the account's password becomes the new one. Answers like forgetPassword.
     */
    private JsonElement resetPassword(Call call) {
        String mobile = AccountApi.mobileOf(call);
        Accounts.User user = account(mobile);
        String password = store.accounts.decryptPassword(call.str("newPassword"));
        store.accounts.useBindKey(call.str("bindKey"), mobile, "forgetPassword");
        synchronized (store.accounts) {
            user.password = password;
        }
        return callerToken(call);
    }

    /**
     * MobileChangeReq {bindKey, mobile, verificationCode}: the bind key verifyMobileCode gave for "mobileChange"
     * on the account's own mobile, and the "mobileBind" code sent to the new one. Answers the new mobile.
     */
    private JsonElement changeMobile(Call call) {
        Accounts.User user = currentUser(call);
        String mobile = freeMobile(call, user);
        store.accounts.useCode(mobile, call.str("verificationCode"), "mobileBind");
        store.accounts.useBindKey(call.str("bindKey"), user.mobile, "mobileChange");
        store.accounts.rebindMobile(user, mobile);
        return new JsonPrimitive(mobile);
    }

    /** MobileBindReq {mobileNo, verificationCode}: a first mobile for an account without one. Answers it. */
    private JsonElement mobileBind(Call call) {
        Accounts.User user = currentUser(call);
        if (user.mobile != null) {
            throw new ApiException(10032, "账号已绑定手机号");
        }
        String mobile = freeMobile(call, user);
        store.accounts.useCode(mobile, call.str("verificationCode"), "mobileBind");
        store.accounts.rebindMobile(user, mobile);
        return new JsonPrimitive(mobile);
    }

    /** The mobile of the request, refused while another account holds it. */
    private String freeMobile(Call call, Accounts.User user) {
        String mobile = AccountApi.mobileOf(call);
        Accounts.User holder = store.accounts.userByMobile(mobile);
        if (holder != null && holder != user) {
            throw new ApiException(10031, "该手机号已绑定其他账号");
        }
        return mobile;
    }

    private Accounts.User account(String mobile) {
        Accounts.User user = store.accounts.userByMobile(mobile);
        if (user == null) {
            throw new ApiException(10033, "该手机号未注册");
        }
        return user;
    }

    private Accounts.User currentUser(Call call) {
        Accounts.User user = store.accounts.user(call.session().subjectId);
        if (user == null) {
            throw ApiException.unauthorized();
        }
        return user;
    }

    private static JsonObject callerToken(Call call) {
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", call.session().accessToken);
        out.addProperty("accessTokenExpiresAt", Accounts.time(call.session().accessExpiresAt()));
        return out;
    }
}
