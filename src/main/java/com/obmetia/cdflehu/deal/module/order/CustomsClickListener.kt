/*
 * Opens the customs information route with the activity's current customs info, and throttles
 * repeat clicks by the same last-click-time rule as the other order confirmation listeners.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CustomsClickListener : View.OnClickListener {
    private var thisSingleClick: View
    private var time: Long
    private var activity: OrderConfirmActivity

    constructor(thisSingleClick: View, time: Long, activity: OrderConfirmActivity) {
        this.thisSingleClick = thisSingleClick
        this.time = time
        this.activity = activity
    }

    override fun onClick(p0: View?) {
        val currentTime = System.currentTimeMillis()
        // The stored last click time is updated only when a click passes, so dropped clicks don't
        // extend the wait; Checkable views are never throttled.
        if ((currentTime - thisSingleClick.getLastClickTime()) > time || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentTime)
            // The view must be a ConstraintLayout, or this cast throws before navigation.
            val vv = thisSingleClick as ConstraintLayout
            ARouter.getInstance().build("/user/customs").withObject("customsInfo", activity.mCurrCustomsInfo).navigation()
        }
        // Tracking runs on every click, throttled or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
