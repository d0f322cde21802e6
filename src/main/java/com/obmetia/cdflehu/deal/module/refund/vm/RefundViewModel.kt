/*
 * Loads refund data through RefundRepository and posts each result to its own LiveData for
 * observers. Every call runs inside initiateRequest with the shared loadState. Before posting, the
 * three list responses have their goods flattened by dataMap into goodsList2. getRefundAmount
 * changes its request in place before sending it, and pushSetting posts nothing back.
 */
package com.obmetia.cdflehu.deal.module.refund.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.refund.bean.GoodsListItem
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundDetailResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsEntity
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsResp
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsSectionEntity
import com.obmetia.cdflehu.deal.module.refund.repository.RefundRepository
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.network.initiateRequest

class RefundViewModel : BaseViewModel<RefundRepository>() {
    val refundGoodsData = MutableLiveData<RefundSelectGoodsResp>()
    val refundGoodsAmount = MutableLiveData<RefundGoodsAmountResp>()
    val refundGoods = MutableLiveData<List<String>>()
    val refundDetail = MutableLiveData<RefundDetailResp>()

    // 订单号获取可退款商品列表
    fun getRefundSelectList(orderId: String) {
        initiateRequest({
            mRepository.getCanRefundGoodsList(OrderDetailReq(orderId))?.let { it ->
                it.forEach { item ->
                    item.goodsList2 = dataMap(item.goodsList)
                }
                // The value is posted only when the repository returns non-null, so on null,
                // observers keep the previous value.
                refundGoodsData.value = it
            }

        }, loadState = loadState)
    }

    /**
     * Only the first list entry is converted, and get(0) throws if the list is non-null but empty.
     * The caller's request object is changed in place.
     */
    fun getRefundAmount(req: RefundGoodsAmountReq) {
        // Convert the plain goods ids of the first entry into goods list items
        req.list?.get(0)?.let { idList ->
            val selectGoodsListItems = arrayListOf<GoodsListItem>()
            idList.goodsIdList?.forEach { goodsId ->
                selectGoodsListItems.add(GoodsListItem(goodsId))
            }
            // Once copied, the ids travel only as goodsList items. For example, ids [a, b] become
            // two GoodsListItem entries and goodsIdList becomes null.
            idList.goodsIdList = null
            idList.goodsList = selectGoodsListItems
        }

        initiateRequest({
            mRepository.getRefundGoodsAmount(req)?.let {
                it.goodsList2 = dataMap(it.goodsList)
                refundGoodsAmount.value = it
            }
        }, loadState = loadState)
    }

    fun refundGoods(req: RefundGoodsAmountReq) {
        initiateRequest({
            // The result is posted directly, with no null check or mapping.
            refundGoods.value = mRepository.refundGoods(req)

        }, loadState = loadState)
    }

    fun getRefundDetail(req: RefundDetailReq) {
        initiateRequest({

            mRepository.getRefundDetail(req)?.let {
                it.goodsList2 = dataMap(it.goodsList)
                refundDetail.value = it
            }

        }, loadState = loadState)
    }

    /**
     * Flattens two levels into one list. An item with sub-goods gives a header entry (true,
     * titleDesc) followed by one entry per sub-good. An item without sub-goods gives one plain
     * entry. For example, A (subs x, y) and B give [header A, x, y, B]. Null input gives an empty
     * list.
     */
    private fun dataMap(goodsList: List<RefundSelectGoodsEntity>?): MutableList<RefundSelectGoodsSectionEntity> {
        val data = ArrayList<RefundSelectGoodsSectionEntity>()
        goodsList?.forEachIndexed { _, dataItem -> //二级
            if (!dataItem.subGoodsList.isNullOrEmpty()) {
                // Only items that become headers have their key blanked.
                dataItem.key = ""
                data.add(RefundSelectGoodsSectionEntity(true, dataItem.titleDesc, dataItem))
                dataItem.subGoodsList!!.forEachIndexed { _, subGoods -> //三级
                    val subGoodsSectionEntity = RefundSelectGoodsSectionEntity(subGoods)
                    data.add(subGoodsSectionEntity)
                }
            } else {
                data.add(RefundSelectGoodsSectionEntity(dataItem))
            }
        }
        return data
    }

    fun pushSetting(switchDetails: List<SwitchDetail>?) {
        initiateRequest({

            // Sends the stored device id with the given switches, and the response is not kept.
            mRepository.pushSetting(PushSettingReq(UserManager.aliPushDeviceId, switchDetails))
        }, loadState = loadState)

    }

}
