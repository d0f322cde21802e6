/*
 * Holds coupon status codes as strings: four numeric codes, "0" to "3", plus two plain-word
 * values.
 */
package com.obmetia.cdflehu.base.constants

object CouponStatusConstants {
    /// 可领取
    const val COUPON = "0"
    /// 我的优惠卷
    const val COUPON_MY = "1"
    /// 已使用
    const val COUPON_USED = "2"
    /// 已过期
    const val COUPON_EXPIRE = "3"
    const val ALLOWANCE = "allowance"
    const val GIFT_CARD = "gift_card"
}
