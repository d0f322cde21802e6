// Stand-in for Aliyun mobile push's AliyunMessageIntentService, written for this project; not the
// library's code. The SDK hands pushes to the service class given to
// CloudPushService.setPushIntentService, which must extend this class (the app's
// push.service.PushMessageIntentService). No push server is reached here; an intent built by
// noonesdk.PushServiceFactory.notificationOpenedIntent (what the push channel delivers when the
// user opens a notification) or carrying one of the actions below is passed on to the hook of its
// kind, which a subclass overrides.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public static final String ACTION_NOTIFICATION_RECEIVED = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    /** Extras of the intents: title, summary, the extra fields (JSON text) and the message id. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_MESSAGE_ID = "msgId";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        switch (intent.getAction()) {
            case ACTION_NOTIFICATION_RECEIVED: {
                Map<String, String> extras = new HashMap<>();
                Bundle b = intent.getBundleExtra(EXTRA_EXTRA_MAP);
                if (b != null) {
                    for (String key : b.keySet()) {
                        extras.put(key, b.getString(key));
                    }
                }
                onNotification(this, title, summary, extras);
                break;
            }
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(this, title, summary, intent.getStringExtra(EXTRA_EXTRA_MAP));
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(this, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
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
