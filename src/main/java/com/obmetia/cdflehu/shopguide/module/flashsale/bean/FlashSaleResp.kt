/*
 * Response payload for a flash-sale query, built on CommonBody; all setters are private, so code
 * outside the class can only read the fields.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.bean

import com.obmetia.cdflehu.network.base.CommonBody

class FlashSaleResp : CommonBody() {
    var currentGid: Long? = null
        private set
    var serverTime: Long? = null
        private set
    var groups: List<Group>? = null
        private set
    var goodsList: List<FlashGoods>? = null
        private set
}
