/*
 * Debug-panel entry that opens NetworkInfoActivity from the current activity when clicked and
 * reports the click as handled.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.obmetia.cdflehu.debugtool.R
import com.didichuxing.doraemonkit.kit.AbstractKit

class AppRequestLogKit : AbstractKit() {
    override fun onAppInit(context: Context?) {

    }

    override fun getName(): Int {
        return R.string.request_log
    }

    override fun getIcon(): Int {
        return R.drawable.ic_debug_ball_round
    }


    override fun onClickWithReturn(activity: Activity): Boolean {
        activity.let {
            // The explicit intent starts from the activity that was clicked, so no new-task flag
            // is needed.
            val intent = Intent(it,NetworkInfoActivity::class.java)
            it.startActivity(intent)
        }
        return true
    }
}
