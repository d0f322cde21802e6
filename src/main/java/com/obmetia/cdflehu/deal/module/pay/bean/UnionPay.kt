/*
 * Immutable holder for a nullable Data payload and a URL for the union pay channel.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class UnionPay(
    val `data`: Data?,
    val url: String?
)
