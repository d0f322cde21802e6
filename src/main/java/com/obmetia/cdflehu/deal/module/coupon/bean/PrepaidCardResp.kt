/*
 * A mutable holder of two nullable strings that default to null, so it can be built without
 * arguments.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class PrepaidCardResp(
    var accountId :String ? = null,
    var mobileNo :String ? = null,
)
