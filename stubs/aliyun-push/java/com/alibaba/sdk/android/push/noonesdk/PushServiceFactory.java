// Stand-in for Aliyun mobile push's PushServiceFactory, written for this project's callers
// (PushManager, UserManager); not the library's code. No push server is reached: the local
// service below gives this process a random device id (the same for the whole process), answers
// register/bindAccount/unbindAccount/addAlias with onSuccess on the main thread, and keeps the
// account, aliases and the intent service class it is given. notificationOpenedIntent is what the
// push channel hands that service when the user opens a notification.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {

    private static final LocalCloudPushService SERVICE = new LocalCloudPushService();
    private static PushInitConfig config;

    public static void init(PushInitConfig initConfig) {
        config = initConfig;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /**
     * The intent for the service class set with setPushIntentService when the user opens a
     * notification with this title, summary and extra fields (JSON text); null while none is set.
     */
    public static Intent notificationOpenedIntent(Context context, String title, String summary, String extraMap) {
        Class<? extends AliyunMessageIntentService> service = SERVICE.pushIntentService;
        if (service == null) {
            return null;
        }
        return new Intent(context, service)
                .setAction(AliyunMessageIntentService.ACTION_NOTIFICATION_OPENED)
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, title)
                .putExtra(AliyunMessageIntentService.EXTRA_SUMMARY, summary)
                .putExtra(AliyunMessageIntentService.EXTRA_EXTRA_MAP, extraMap);
    }

    private static final class LocalCloudPushService implements CloudPushService {
        private static final String TAG = "CloudPushService";

        private final String deviceId = UUID.randomUUID().toString().replace("-", "");
        private final Set<String> aliases = new LinkedHashSet<>();
        private int logLevel;
        private String account;
        private Class<? extends AliyunMessageIntentService> pushIntentService;

        @Override
        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            log("register, app key " + (config == null ? null : config.appKey) + ", device id " + deviceId);
            succeed(callback, deviceId);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass) {
            this.pushIntentService = serviceClass;
            log("push intent service " + serviceClass);
        }

        @Override
        public synchronized void addAlias(String alias, CommonCallback callback) {
            aliases.add(alias);
            log("alias added: " + alias);
            succeed(callback, "success");
        }

        @Override
        public synchronized void bindAccount(String account, CommonCallback callback) {
            this.account = account;
            log("account bound: " + account);
            succeed(callback, "success");
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            log("account unbound: " + account);
            this.account = null;
            succeed(callback, "success");
        }

        private void succeed(final CommonCallback callback, final String response) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }

        private void log(String message) {
            if (logLevel > 0) {
                Log.i(TAG, message);
            }
        }
    }
}
