/*
 * Response body with a merchant count, read-only outside and defaulting to 0, plus a mutable,
 * nullable merchant list.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.bean

import com.obmetia.cdflehu.network.base.CommonBody

class MerchantListResp : CommonBody() {
    var merchantAmount: Int = 0
        private set

    var merchantList: List<Merchant>? = null
}
