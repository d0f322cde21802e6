/*
 * Request to gift the cards in cardCodes; memo and userNick default to null and may be left out.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiveGiftCardReq(
        val cardCodes: List<String>,
        val greeting: String,
        val image: String,
        val memo: String? = null,
        val prepaidMobileNo: String,
        val userNick: String? = null
)
