/*
 * Deletes an order through the repository and sets the returned string on the caller's LiveData.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq

internal suspend fun OrderViewModel.deleteOrderRequest(
    liveData: MutableLiveData<String?>,
    orderDetailReq: OrderDetailReq
) {
    liveData.value = mRepository.deleteOrder(orderDetailReq)
}
