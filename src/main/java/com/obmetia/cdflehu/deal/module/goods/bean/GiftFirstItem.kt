/*
 * Groups a gift list under one gift type and name, with display text; isShow starts true.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class GiftFirstItem(
    val amount: Int,
    var giftList: List<GiftItem>?,
    var giftText: String?,
    val giftName: String?,
    var giftType: String?,
    var isShow: Boolean? = true
)
