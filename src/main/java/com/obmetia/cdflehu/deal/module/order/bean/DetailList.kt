/*
 * Holds one merchant's goods list, plus a second list of section entities that can be reassigned
 * later.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class DetailList(
    val goodsList: List<OrderGoodsEntity>,
    val merchantId: String?,
    val merchantName: String?,
    val logisticsControl: String?,
    var goodsList2: List<OrderGoodsSectionEntity>?,
)
