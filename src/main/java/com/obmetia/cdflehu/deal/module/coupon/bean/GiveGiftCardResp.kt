/*
 * Result of a gift: the new giftId, its cards and their remaining total.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiveGiftCardResp(
        val cards: List<CardItem>,
        val giftId: String,
        val totalRemainAmount: String
)
