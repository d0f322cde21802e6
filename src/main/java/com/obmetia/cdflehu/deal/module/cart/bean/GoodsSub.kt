/*
 * Describes one goods entry: its ID, purchase type, and buy price with price text.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class GoodsSub(
    val buyPrice: String?,
    val buyPriceText: String?,
    val goodsID: String?,
    val purchaseTypeID: String?,
)
