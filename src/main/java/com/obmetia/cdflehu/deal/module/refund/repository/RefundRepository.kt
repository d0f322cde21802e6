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
 * Every call passes the same loadState to the converter, so all requests from this repository
 * report into one LiveData.
 */
class RefundRepository(private val loadState: MutableLiveData<State>) : DealBaseRepository() {

    suspend fun getCanRefundGoodsList(req: OrderDetailReq): RefundSelectGoodsResp {
        val dataBaseResp = getDealApiService().getCanRefundGoodsList(req)
        return dataConvert(dataBaseResp, loadState)
    }

    suspend fun getRefundGoodsAmount(req: RefundGoodsAmountReq): RefundGoodsAmountResp {
        val dataBaseResp = getDealApiService().getRefundGoodsAmount(req)
        return dataConvert(dataBaseResp, loadState)
    }

    /**
     * Takes the same request type as getRefundGoodsAmount, so one built request can serve both the
     * amount query and the refund itself.
     */
    suspend fun refundGoods(req: RefundGoodsAmountReq): MutableList<String> {
        val dataBaseResp = getDealApiService().refundGoods(req)
        return dataConvert(dataBaseResp, loadState)
    }

    suspend fun getRefundDetail(req: RefundDetailReq): RefundDetailResp {
        val dataBaseResp = getDealApiService().getRefundDetail(req)
        return dataConvert(dataBaseResp, loadState)
    }

    suspend fun pushSetting(req: PushSettingReq): CommonBody {
        val dataBaseResp = getDealApiService().pushSetting(req)
        // Goes through dataConvert2 and returns CommonBody, unlike the other calls, which use
        // dataConvert for their typed result.
        return dataConvert2(dataBaseResp, loadState)
    }

}
