package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * Only goodsID is required; merchantID and purchaseType may be null.
 */
data class CouponListReq(
    /**商品ID  */
    var goodsID: String,
    /**商家ID默认传O  */
    var merchantID: String?,
    /**购买方式，0 单独购买，1 活动价购买  */
    var purchaseType: String?
)
