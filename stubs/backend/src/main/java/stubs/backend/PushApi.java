// Stand-in for the shop's HTTP API (stubs/backend): the push device binding. base/common/UserManager.kt
// posts network/api/DeviceBindReq {deviceId} to /restapi/notification/deviceBind for the logged-in user (on
// login, and when the push SDK hands a new device id to a logged-in app), and DeviceUnbindReq {deviceId, userId}
// to /restapi/notification/deviceUnbind on logout (NetBaseApiService.kt); both read a bare CommonBody. Keeps
// which account each push device id is bound to: one account per device.
package stubs.backend;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import stubs.backend.Router.Auth;
import stubs.backend.Router.Shape;

public final class PushApi {
    private final Map<String, String> userByDevice = new HashMap<>();

    void register(Router r) {
        r.post("/restapi/notification/deviceBind", Auth.USER, Shape.HEAD, this::deviceBind);
        // The app sends the unbind while it logs out, when its token may already be gone; the body names the user.
        r.post("/restapi/notification/deviceUnbind", Auth.NONE, Shape.HEAD, this::deviceUnbind);
    }

    /** Push device id -> user id, as bound now. */
    public synchronized Map<String, String> bindings() {
        return new HashMap<>(userByDevice);
    }

    private JsonElement deviceBind(Call call) {
        String deviceId = call.str("deviceId");
        if (deviceId == null) {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "缺少设备ID");
        }
        synchronized (this) {
            userByDevice.put(deviceId, call.session().subjectId);
        }
        return null;
    }

    private JsonElement deviceUnbind(Call call) {
        String deviceId = call.str("deviceId");
        String userId = call.str("userId");
        if (deviceId == null || userId == null) {
            throw new ApiException(Replies.CODE_BAD_REQUEST, "缺少设备ID或用户ID");
        }
        synchronized (this) {
            if (!userId.equals(userByDevice.get(deviceId))) {
                throw new ApiException(Replies.CODE_BAD_REQUEST, "设备未绑定该用户");
            }
            userByDevice.remove(deviceId);
        }
        return null;
    }
}
