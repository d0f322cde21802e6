/*
 * Immutable prepaid card record whose fields are all required, with amounts and times held as
 * strings.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class Card(
    val cancelTime: String,
    val cardCode: String,
    val receiveTime: String,
    val receiverId: String,
    val receiverNick: String,
    val remainAmount: String,
    val stateSyncSuccess: Boolean,
    val status: String
)
