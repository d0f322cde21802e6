/*
 * Opens the specs selector in default mode from the buy-mode row and records an entry event
 * labelled with the buy-mode string. Taps are throttled through a last-click time kept on
 * clickedView. This listener performs the same action as the default specs listener, but sends a
 * different tracking label.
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

class GoodsBuyModeClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // With clickInterval 1000 and a stored time of 5000, a tap at 6000 is ignored because 1000
        // is not greater than 1000.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as ConstraintLayout).also {
                activity.gotoSpecsView(SpecsPageSourceFrom.SPECS_DEFAULT)
                DealTrack.trackGoodsDetailEntry(activity, "购买方式")

            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
