/*
 * No-argument callback that shows loading, waits 2333 ms on the main dispatcher, then reloads the
 * order detail through initData.
 */
package com.obmetia.cdflehu.deal.module.order

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 延时后刷新订单详情 */
internal class ShippedRefreshAction(private val activity: OrderDetailActivity) :
    () -> Unit {
    override fun invoke() {
        // Clearing the view model cancels the pending reload.
        activity.mViewModel.viewModelScope.launch(Dispatchers.Main) {
            activity.showDefaultLoading()
            delay(2333)
            activity.initData()
        }
    }
}
