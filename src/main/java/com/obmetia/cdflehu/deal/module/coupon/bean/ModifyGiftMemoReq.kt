/*
 * An immutable value of three non-null strings: a gift id, a memo and a prepaid mobile number.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class ModifyGiftMemoReq(
    val giftId:String,
    val memo:String,
    val prepaidMobileNo:String
)
