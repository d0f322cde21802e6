/*
 * Holds a payment response with a nested AppPayRequest and plain string fields; only merName and
 * msgId are non-nullable.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class AliPayRequest(
    val appPayRequest: AppPayRequest?,
    val errCode: String?,
    val merName: String,
    val merOrderId: String?,
    val mid: String?,
    val msgId: String,
    val responseTimestamp: String?,
    val targetSys: String?,
    val tid: String?,
    val totalAmount: String?
)
