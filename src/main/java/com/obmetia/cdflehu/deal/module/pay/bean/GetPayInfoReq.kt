/*
 * Pairs a nullable orderID with a nullable lastPaymentId in an immutable data class.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class GetPayInfoReq(
        val orderID: String?,
        val lastPaymentId: String?
)
