/*
 * Groups a merchant's OrderCartItem list under its ID; either may be null.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class MerchantGoodList(val merchantGoods: List<OrderCartItem>?, val merchantID: String?)
