/*
 * Wraps a single nullable orderID in an immutable data class.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class CheckOrderReq(
    val orderID: String?
)
