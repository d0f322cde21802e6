/*
 * Builds a promotion-goods search request from the page, order, sale type and optional keys, keeps
 * it in lastReq and posts the repository's response to mPromotionGoods. The work runs through
 * initiateRequest with loadState. pageSize and filter are read from the fields when the request
 * runs, so set them beforehand.
 */
package com.obmetia.cdflehu.deal.module.goods.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionGoodsResp
import com.obmetia.cdflehu.deal.module.goods.repository.GoodsRepository
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel

class PromotionViewModel : BaseViewModel<GoodsRepository>() {

    var mPromotionGoods: MutableLiveData<PromotionGoodsResp> = MutableLiveData()

    /**
     * Holds the request from the latest getPromotionGoodsData call and is overwritten on each
     * call.
     */
    var lastReq: SearchGoodsListReq? = null

    var pageSize: Int = 30
    var filter: SearchFilter? = null

    fun getPromotionGoodsData(
        goodsId: String,
        activityId: String,
        pageNumber: Int,
        saleType: String? = null,
        order: Int,
        keys: String?,
        isNew: Boolean
    ) {
        initiateRequest({
            val facetIdAttrTermIdsMap = mapOf<String, String>().toMutableMap()
            // Keys, when given, go under map entry "3"; otherwise the map stays empty.
            keys?.apply { facetIdAttrTermIdsMap["3"] = this }
            // A null saleType is sent as "1", and isNew is sent as "1" or "0".
            val saleTypeValue = saleType ?: "1"

            val isTransformPrice = if (isNew) "1" else "0"
            lastReq = SearchGoodsListReq(
                pageNumber = pageNumber,
                order = order,
                pageSize = pageSize,
                keys = facetIdAttrTermIdsMap,
                filter = filter,
                sceneId = 20,
                goodsID = goodsId,
                saleType = saleTypeValue,
                goodsActivityId = activityId,
                isNew = isTransformPrice
            )
            mPromotionGoods.value =
                mRepository.getPromotionGoodsNew(lastReq!!).apply {
                    // The activity id is copied onto the response before it is posted.
                    this.activityId = activityId
                }
        }, loadState)
    }
}
