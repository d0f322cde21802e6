/*
 * Immutable request carrying only an order ID and a payment code, both nullable.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class PaySuccessReq(
    val orderId:String?,
    val paymentCode:String?,
)
