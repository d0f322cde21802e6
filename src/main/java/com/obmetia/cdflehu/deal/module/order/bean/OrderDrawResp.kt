/*
 * Holds the draw result text and status for an order; orderId alone is mutable and defaults to
 * null.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderDrawResp(
    val content: String?,
    val status: String?,
    val subContent: String?,
    val subTitle: String?,
    val title: String?,
    var orderId: String? = null,
    val note: String?
)
