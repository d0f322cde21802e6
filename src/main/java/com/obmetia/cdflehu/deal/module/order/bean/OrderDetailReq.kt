/*
 * Request body naming one order by its id, which cannot be null.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderDetailReq(
    val orderId: String
)
