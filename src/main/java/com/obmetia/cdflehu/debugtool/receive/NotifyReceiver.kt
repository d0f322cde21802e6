/*
 * Broadcast receiver that toggles the debug dialog on the activity recorded in DebugToolHelper. On
 * each broadcast it opens DebugDialogFragment under a fixed tag, or dismisses the visible one if
 * it is already shown. When the app is judged not to be in the foreground, the toggle is delayed
 * 200 ms on the main looper.
 */
package com.obmetia.cdflehu.debugtool.receive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import com.obmetia.cdflehu.debugtool.helper.DebugToolHelper
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.obmetia.cdflehu.debugtool.ui.DebugDialogFragment
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class NotifyReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Action
         */
        const val NOTIFY_DIALOG_ACTION = "com.obmetia.cdflehu.debugtool.notify_dialog_action"

        /**
         * 显示对话框
         */
        private fun showDialog() {
            val  activity = DebugToolHelper.lastActivity

            // Without a recorded, live activity there is nothing to attach the dialog to, so the
            // broadcast is ignored.
            if (activity == null || activity.isFinishing) {
                return
            }

            //防止装载多个相同的DialogFragment
            val fragment = activity.supportFragmentManager.findFragmentByTag("lmDialog")
            // A visible instance is dismissed instead of adding a second one; a hidden instance
            // falls through, and a new fragment is shown under the same tag.
            if (fragment != null) {
                if (!fragment.isHidden) {
                    if (fragment is DialogFragment) {
                        fragment.dismiss()
                    }
                    return
                }
            }
            DebugDialogFragment().show(activity.supportFragmentManager, "lmDialog")

        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Passes the broadcast to the analytics auto-track helper before any handling.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
        val service = DebugToolUtil.provide<IDebugToolService>("/debugTool/functionCallBack")
        if (!DebugToolUtil.isAppForeground(service?.app())) {
            Handler(Looper.getMainLooper()).postDelayed({ showDialog() }, 200)
        } else {
            showDialog()
        }
    }

}
