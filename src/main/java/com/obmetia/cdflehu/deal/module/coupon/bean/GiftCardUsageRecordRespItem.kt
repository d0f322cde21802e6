/*
 * Holds one record of three nullable strings, kept as raw text without parsing.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiftCardUsageRecordRespItem(
    //	消费金额
    val amount: String?,
//	消费渠道
    val usedChannel: String?,
//	消费时间
    val usedTime: String?
)
