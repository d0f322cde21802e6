/*
 * Requires a gift ID, while the mobile number may be left as null.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiveGiftCardDetailReq(
    //	赠送ID
    val giftId: String,
    val prepaidMobileNo: String? = null
)
