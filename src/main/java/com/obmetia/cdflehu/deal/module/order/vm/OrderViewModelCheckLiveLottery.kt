/*
 * Fetches the lottery-draw result for an order from the repository and assigns it, possibly null,
 * to the supplied LiveData.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawResp

internal suspend fun OrderViewModel.checkLiveLotteryLive(
    mOrderDraw: MutableLiveData<OrderDrawResp>,
    req: OrderDrawReq
) {
    val orderDraw = mRepository.checkLiveLottery(req)
    mOrderDraw.value = orderDraw
}
