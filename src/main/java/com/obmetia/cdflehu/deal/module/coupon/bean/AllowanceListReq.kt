/*
 * Carries a required Int limit and a String start key, both immutable.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class AllowanceListReq(
                            val limit: Int,
                            val startKey: String
)
