package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.network.base.CommonBody

/** 优惠券列表 */
class CouponListResp : CommonBody() {
    /**
     * 可用优惠券
     * Both lists may be null as well as empty; callers must handle each.
     */
    var couponList: List<Coupon>? = null
        private set

    /** 预售时SKU可用优惠券   */
    var couponListInAdvance: List<Coupon>? = null
        private set

    /**
     * 优惠券功能开关，true正常，false关闭
     * Stays false unless the response sets it, so a missing switch means the coupon feature is
     * closed.
     */
    var isSwitch: Boolean = false
        private set
}
