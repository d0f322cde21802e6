/*
 * Copies the order's merchant number to the clipboard on click and shows a toast when the copy
 * reports success. Clicks that come too soon after the last accepted one are dropped.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable

import com.obmetia.cdflehu.base.util.copy2Clipboard
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 复制商户单号
 */
class CopyMerchantNumClickListener(
    private val clickedView: View,
    private val time: Long,
    private val activity: OrderDetailActivity,
    private val data: OrderDetailResp
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // With time 500, a last click at 1000 and now 1400, the gap of 400 is not above 500, so
        // nothing is copied. Checkable views always pass.
        if (currentTimeMillis - clickedView.getLastClickTime() > time || clickedView is Checkable) {
            clickedView.setLastClickTime(currentTimeMillis)
            if (activity.copy2Clipboard(data.merchantNum)) {
                "已复制到剪切板".showToast(activity, 0)
            }
        }
        // Tracking runs on every click, including dropped ones.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
