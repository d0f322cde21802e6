/*
 * Opens the fragment's discount detail from the image view once a tap passes the elapsed-time
 * throttle recorded on singleClick. It reports each tap to analytics.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class DiscountDetailImageClickListener(private val singleClick: View, private val time: Long, private val fragment: CartFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
            // The cast requires singleClick to be an AppCompatImageView. Any other view type
            // throws ClassCastException here, before the detail opens.
            val appCompatImageView = (singleClick as AppCompatImageView)
            fragment.showDiscountDetail()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
