/*
 * Mutable gift record holding only an image and a name, both nullable.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class GiftModel(
    var giftImage: String?,
    var giftName: String?
)
