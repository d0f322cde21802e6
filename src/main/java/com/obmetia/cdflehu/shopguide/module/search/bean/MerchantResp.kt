/*
 * Response body that extends CommonBody with an optional merchant list.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

import com.obmetia.cdflehu.network.base.CommonBody

class MerchantResp : CommonBody() {
    /**
     * Null by default, so callers must null-check before iterating.
     */
    val merchantList: List<Merchant>? = null
}
