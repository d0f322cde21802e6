/*
 * Remembers the latest srsX3ne activity through a weak reference, so it can still be
 * garbage-collected; other activity types are ignored.
 */
package com.obmetia.cdflehu.base.common

import android.app.Activity
import com.out.proxy.yjyz.srsX3ne
import java.lang.ref.WeakReference

object YJDLActivityManager {

    private var yjdlActivity: WeakReference<srsX3ne>? = null

    fun getCurrentActivity(): Activity? {
        return yjdlActivity?.get()
    }

    fun setCurrentActivity(activity: Activity) {
        if (activity is srsX3ne) {
            yjdlActivity = WeakReference(activity)
        }
    }

    fun clear(activity: Activity){
        // Clears only when the stored instance is passed, so a newer registration survives an
        // older activity's clear.
        if (activity is srsX3ne && yjdlActivity?.get() === activity) {
            yjdlActivity?.clear()
        }
    }
}
