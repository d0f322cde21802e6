/*
 * Carries one merchant's refundable goods twice, as a flat goodsList and as the sectioned
 * goodsList2, with merchant and cancellation details.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

data class RefundSelectGoodsRespItem(
    var goodsList: MutableList<RefundSelectGoodsEntity>,
    val merchantId: String,
    val merchantName: String?,
    val orderId: String?,
    val merchantText: String?,
    val merchantType: String?,
    val cancelType: Int?,
    val noParticalRefundNote: String?,
    var goodsList2: MutableList<RefundSelectGoodsSectionEntity>
)
