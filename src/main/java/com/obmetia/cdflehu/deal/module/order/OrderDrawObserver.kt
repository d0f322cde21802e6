/*
 * Reacts to a non-null draw result by logging a lottery tracking event and then opening the draw
 * dialog for the current order.
 */
package com.obmetia.cdflehu.deal.module.order

import androidx.lifecycle.Observer

import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawResp
import com.obmetia.cdflehu.deal.module.order.view.OrderDrawDialog

/**
 * 中签
 */
internal class OrderDrawObserver(private val activity: OrderDetailActivity) :
    Observer<OrderDrawResp?> {
    override fun onChanged(resp: OrderDrawResp?) {
        if (resp != null) {
            DealTrack.orderToLiveLottery(
                activity,
                activity.mData?.ancestorOrderId,
                activity.mData?.orderId
            )
            // Overwrites the result's orderId with the activity's, so the dialog receives the
            // activity's order ID whatever the response held.
            resp.orderId = activity.orderId

            OrderDrawDialog(activity, resp, activity.mViewModel).show()
        }
    }
}
