/*
 * Holds a required card code and password, plus a mobile number that may be null.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class BindGiftCardReq(
                           val cardCode: String,
                           val cardPwd: String,
                           val prepaidMobileNo: String?
)
