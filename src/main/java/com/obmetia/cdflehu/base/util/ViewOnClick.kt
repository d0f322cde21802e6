/*
 * Debounces clicks on any View: the time of the last accepted click is kept in the view's own tag,
 * and both singleClick forms install a listener that runs the action only when more than the given
 * interval has passed since then. Checkable views skip the interval. Every click, accepted or
 * dropped, is still reported to SensorsDataAutoTrackHelper.
 */
package com.obmetia.cdflehu.base.util

import android.view.View
import android.widget.Checkable

import com.obmetia.cdflehu.base.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * A view never clicked reads as 0, so its first click passes the interval check.
 */
var <T : View> T.lastClickTime: Long
    get() = (getTag(R.id.sem_managed_dialog_context_id) as? Long) ?: 0L
    set(value) {
        setTag(R.id.sem_managed_dialog_context_id, value)
    }

inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    this.setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // Example with the default 800 ms: a click at 1300 after one accepted at 500 is dropped,
        // since 800 is not above 800. A Checkable view passes every time, whatever the timing.
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            block(this)
        }
        // This runs after the check, so dropped clicks are tracked as well.
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
}

inline fun <T : View> T.singleClick(onClickListener: View.OnClickListener, time: Long = 800) {
    this.setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - this.lastClickTime > time || this is Checkable) {
            this.lastClickTime = currentTimeMillis
            onClickListener.onClick(this)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
}

/**
 * Function forms of [lastClickTime] that the click listeners call: `view.getLastClickTime()`,
 * `getLastClickTime(view)`, `view.setLastClickTime(t)` and `setLastClickTime(view, t)`. The JVM
 * names differ from the property's own accessors, which already take these signatures.
 */
@JvmName("lastClickTimeOf")
fun View.getLastClickTime(): Long = lastClickTime

@JvmName("lastClickTimeOfView")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("storeLastClickTime")
fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

@JvmName("storeLastClickTimeOfView")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}
