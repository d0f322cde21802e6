/*
 * Ties a nullable list of chosen gift items to one merchant ID; useGift defaults to "0".
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem

data class SelectedGiftBean(
    val merchantID: String,
    var giftList: List<OrderCartItem>?,
    var useGift: String = "0"
)
