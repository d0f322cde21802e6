/*
 * Holds seven nullable strings, including tradeAmt, which is kept as text rather than a number.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class BestPay(
    val merchantNo: String?,
    val outTradeNo: String?,
    val requestPayPara: String?,
    val tradeAmt: String?,
    val tradeNo: String?,
    val tradeStatus: String?,
    val tradeprodNo: String?
)
