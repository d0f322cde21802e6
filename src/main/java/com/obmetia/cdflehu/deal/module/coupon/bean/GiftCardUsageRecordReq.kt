/*
 * Holds a card code and a prepaid mobile number, both required non-null strings.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiftCardUsageRecordReq(
    val cardCode: String,
    val prepaidMobileNo: String
)
