/*
 * Extends CommonBody with one page of home goods, a request ID and a resource name.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods

class HomeGoodsListResp : CommonBody() {
    /**
     * The list is mutable and nullable, so callers must check for null before appending to it.
     */
    var goodsList: MutableList<Goods>? = null
        private set
    /**
     * Defaults to false when never assigned.
     */
    var hasMore: Boolean = false
        private set
    var requestID: String? = null
        private set
    var resourceName: String? = null
        private set
}
