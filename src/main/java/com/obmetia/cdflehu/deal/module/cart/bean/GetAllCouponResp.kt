/*
 * Response extending CommonBody with a success flag, false by default, and an optional message.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.network.base.CommonBody

class GetAllCouponResp: CommonBody() {
    var isSuccess = false
    var message: String? =null
}
