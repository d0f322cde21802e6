/*
 * Selects all cart goods through the fragment when the select-all image is tapped, subject to the
 * elapsed-time throttle kept per view. Each tap, kept or dropped, is reported to analytics.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SelectAllClickListener(private val singleClick: View, private val time: Long, private val fragment: CartFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
            // The cast requires singleClick to be an AppCompatImageView, and any other type throws
            // before selectedAll runs.
            val appCompatImageView = (singleClick as AppCompatImageView)
            fragment.selectedAll()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
