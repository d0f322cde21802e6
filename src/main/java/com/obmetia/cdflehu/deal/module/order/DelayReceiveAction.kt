/*
 * Extends the receipt deadline for one order when invoked. A non-null response shows a toast,
 * replaces the view model's order detail directly instead of reloading it, and posts
 * EXTENDED_SUCCESS.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq

// 申请延长收货
internal class DelayReceiveAction(
    private val activity: OrderDetailActivity,
    private val orderId: String
) : () -> Unit {

    override fun invoke() {
        execute()
    }

    private fun execute() {
        activity.mViewModel.delayReceive(OrderDetailReq(orderId)).observe(activity) {
            it?.let {
                "申请延长收货成功".showToast(activity, 0)
                // Pushes the returned detail into mOrderDetailResp, so anything observing that
                // LiveData gets the updated order.
                activity.mViewModel.mOrderDetailResp.value = it
                EventBusUtils.notifyEvent(EventType.EXTENDED_SUCCESS, "", "")
            }
        }
    }
}
