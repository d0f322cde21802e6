/*
 * Requests the amount for a merged-payment order and sets the response, possibly null, on the
 * caller's LiveData.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderAmountResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderMergePayReq

internal suspend fun OrderViewModel.orderAmountRequest(
    liveData: MutableLiveData<OrderAmountResp?>,
    orderDetailReq: OrderMergePayReq
) {
    liveData.value = mRepository.orderAmount(orderDetailReq)
}
