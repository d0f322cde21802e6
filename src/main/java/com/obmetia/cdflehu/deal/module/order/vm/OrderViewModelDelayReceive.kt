/*
 * Runs the delay-then-reload on the IO dispatcher and, back on the caller's context, posts the
 * reloaded detail or null to the LiveData.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OrderViewModel.delayReceiveLive(
    liveData: MutableLiveData<OrderDetailResp>,
    req: OrderDetailReq
) {
    liveData.value = withContext(Dispatchers.IO) {
        delayReceiveDetail(req)
    }
}
