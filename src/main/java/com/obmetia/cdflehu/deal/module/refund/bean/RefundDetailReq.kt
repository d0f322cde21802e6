/*
 * Pairs an order id with a refund number; either may be null, and nothing checks them.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

data class RefundDetailReq(
    val orderId: String?,
    val refundNo: String?
)
