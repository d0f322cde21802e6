/*
 * Request with a coupon ID list and a member code, both optional and null by default.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class GetAllCouponReq(

    var couponID: MutableList<String>? = null,
    //用户内码
    var memberCode: String? = null

)
