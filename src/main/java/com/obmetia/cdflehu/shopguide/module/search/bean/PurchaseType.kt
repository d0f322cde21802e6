/*
 * Holds a purchase mode's name and type, both of which may be null.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class PurchaseType(
    val purchaseModeName: String?,
    val purchaseModeType: String?
)
