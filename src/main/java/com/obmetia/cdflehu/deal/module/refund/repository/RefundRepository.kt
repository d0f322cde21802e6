/*
 * Fetches and submits refund data through the deal API service inherited from DealBaseRepository.
 * Each suspend method makes one service call and converts the response with the loadState it was
 * built with. That conversion gives the method its return value, and the calls do not depend on
 * each other's order.
 */
package com.obmetia.cdflehu.deal.module.refund.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.deal.common.repository.DealBaseRepository
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsResp
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.dataConvert2

/**
 * loadState is owned by the caller and shared by every call, so all requests made through one
 * instance report to the same LiveData.
 */
class RefundRepository(private val loadState: MutableLiveData<State>) : DealBaseRepository() {

    suspend fun getCanRefundGoodsList(req: OrderDetailReq): RefundSelectGoodsResp? {
        val dataBaseResp = dealApiService.getCanRefundGoodsList(req)
        return dataBaseResp.dataConvert(loadState)
    }

    suspend fun getRefundGoodsAmount(req: RefundGoodsAmountReq): RefundGoodsAmountResp? {
        val dataBaseResp = dealApiService.getRefundGoodsAmount(req)
        return dataBaseResp.dataConvert(loadState)
    }

    /**
     * Takes the same request type as getRefundGoodsAmount, so one request object can be used to
     * quote an amount and then submit it.
     */
    suspend fun refundGoods(req: RefundGoodsAmountReq): List<String>? {
        val dataBaseResp = dealApiService.refundGoods(req)
        return dataBaseResp.dataConvert(loadState)
    }

    suspend fun getRefundDetail(req: RefundDetailReq): RefundDetailResp? {
        val dataBaseResp = dealApiService.getRefundDetail(req)
        return dataBaseResp.dataConvert(loadState)
    }

    /**
     * Uses dataConvert2 instead of dataConvert, so it returns a non-null CommonBody.
     */
    suspend fun pushSetting(req: PushSettingReq): CommonBody {
        val dataBaseResp = dealApiService.pushSetting(req)
        return dataBaseResp.dataConvert2(loadState)
    }

}
