package com.obmetia.cdflehu.deal.module.coupon.bean

/**
 * Description: 优惠券兑换
 */
data class ExchangeCouponReq(
    val code: String,
    val memberCode: String?
)
