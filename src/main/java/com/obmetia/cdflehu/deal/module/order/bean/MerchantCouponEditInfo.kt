/*
 * Holds a chosen Coupon and its merchant ID; both are mutable and nullable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon

data class MerchantCouponEditInfo(var merchantCoupon: Coupon?, var merchantID: String?)
