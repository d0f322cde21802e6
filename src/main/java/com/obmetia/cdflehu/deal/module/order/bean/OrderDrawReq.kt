/*
 * Carries an order id and draw flag; memberCode and userName default to null.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderDrawReq(
    val draw: Boolean?,
    val orderId: String?,
    val memberCode: String?= null,
    val userName : String ?= null
)
