/*
 * Holds eighteen nullable string fields in a data class, each fixed at construction except
 * backUrl.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class Data(
        val accessType: String?,
        var backUrl: String?,
        val bizType: String?,
        val certId: String?,
        val channelType: String?,
        val currencyCode: String?,
        val encoding: String?,
        val frontUrl: String?,
        val merId: String?,
        val orderId: String?,
        val reqReserved: String?,
        val signMethod: String?,
        val signature: String?,
        val txnAmt: String?,
        val txnSubType: String?,
        val txnTime: String?,
        val txnType: String?,
        val version: String?
)
