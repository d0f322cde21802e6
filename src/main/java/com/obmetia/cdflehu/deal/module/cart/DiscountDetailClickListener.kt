/*
 * Opens the fragment's discount detail when a tap passes the elapsed-time throttle stored on
 * singleClick, and reports each tap to analytics.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class DiscountDetailClickListener(private val singleClick: View, private val time: Long, private val fragment: CartFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
            fragment.showDiscountDetail()
        }
        // This sits outside the throttle check, so dropped taps are still tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
