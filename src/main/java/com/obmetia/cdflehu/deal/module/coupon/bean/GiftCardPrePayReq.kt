package com.obmetia.cdflehu.deal.module.coupon.bean

/**
 * Description: 预付卡预支付
 */
data class GiftCardPrePayReq(
    val credential: String?,
    val giftCardAmount: String?,
    val orderID: String?
)
