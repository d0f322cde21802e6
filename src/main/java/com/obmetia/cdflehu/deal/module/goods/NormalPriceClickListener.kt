/*
 * Opens the coupon dialog with its default argument when a RelativeLayout is tapped. It opens only
 * when more than time milliseconds have passed since the last tap recorded for thisSingleClick, or
 * on every tap when that view is Checkable.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class NormalPriceClickListener(
    private val thisSingleClick: View,
    private val time: Long,
    private val activity: GoodsDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - getLastClickTime(thisSingleClick) > time || thisSingleClick is Checkable) {
            setLastClickTime(thisSingleClick, currentTime)
            (thisSingleClick as RelativeLayout).run {
                activity.showCouponDialog()
            }
        }
        // Reported even when the tap was throttled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
