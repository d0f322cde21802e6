/*
 * Extends CommonBody with an amount, a switch flag and a coupon list, settable only inside the
 * class.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.network.base.CommonBody

class MyCouponResp:CommonBody(){

    var amount = 0
        private set
    var isSwitch = false
        private set
    /**
     * Stays null until assigned, so callers must handle a missing list.
     */
    var myCouponList :List<Coupon>? = null
        private set
}
