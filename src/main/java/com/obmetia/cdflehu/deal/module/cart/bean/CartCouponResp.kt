/*
 * Response body, extending CommonBody, with a nullable coupon list, a title and two flags; only
 * title and hasReceive can be reassigned.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.network.base.CommonBody

class CartCouponResp : CommonBody() {
    val couponList: List<NewCoupon>? = null
    var title: String? = null
    var hasReceive = false
    val isSwitch: Boolean = false
}
