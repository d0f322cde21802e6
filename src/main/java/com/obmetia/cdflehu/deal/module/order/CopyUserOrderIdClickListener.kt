/*
 * Copies the order's user order ID to the clipboard on click, using the same per-view click
 * throttle as the merchant-number copier.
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
 * 复制用户单号
 */
class CopyUserOrderIdClickListener(
    private val clickedView: View,
    private val time: Long,
    private val activity: OrderDetailActivity,
    private val data: OrderDetailResp
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - clickedView.getLastClickTime() > time || clickedView is Checkable) {
            // Storing the time on clickedView before copying makes any click within the next time
            // milliseconds fail the check above.
            clickedView.setLastClickTime(currentTimeMillis)
            // A null userOrderId becomes an empty string, so a copy is still attempted.
            if (activity.copy2Clipboard(data.userOrderId ?: "")) {
                "已复制到剪切板".showToast(activity, 0)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
