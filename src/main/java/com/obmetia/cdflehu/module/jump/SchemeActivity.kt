/*
 * Turns an incoming deep-link intent into a DeepLinkNode, hands its source_from and shareId query
 * values to SensorsManager, then forwards the node and finishes without showing any UI of its own.
 */
package com.obmetia.cdflehu.module.jump

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.LeHuApplication
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.utils.DeepLinkUtil
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class SchemeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlerDeepLink()
    }

    private fun handlerDeepLink() {
        val node=DeepLinkUtil.getDeepLinkNode(intent)
        SensorsManager.setWakeUpSourceFrom(intent?.data?.getQueryParameter("source_from"))
        SensorsManager.setWakeUpShareId(intent?.data?.getQueryParameter("shareId"))
        // Before the splash has opened, the node is routed to /app/splash; afterwards MainActivity
        // gets it directly, without the extra when null.
        if (!LeHuApplication.isSplashOpen()) {
            ARouter.getInstance().build("/app/splash")
                .withParcelable("deepLinkNode",node).navigation()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            if (node != null) {
                intent.putExtra("deepLinkNode", node)
            }
            startActivity(intent)
        }
        // Finishing in both branches keeps this activity off the back stack.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        PushAutoTrackHelper.onNewIntent(this, intent)
    }

}
