/*
 * Suspends until the repository cancels the order, then publishes the returned string on the given
 * LiveData.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq

internal suspend fun OrderViewModel.cancelOrderLive(
    liveData: MutableLiveData<String>,
    req: OrderDetailReq
) {
    liveData.value = mRepository.cancelOrder(req)
}
