// Stand-in for the shop's HTTP API (stubs/backend): enterprise (employee) certification. Shapes from
// user/common/api/UserApiService.kt and the beans of user/module/certification/bean: enterpriseList ->
// CompanyListResp (a list of CompanyItem {id, name, sunriseEmployee, type, typeName, desireMailSUffixB,
// verifyFieldList: [VerifyFieldItem {key, title, value}]}); enterpriseMailSuffixes CompanyEmailReq {name} ->
// CompanyEmailResp {list}; enterpriseMailCaptcha CompanyEmailReq {email, name} -> String (the code goes out like
// an SMS code, keyed by the e-mail: BackendServer.lastSmsCode(email)); enterpriseIdentify CompanyCertificationReq
// {id, sunriseEmployee, type, typeName, verifyFields} -> String. The enterprises are seed "enterprises"; a user's
// certifications are kept as CompanyTagEntity in Store.enterpriseTags and come back in the UserEntity (AccountApi).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class EnterpriseApi {
    private static final String CODE_TYPE = "enterpriseMail";
    private final Store store;

    EnterpriseApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/restfulapi/Account/enterpriseList", Auth.USER, Shape.BASE, this::list);
        r.post("/restfulapi/Account/enterpriseMailSuffixes", Auth.USER, Shape.BASE, this::mailSuffixes);
        r.post("/restfulapi/Account/enterpriseMailCaptcha", Auth.USER, Shape.BASE, this::mailCaptcha);
        r.post("/restfulapi/Account/enterpriseIdentify", Auth.USER, Shape.BASE, this::identify);
    }

    private JsonElement list(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.array("enterprises")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String k : new String[]{"id", "name", "sunriseEmployee", "type", "typeName", "desireMailSUffixB"}) {
                item.add(k, src.get(k));
            }
            item.add("verifyFieldList", Json.arr(src, "verifyFieldList").deepCopy());
            out.add(item);
        }
        return out;
    }

    private JsonElement mailSuffixes(Call call) {
        JsonObject out = new JsonObject();
        out.add("list", Json.arr(byName(call.str("name")), "mailSuffixes").deepCopy());
        return out;
    }

    /** Sends a code to a company e-mail: a local part without "@" followed by one of the enterprise's suffixes. */
    private JsonElement mailCaptcha(Call call) {
        String email = allowedEmail(byName(call.str("name")), call.str("email"));
        store.accounts.sendCode(email, CODE_TYPE);
        return new JsonPrimitive("验证码已发送至 " + email);
    }

    /** Checks the filled fields, the user's own mobile and (where the enterprise asks for one) the e-mail code. */
    private JsonElement identify(Call call) {
        Accounts.User user = store.accounts.user(call.session().subjectId);
        JsonObject enterprise = byId(call.str("id"));
        JsonObject fields = Json.obj(call.json(), "verifyFields");
        if (fields == null) {
            fields = new JsonObject();
        }
        for (JsonElement f : Json.arr(enterprise, "verifyFieldList")) {
            if (Json.str(fields, Json.str(f.getAsJsonObject(), "key")) == null) {
                throw new ApiException(10024, "请输入您的" + Json.str(f.getAsJsonObject(), "title"));
            }
        }
        if (user.mobile == null || !user.mobile.equals(Json.str(fields, "mobile"))) {
            throw new ApiException(10025, "手机号与账号不一致");
        }
        if (enterprise.has("desireMailSUffixB") && enterprise.get("desireMailSUffixB").getAsBoolean()) {
            String email = allowedEmail(enterprise, Json.str(fields, "email"));
            store.accounts.useCode(email, Json.str(fields, "vercode"), CODE_TYPE);
        }
        synchronized (store) {
            JsonArray tags = store.enterpriseTags(user.userId);
            for (JsonElement t : tags) {
                if (Json.str(enterprise, "id").equals(Json.str(t.getAsJsonObject(), "id"))) {
                    throw new ApiException(10026, "您已完成该企业认证");
                }
            }
            JsonObject tag = Json.obj(enterprise, "tag").deepCopy();
            for (String k : new String[]{"id", "name", "sunriseEmployee", "type", "typeName"}) {
                tag.add(k, enterprise.get(k));
            }
            tags.add(tag);
        }
        return new JsonPrimitive("认证成功");
    }

    private static String allowedEmail(JsonObject enterprise, String email) {
        if (email != null) {
            for (JsonElement s : Json.arr(enterprise, "mailSuffixes")) {
                String suffix = s.getAsString();
                String local = email.endsWith(suffix) ? email.substring(0, email.length() - suffix.length()) : "";
                if (!local.isEmpty() && !local.contains("@") && !local.contains(" ")) {
                    return email;
                }
            }
        }
        throw new ApiException(10023, "请输入正确的企业邮箱");
    }

    private JsonObject byName(String name) {
        for (JsonElement e : store.array("enterprises")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiException(10022, "未找到该企业");
    }

    private JsonObject byId(String id) {
        for (JsonElement e : store.array("enterprises")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiException(10022, "未找到该企业");
    }
}
