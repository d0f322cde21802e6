/*
 * Goods entry with nullable price, stock and identifier fields; isExposured is the only mutable
 * field, defaulting to false.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class FSGoodsItem(
    val buyPrice: String?,
    val buyPriceText: String?,
    val goodsID: String?,
    val goodsName: String?,
    val goodsSubName: String?,
    val leFoxID: Int?,
    val merchantID: String?,
    val pic: String?,
    val price: String?,
    val stock: Int?,
    var isExposured: Boolean= false
)
