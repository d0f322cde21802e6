/*
 * Finishes the goods detail activity when the image view is tapped, dropping repeat taps made
 * within clickInterval. The last-click time is stored on clickedView.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class FinishClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // The stored time is updated only here, so dropped taps never extend the wait.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as ImageView).also { activity.finish() }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
