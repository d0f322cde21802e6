/*
 * Immutable holder of four nullable strings for the wechat channel, including a notify URL and
 * trade number.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class WechatPay(
    val id: String?,
    val notifyUrl: String?,
    val outTradeNo: String?,
    val prrID: String?
)
