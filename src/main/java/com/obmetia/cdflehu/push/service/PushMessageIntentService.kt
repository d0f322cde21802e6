package com.obmetia.cdflehu.push.service

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.obmetia.cdflehu.push.PushConstant
import com.obmetia.cdflehu.push.PushUtils
import com.obmetia.cdflehu.push.arouter.IPushService

/**
 * Receives the app's pushes from the push SDK (set by PushManager.setIntentService). Opening a
 * notification follows the link in its extras through IPushService.goDeepLink, or just brings
 * the app to the front when it carries none.
 */
class PushMessageIntentService : AliyunMessageIntentService() {

    override fun onNotification(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?
    ) {
        Log.i(TAG, "onNotification title:$title summary:$summary extra:$extraMap")
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.i(TAG, "onNotificationOpened title:$title summary:$summary extra:$extraMap")
        val extras = PushUtils.json2Map(extraMap ?: "")
        val link = extras[KEY_LINK_URL]
        val pushService = PushUtils.provide<IPushService>(PushConstant.Path.AROUTER_PUSH_FUNCTION_CALLBACK)
        if (context == null || pushService == null || link.isNullOrEmpty()) {
            PushUtils.bringToForegroundByLaunchIntent()
            return
        }
        pushService.goDeepLink(context, link)
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        Log.i(TAG, "onNotificationRemoved messageId:$messageId")
    }

    companion object {
        private const val TAG = "PushMessageIntentService"

        /** Extra field of a push that holds the link to open. */
        const val KEY_LINK_URL = "url"
    }
}
