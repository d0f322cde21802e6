/*
 * Pairs a gift card amount with a selection flag that can change.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class GiftCartListItem(
    val giftCardAmount: String?,
    var isSelected: Boolean?,
)
