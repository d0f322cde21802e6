/*
 * Opens the specs selector in default mode from the specs row and records an entry event labelled
 * with the specs string. Repeat taps within clickInterval of the last accepted tap do nothing
 * except the analytics report. The last accepted tap time is stored on clickedView.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable

import androidx.constraintlayout.widget.ConstraintLayout

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.view.SpecsPageSourceFrom
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SpecsDefaultClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // The view's stored click time is overwritten before the cast, even if the cast then
        // fails.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as ConstraintLayout).also {
                activity.gotoSpecsView(SpecsPageSourceFrom.SPECS_DEFAULT)
                // The label string is the only difference from the buy-mode listener.
                DealTrack.trackGoodsDetailEntry(activity, "选择规格")

            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
