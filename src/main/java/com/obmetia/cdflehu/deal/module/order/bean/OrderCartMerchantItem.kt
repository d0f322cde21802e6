/*
 * Groups one merchant's cart items with that merchant's coupons, gifts, integral items and order
 * info, all nullable and mostly reassignable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem

data class OrderCartMerchantItem(
    var itemList: MutableList<OrderCartItem>?,
    var merchantCouponList: List<Coupon>?,
    val merchantGiftList: List<GiftItem>?,
    val merchantID: String?,
    var orderInfo: OrderInfo?,
    var merchantIntegralList: List<IntegralItem>?
)
