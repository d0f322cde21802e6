/*
 * Immutable request pairing an order and payment code with a device ID and pay type.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class PaySuccessForUserRiskReq(
    val orderId:String?,
    val paymentCode:String?,
    val deviceId:String?,
    val payType:String?
)
