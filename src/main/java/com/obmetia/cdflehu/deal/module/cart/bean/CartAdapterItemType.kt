/*
 * Integer view-type codes that CartListSectionEntity reports as its adapter item type.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

object CartAdapterItemType {
    val COUPON = 1
    val MERCHANT = 2
    val CONTENT = 3
    val GIFT = 4
}
