package com.obmetia.cdflehu.deal.module.coupon.bean

/**
 * Description: 获取礼品卡列表、余额
 */
data class GiftCardListReq(
    val prepaidMobileNo: String
)
