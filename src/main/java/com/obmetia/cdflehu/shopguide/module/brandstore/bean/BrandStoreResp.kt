/*
 * Response for the brand store call, adding a nullable store list whose setter is private to the
 * class.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.bean

import com.obmetia.cdflehu.network.base.CommonBody

class BrandStoreResp : CommonBody() {

    var brandStoreList: List<BrandStore>? = null
        private set
}
