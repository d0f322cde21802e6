/*
 * Suspends until the repository confirms receipt of the order, then publishes the returned string
 * to the LiveData.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq

internal suspend fun OrderViewModel.confirmReceiveLive(
    liveData: MutableLiveData<String>,
    req: OrderDetailReq
) {
    liveData.value = mRepository.confirmReceive(req)
}
