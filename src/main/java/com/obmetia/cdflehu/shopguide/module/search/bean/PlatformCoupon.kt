/*
 * Coupon record whose fields are nullable except expireDay.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class PlatformCoupon(
    val couponAmount: String?,
    val couponID: String?,
    val couponName: String?,
    val couponStatus: Boolean?,
    val couponType: String?,
    val detail: String?,
    val expireDay: String,
    val isDiscount: Boolean?,
    val isNeedReceive: Boolean?
)
