/*
 * Pairs an order id with a pay order id, both required.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderMergePayReq(
    val orderId:String,
    val payOrderId:String
)
