/*
 * Wraps a generic list with an optional key and a mutable allowance summary. Every property
 * defaults to null.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class AllowanceListResp<T>(
    val lastKey: String? = null,
    val list: List<T>? = null,
    var allowance: AllowanceResp? = null
)
