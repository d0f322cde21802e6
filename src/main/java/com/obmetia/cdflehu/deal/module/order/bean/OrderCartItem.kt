/*
 * Describes one cart line: goods ID, purchase type, quantity, price and gift marking, with mutable
 * defaulted fields.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.PurchaseType

class OrderCartItem(
    var goodsID: String?,
    val leFoxID: Long?,

    var purchaseType: PurchaseType?,
    var quantity: Int = 0,
    var price: String? = "",
    var isGift: Boolean = false,
    var giftKeyID: String? = "",
    )
