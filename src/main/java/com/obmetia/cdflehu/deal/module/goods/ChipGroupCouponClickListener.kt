/*
 * Opens the activity's coupon dialog when the coupon chip group is tapped, ignoring taps that come
 * within clickInterval of the last accepted one. That time is read from and written to
 * clickedView.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.google.android.material.chip.ChipGroup
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ChipGroupCouponClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as ChipGroup).also {
                activity.showCouponDialog()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
