/*
 * Describes one merchant's order with its goods, string prices and status, and derives a display
 * label from the buy mode code.
 */
package com.obmetia.cdflehu.deal.module.order.bean

/**
 * Only orderId and goodsList are non-null; operationInfo, status and goodsList2 stay reassignable.
 */
data class OrderItem(
    val discountPrice: String?,
    val goodsList: List<OrderGoodsEntity>,
    val merchantId: String?,
    val merchantName: String?,
    var operationInfo: OrderOperationInfoEntity?,
    val orderId: String,
    val outOfStockInfo: String?,
    val payOrderId: String?,
    val quantity: Int?,
    val realPrice: String?,
    var status: String?,
    val totalPrice: String?,
    val userOrderId: String?,
    val ancestorOrderId: String?,
    val buyMode: String?,
    val tip: String?,
    var goodsList2: List<OrderGoodsSectionEntity>?,
) {

    // Maps the buy mode code to its display label; unknown codes are returned as-is
    val buyType: String? get() {
        // Recomputed on each read; a null buyMode reaches else and yields null, and "4" comes back
        // as "4".
        return when (buyMode) {
            "1" -> "国内购"
            "2" -> "跨境购"
            "3" -> "免税预定"
            else -> buyMode
        }
    }
}
