/*
 * Opens the activity's coupon dialog from a text view, with repeat taps throttled by a last-click
 * time kept on clickedView. It shows the same dialog as the chip-group listener, but for a
 * different view type.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatTextView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CouponClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as AppCompatTextView).also {
                activity.showCouponDialog()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
