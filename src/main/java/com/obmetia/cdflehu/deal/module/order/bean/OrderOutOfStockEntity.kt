/*
 * Describes one out-of-stock goods line in an order: prices as strings, quantity, refund number
 * and refund status.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderOutOfStockEntity(
    val discountPrice: String?,
    val goodsId: String?,
    val goodsName: String?,
    val isDiscount: Boolean?,
    val merchantId: String?,
    val orderId: String?,
    val originalPrice: String?,
    val picture: String?,
    val quantity: Int?,
    val realPrice: String?,
    val refundNo: String?,
    val refundStatus: String?,
    val tag: String?
)
