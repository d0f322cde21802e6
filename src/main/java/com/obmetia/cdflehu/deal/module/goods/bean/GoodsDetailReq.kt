/*
 * Goods detail request data: goodsID is required, and the other fields may be null.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class GoodsDetailReq(
    val goodsID: String,
    val purchaseType: String?,
    val clientTime: String?,
    val lehuCode: String? //乐乎码
)
