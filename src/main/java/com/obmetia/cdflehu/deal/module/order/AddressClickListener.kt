/*
 * Opens the address list route from order confirmation, flagged as coming from an order and
 * carrying the activity's merchant ids, and drops repeat clicks that arrive within the given
 * interval.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class AddressClickListener : View.OnClickListener {
    private var thisSingleClick: View
    private var time: Long
    private var activity:OrderConfirmActivity

    constructor(thisSingleClick: View, time: Long, activity: OrderConfirmActivity) {
        this.thisSingleClick = thisSingleClick
        this.time = time
        this.activity = activity
    }

    override fun onClick(p0: View?) {
        val currentTime = System.currentTimeMillis()
        // Passes when more than time ms have gone by since the view's stored last click, or always
        // for a Checkable view; with time 500, a click 300 ms after the last one is dropped.
        if ((currentTime - thisSingleClick.getLastClickTime()) > time || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentTime)
            // The view must be a LinearLayout, or this cast throws before navigation.
            val vv: LinearLayout = thisSingleClick as LinearLayout
            ARouter.getInstance().build("/user/addressList")
                .withBoolean("isFromOrder", true)
                .withObject("merchantIds", activity.getReqMerchantIds())
                .navigation()
        }
        // Tracking runs on every click, throttled or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
