/*
 * Holds eleven nullable string fields in an immutable data class, so equality, hashCode and copy
 * use every field.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class BestPayRequestPara(
    val institutionCode: String?,
    val institutionType: String?,
    val merchantNo: String?,
    val outTradeNo: String?,
    val platform: String?,
    val sign: String?,
    val signType: String?,
    val tradeAmt: String?,
    val tradeDesc: String?,
    val tradeNo: String?,
    val tradeType: String?
)
