/*
 * Describes one coupon; every property is nullable except isReport, which defaults to false.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class NewCoupon(
    val couponAmount: String?,
    val couponDetail: String?,
    val couponExpireDay: String?,
    val couponID: String?,
    val couponName: String?,
    var couponStatus: String?,
    var couponStatusText: String?,
    val isDiscount: Boolean?,
    var hasGoods: Boolean?,
    val activityID: String?,
    var isReport: Boolean = false
)
