/*
 * Cart list response extending CommonBody, with quantity and amounts as strings, merchants,
 * platform coupons, discounts, and lists of activity IDs keyed by string.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.network.base.CommonBody

class CartListResp : CommonBody() {
    val quantity: String? = null
    val amount: String? = null
    val costAmount: String? = null
    val merchantList: List<Merchant>? = null
    val platformCouponList: List<Coupon>? = null
    val activityID: Map<String, MutableList<String>>? = null
    val discountList: List<Discount>? = null

}
