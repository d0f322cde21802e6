/*
 * Handles the batch refund button on the order detail screen: a throttled click logs a
 * refund-request analytics event and opens the goods selection screen for the current order,
 * reading the order ids from the activity. With a null orderId, nothing happens but the final
 * click tracking.
 */
package com.obmetia.cdflehu.deal.module.order

import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.refund.RefundSelectGoodsActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/** 批量退款点击 */
class BatchRefundClickListener(
    private val clickedView: View,
    private val minInterval: Long,
    private val activity: OrderDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Drops clicks within minInterval ms of the last accepted one; for example, with an
        // interval of 500 and the last click at 1000, a click at 1400 (gap 400) is ignored.
        // Checkable views skip the throttle.
        if (currentTime - clickedView.lastClickTime > minInterval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            clickedView as TextView
            activity.orderId?.let { soNo ->
                val orderType = activity.mData?.buyType
                val orderNo = activity.mData?.orderId
                DealTrack.applyRefund(
                    activity,
                    orderType,
                    "批量退款",
                    orderNo,
                    activity.mData?.ancestorOrderId
                )
                // The extras are keyed orderId and ancestorOrderId and come from the activity's
                // own fields, not from mData.
                activity.startActivity(
                    Intent(
                        activity,
                        RefundSelectGoodsActivity::class.java
                    ).putExtra("orderId", soNo).putExtra(
                        "ancestorOrderId",
                        activity.ancestorOrderId
                    )
                )
            }
        }
        // Runs for every tap, accepted or throttled, so analytics sees each one.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
