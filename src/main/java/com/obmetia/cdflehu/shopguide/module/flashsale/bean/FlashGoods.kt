/*
 * Mutable holder for one flash-sale product from the list response; every field is nullable,
 * prices stay as strings, and only brandNew starts with a value (false).
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.bean

import com.obmetia.cdflehu.shopguide.module.search.bean.ActivityInfo

class FlashGoods {
    var leFoxID: Long? =null
    var merchantID: String? =null
    var goodsID: String? =null
    var goodsName: String? =null
    var goodsSubName: String? =null
    var stock: Int? =null
    var price: String? =null //原价
    var buyPrice: String? =null //秒杀价
    var brandNew: Boolean? =false
    var pic: String? =null
    var buyPriceText: String? =null //秒杀文案
    var operateTitle: String?=null
    var activityInfo: List<ActivityInfo>? = null
}
