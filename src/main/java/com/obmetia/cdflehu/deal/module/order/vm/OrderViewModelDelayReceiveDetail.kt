package com.obmetia.cdflehu.deal.module.order.vm

import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp

// Delays receipt, then reloads the order detail; null when the delay request failed.
internal suspend fun OrderViewModel.delayReceiveDetail(req: OrderDetailReq): OrderDetailResp? {
    if (mRepository.delayReceive(req) == null) return null
    // Reloads with the same request, so the detail reflects the order after the delay.
    return mRepository.getOrderDetail(req)
}
