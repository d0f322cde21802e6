/*
 * Cancels an order when invoked as a no-argument callback. It sends the cancel request through the
 * activity's view model and, once a non-null result arrives, toasts success. It then shows
 * loading, waits 2333 ms, reloads the order detail and broadcasts an order-cancel event.
 */
package com.obmetia.cdflehu.deal.module.order

import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 申请取消订单
internal class CancelOrderAction(
    private val activity: OrderDetailActivity,
    private val orderId: String
) : () -> Unit {

    override fun invoke() {
        execute()
    }

    private fun execute() {
        activity.mViewModel.cancelOrder(OrderDetailReq(orderId)).observe(activity) {
            // A null result produces no toast and no reload.
            it?.let {
                "申请取消成功".showToast(activity, 0)
                reloadAfterDelay()
            }
        }
    }

    /** 延时后刷新订单详情，并通知订单已取消 */
    private fun reloadAfterDelay() {
        // Launched in viewModelScope, so the pending reload is cancelled if the view model is
        // cleared during the wait.
        activity.mViewModel.viewModelScope.launch(Dispatchers.Main) {
            activity.showDefaultLoading()
            delay(2333)
            activity.initData()
            EventBusUtils.notifyEvent(EventType.ORDER_CANCEL, "", "")
        }
    }
}
