package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq

// 申请取消订单
internal class CancelOrderAction(
    private val activity: OrderDetailActivity,
    private val orderId: String
) : () -> Unit {

    override fun invoke() {
        execute()
    }

    private fun execute() {
        // Bound to the activity lifecycle; a null result shows nothing. On success the detail is
        // reloaded, then other screens are notified of the cancel.
        activity.mViewModel.cancelOrder(OrderDetailReq(orderId)).observe(activity) {
            it?.let {
                "申请取消成功".showToast(activity, 0)
                activity.initData()
                EventBusUtils.notifyEvent(EventType.ORDER_CANCEL, "", "")
            }
        }
    }
}
