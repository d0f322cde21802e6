/*
 * Debug-panel entry whose click sends the dialog-toggle broadcast that NotifyReceiver handles,
 * with delivery limited to the app's own package.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.obmetia.cdflehu.debugtool.receive.NotifyReceiver
import com.didichuxing.doraemonkit.kit.AbstractKit

class AppDebugKit : AbstractKit() {

    override fun onAppInit(context: Context?) {

    }

    override fun getIcon(): Int {
        return R.drawable.ic_debug_ball_round
    }

    override fun getName(): Int {
        return R.string.debug_name
    }

    override fun onClickWithReturn(activity: Activity): Boolean {
        // If the provider gives no application, nothing is sent, yet the click still returns true.
        DebugToolUtil.getApp()?.let { app ->
            val sendIntent = Intent(NotifyReceiver.NOTIFY_DIALOG_ACTION)
            sendIntent.setPackage(app.packageName)
            app.sendBroadcast(sendIntent)
        }
        return true
    }
}
