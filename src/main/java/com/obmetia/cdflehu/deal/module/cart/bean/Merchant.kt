/*
 * Groups one merchant's cart items, coupons, gift lists, order info and gift flag, all nullable.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem

/**
 * Only the item and both gift lists are var; itemList is also mutable in place.
 */
data class Merchant(
    var itemList: MutableList<CartGoodsItem>?,
    val merchantCouponList: List<Coupon>?,
    var merchantGiftList: List<GiftFirstItem>?,
    var orderMerchantGiftList: List<GiftItem>?,
    val merchantID: String?,
    val merchantName: String?,
    val orderInfo: OrderInfo?,
    val useGift: String?
)
