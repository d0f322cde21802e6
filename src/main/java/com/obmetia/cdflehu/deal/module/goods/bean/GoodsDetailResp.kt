package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.network.base.CommonBody

/**
 * Fields kept private are exposed only through the getters below, so callers can read them but not
 * reassign them.
 */
class GoodsDetailResp : CommonBody() {
    val platFormInfoUrl: String = ""
    var goodsList: List<GoodsItemInfo>? = null
    private var brandInfo: BrandInfo? = null
    private var giftMap: Map<String, GiftMapValue>? = null
    private val termTermID: String = ""
    var serverTime: String = "" //后端返回的服务器时间
    /**
     * Nullable despite the 0 default, so readers must still handle null.
     */
    var serverTimeSeconds: Long? = 0 //后端返回的服务器时间 单位s
    private var brandID: String? = null
    private var isNewBuyPrice = false
    var specificationList: List<SpecificationInfo>? = null
    var termTermList: List<TermItemInfo>? = null

    fun getBrandID() = brandID

    fun getBrandInfo() = brandInfo

    fun getTermTermID() = termTermID

    fun getGiftMap() = giftMap

    fun isNewBuyPrice() = isNewBuyPrice
}
