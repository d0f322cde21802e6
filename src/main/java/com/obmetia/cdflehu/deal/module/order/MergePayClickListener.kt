/*
 * Handles the merge-pay button: a throttled click asks the view model for the amount due on the
 * order together with its ancestor order. OrderAmountObserver receives the result along with that
 * ancestor id.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.module.order.bean.OrderMergePayReq
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/** 合并付款点击 */
class MergePayClickListener(
    private val clickedView: View,
    private val minInterval: Long,
    private val activity: OrderDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > minInterval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            clickedView as TextView
            // Only orders whose loaded detail carries an ancestorOrderId trigger the request.
            // Otherwise the click is only recorded for throttling and tracking.
            activity.mData?.ancestorOrderId?.let { ancestorOrderId ->
                activity.mViewModel.orderAmount(
                    OrderMergePayReq(
                        activity.orderId!!,
                        ancestorOrderId
                    )
                ).observe(activity, OrderAmountObserver(activity, ancestorOrderId))
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
