/*
 * Adds a nullable isAllPaid flag to CommonBody that is read-only outside this class.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

import com.obmetia.cdflehu.network.base.CommonBody

class GiftCardPayResp : CommonBody() {
    var isAllPaid: Boolean? = null
        private set
}
