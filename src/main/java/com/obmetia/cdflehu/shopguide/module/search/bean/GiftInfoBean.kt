/*
 * Mutable gift record of name, ID and icon, each nullable.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class GiftInfoBean(
    var giftName: String?,
    var giftID: String?,
    var giftIcon: String?
)
