/*
 * Coupon record in which every field is nullable, so readers must handle missing values.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class MerchantCoupon(
    val couponAmount: String?,
    val couponID: String?,
    val couponName: String?,
    val couponStatus: Boolean?,
    val couponType: String?,
    val detail: String?,
    val expireDay: String?,
    val isDiscount: Boolean?,
    val isNeedReceive: Boolean?,
    val activityID: String?
)
