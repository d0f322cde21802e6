/*
 * Holds four nullable strings (appid, body, id and request) with data-class equality and copy.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class AliPay(
    val appid: String?,
    val body: String?,
    val id: String?,
    val request: String?
)
