package com.obmetia.cdflehu.deal.module.coupon.bean

/**
 * Description: 支付
 */
data class GiftCardPayReq(
    val credential: String?,
    val giftCardAmount: String?,
    val orderID: String?,
    val verificationCode: String?
)
