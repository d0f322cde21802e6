/*
 * Carries a refund's detail, with amounts and integral values kept as strings, so no numeric
 * parsing happens here. Every field is nullable except progressList, which must be a non-null
 * list.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

import com.obmetia.cdflehu.deal.module.order.bean.PriceInfoItem

/**
 * goodsList2 and baiHuaIntegral are var, so callers may replace them after construction; all other
 * fields stay fixed.
 */
data class RefundDetailResp(
    val amount: String?,
    val goodsList: List<RefundSelectGoodsEntity>?,
    val merchantId: String?,
    val merchantName: String?,
    val orderId: String?,
    val progressList: List<ProgressItem>,
    val refundNo: String?,
    val refundStatus: String?,
    val calculateNote: String?,
    val newAmount: String?,
    val oldAmount: String?,
    val priceDifference: String?,
    val reConfirm: Boolean?,
    val refundAmount: String?,
    val cdfIntegral: String?,
    var goodsList2: MutableList<RefundSelectGoodsSectionEntity>?,
    var baiHuaIntegral: String?,
    val integralPostageList: List<PriceInfoItem>?

)
