/*
 * Opens the apolloNoticeToBuyUrl link through Navigation when a text view is tapped, at most once
 * per time milliseconds unless the view is Checkable. A null or empty link leaves only the
 * analytics report.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class NoticeViewClickListener(
    private val thisSingleClick: View,
    private val time: Long,
    private val apolloNoticeToBuyUrl: String?,
    private val activity: GoodsDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - getLastClickTime(thisSingleClick) > time || thisSingleClick is Checkable) {

            setLastClickTime(thisSingleClick, currentTime)
            (thisSingleClick as AppCompatTextView).run {
                if (!apolloNoticeToBuyUrl.isNullOrEmpty()) {
                    Navigation.to(activity, apolloNoticeToBuyUrl)
                }
            }
        }
        // Tracked on every tap, including throttled ones.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
