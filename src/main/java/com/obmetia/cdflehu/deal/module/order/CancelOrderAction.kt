package com.obmetia.cdflehu.deal.module.order

import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 延时后刷新订单详情，并通知订单已取消 */
internal class CancelOrderAction(private val activity: OrderDetailActivity) :
    () -> Unit {
    override fun invoke() {
        // Runs on Main in the view model scope, so clearing that scope cancels the pending reload.
        activity.mViewModel.viewModelScope.launch(Dispatchers.Main) {
            activity.showDefaultLoading()
            delay(2333)
            activity.initData()
            // Posted only after the initData call returns, with empty extra arguments.
            EventBusUtils.notifyEvent(EventType.ORDER_CANCEL, "", "")
        }
    }
}
