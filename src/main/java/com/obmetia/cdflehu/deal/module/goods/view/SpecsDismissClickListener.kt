/*
 * Click listener that closes a GoodsSpecsView. A click counts only if more than time ms have
 * passed since the last click recorded for the watched view, or if that view is Checkable. The
 * analytics auto-tracker reports the click whether or not it was acted on.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SpecsDismissClickListener(
    private val singleClickView: View,
    private val time: Long,
    private val specsView: GoodsSpecsView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - getLastClickTime(singleClickView) > time || singleClickView is Checkable) {
            setLastClickTime(singleClickView, clickTime)
            val iv = singleClickView as AppCompatImageView
            specsView.dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
