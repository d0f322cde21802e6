/*
 * Request naming one coupon by its required ID, with an optional member code.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class CouponReq(
    /**优惠券唯一标识  */
    var couponID: String,

    var memberCode:String?
)
