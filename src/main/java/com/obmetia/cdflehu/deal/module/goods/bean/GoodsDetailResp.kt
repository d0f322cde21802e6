package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.network.base.CommonBody

/**
 * Fields with a private setter can be read by callers but not reassigned.
 */
class GoodsDetailResp : CommonBody() {
    val platFormInfoUrl: String = ""
    var goodsList: List<GoodsItemInfo>? = null
    var brandInfo: BrandInfo? = null
        private set
    var giftMap: Map<String, GiftMapValue>? = null
        private set
    val termTermID: String = ""
    var serverTime: String = "" //后端返回的服务器时间
    /**
     * Nullable despite the 0 default, so readers must still handle null.
     */
    var serverTimeSeconds: Long? = 0 //后端返回的服务器时间 单位s
    var brandID: String? = null
        private set
    var isNewBuyPrice = false
        private set
    var specificationList: List<SpecificationInfo>? = null
    var termTermList: List<TermItemInfo>? = null
}
