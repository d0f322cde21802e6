/*
 * Groups nullable orderID, paymentID and paymentKey in an immutable data class.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class GetPayReq(
    val orderID: String?,
    val paymentID: String?,
    val paymentKey: String?
)
