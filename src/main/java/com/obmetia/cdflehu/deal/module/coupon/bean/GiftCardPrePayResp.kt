/*
 * Adds a nullable success flag to CommonBody that is read-only outside this class.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

import com.obmetia.cdflehu.network.base.CommonBody

class GiftCardPrePayResp : CommonBody() {
    var success: Boolean? = null
        private set
}
