/*
 * Fetches logistics entries for an order request from the repository and replaces the value of the
 * LiveData the caller passes in.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsReq

internal suspend fun OrderViewModel.getOrderLogisticsListRequest(
    mOrderLogisticsList: MutableLiveData<List<OrderLogisticsListItem>>,
    orderLogisticsReq: OrderLogisticsReq
) {
    mOrderLogisticsList.value = mRepository.logisticsList(orderLogisticsReq)
}
