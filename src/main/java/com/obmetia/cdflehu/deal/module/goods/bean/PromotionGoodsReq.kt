/*
 * Mutable paging request keyed by activity, goods and sale type.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class PromotionGoodsReq
(
    var activityId: String,
    var goodsID: String,
    var pageNumber: Int,
    var pageSize: Int,
    var saleType: String
)
