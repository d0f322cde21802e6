package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.network.base.CommonBody

/** 优惠券列表 */
class CouponListResp : CommonBody() {
    /** 可用优惠券   */
    private var couponList: List<Coupon>? = null

    /** 预售时SKU可用优惠券   */
    private var couponListInAdvance: List<Coupon>? = null

    /** 优惠券功能开关，true正常，false关闭  */
    private var isSwitch: Boolean = false

    /**
     * Stays false unless the response sets it, so a missing switch means the coupon feature is
     * closed.
     */
    fun isSwitch(): Boolean {
        return isSwitch
    }

    /**
     * Both lists may be null as well as empty; callers must handle each.
     */
    fun getCouponList(): List<Coupon>? {
        return couponList
    }

    fun getCouponListInAdvance(): List<Coupon>? {
        return couponListInAdvance
    }
}
