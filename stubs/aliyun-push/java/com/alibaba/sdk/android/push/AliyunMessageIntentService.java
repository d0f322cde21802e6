// Stand-in for Aliyun mobile push's AliyunMessageIntentService, written for this project; not the
// library's code. The SDK hands pushes to the service class given to
// CloudPushService.setPushIntentService, which must extend this class (the app's
// push.service.PushMessageIntentService). No push server is reached here, so no intent ever
// arrives and the hooks below are never called by the stand-in; a subclass overrides the ones it
// handles.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is ever delivered by the stand-in push service.
    }

    /** A notification arrived. */
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /** The user opened a notification; extraMap is the JSON text of its extra fields. */
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /** A notification was removed. */
    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
