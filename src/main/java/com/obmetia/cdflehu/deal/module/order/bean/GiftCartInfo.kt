/*
 * Carries a gift card's amount, title and subtitle text, each one nullable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class GiftCartInfo(
    val giftCardAmount: String?,
    val giftCardSubTitle: String?,
    val giftCardTitle: String?,
)
