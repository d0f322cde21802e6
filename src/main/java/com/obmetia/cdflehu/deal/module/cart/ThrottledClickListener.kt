/*
 * Applies the shared elapsed-time throttle to a view, updating its stored timestamp only when a
 * tap passes. A tap passes when more than time ms have elapsed since that timestamp, or always for
 * Checkable views.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ThrottledClickListener(private val singleClick: View, private val time: Long):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        // Only records the click time; no further action is bound to this view
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
        }
        // This runs outside the check, so each tap is tracked even when the timestamp is left
        // unchanged.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
