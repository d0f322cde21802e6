/*
 * Starts goods sharing on the activity when the share image view is tapped. Taps within
 * clickInterval of the last accepted tap are dropped, and that time is stored on clickedView.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ShareClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // Checkable views bypass the interval. Every other view needs strictly more than
        // clickInterval milliseconds to pass.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as ImageView).also { activity.goodsShare() }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
