/*
 * Handles the logistics button: a throttled click requests the logistics list for the activity's
 * order. It passes the response to an OrderLogisticsObserver that is bound to the activity's
 * lifecycle.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsReq
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/** 物流点击 */
class LogisticsClickListener(
    private val clickedView: View,
    private val minInterval: Long,
    private val activity: OrderDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > minInterval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            clickedView as TextView
            // With a null orderId no request is made, though the click still resets the throttle
            // because lastClickTime was already updated.
            activity.orderId?.let { soNo ->
                activity.mViewModel.getOrderLogisticsList(OrderLogisticsReq(soNo))
                    .observe(activity, OrderLogisticsObserver(activity))
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
