/*
 * Holds one Float total and three nullable string totals, so only the first is numeric.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class AllowanceResp(val total: Float,
    val totalAvailable: String?,
    val totalUnavailable: String?,
    val totalUsed: String?
)
