/*
 * Holds one gift-card sending record, with its times, status and amounts all kept as strings.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

/**
 * memo is the only var and the only nullable field, so it can be changed after the record is
 * built.
 */
data class GiveGiftCardRecordItem(
        val cancelTime: String,
        val cardNum: String,
        val cards: List<Card>,
        val giftId: String,
        val greeting: String,
        val image: String,
        var memo: String?,
        val receiveExpireTime: String,
        val sendTime: String,
        val senderId: String,
        val senderNick: String,
        val status: String,
        val totalRemainAmount: String
)
