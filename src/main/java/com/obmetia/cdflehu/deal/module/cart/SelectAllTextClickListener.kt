/*
 * Selects all cart goods through the fragment when the select-all text is tapped, subject to the
 * per-view elapsed-time throttle. Each tap, kept or dropped, is reported to analytics.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SelectAllTextClickListener(private val singleClick: View, private val time: Long, private val fragment: CartFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        val previousClickTimestamp = getLastClickTime(singleClick)
        val currentTimestamp = System.currentTimeMillis()
        if ((currentTimestamp - previousClickTimestamp > time) || singleClick is Checkable) {
            setLastClickTime(singleClick, currentTimestamp)
            // The cast requires singleClick to be a TextView, and any other type throws before
            // selectedAll runs.
            val textView = (singleClick as TextView)
            fragment.selectedAll()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
