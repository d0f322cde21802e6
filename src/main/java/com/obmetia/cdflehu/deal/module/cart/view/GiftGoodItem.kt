/*
 * Data for one gift row shown by CartGiftView, where giftID drives navigation.
 */
package com.obmetia.cdflehu.deal.module.cart.view

data class GiftGoodItem(
    val goodsName: String,
    val num: Int,
    var giftID: String?,
    val giftType: String?,
    val brandNew: Boolean? = false
)
