/*
 * All fields are nullable, so callers must check each flag, amount and list for null; amounts are
 * strings, and only goodsList2 is var, so it can be replaced after construction.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

import com.obmetia.cdflehu.deal.module.order.bean.PriceInfoItem

data class RefundGoodsAmountResp(
    val calculateNote: String?,
    val canRefund: Boolean?,
    val goodsList: List<RefundSelectGoodsEntity>?,
    val newAmount: String?,
    val oldAmount: String?,
    val priceDifference: String?,
    val reConfirm: Boolean?,
    val reason: String?,
    val refundAmount: String?,
    val cdfIntegral: String?,
    val noStockRefundNote: String?,
    var goodsList2: List<RefundSelectGoodsSectionEntity>?,
    val baiHuaIntegral: String?,
    val integralPostageList: MutableList<PriceInfoItem>?
)
