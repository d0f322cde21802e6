/*
 * Groups a merchant ID with its nullable list of GoodsSub entries.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class MerchantSub(
    val goodsSub: List<GoodsSub>?,
    val merchantID: String?,
)
