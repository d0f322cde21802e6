/*
 * Throttles taps on the cart entry text view, then navigates to the cart page and records a
 * cart-entry event for the activity. The last accepted tap time is stored on clickedView and
 * compared against clickInterval.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatTextView

import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CartEntryClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // Any Checkable view passes whatever the elapsed time. Other views need more than
        // clickInterval milliseconds since the stored time.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as AppCompatTextView).also {
                Navigation.toCartPage()
                DealTrack.trackCartEntryClick(activity)
            }
        }
        // This is reported on every tap, throttled or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
