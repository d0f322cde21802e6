/*
 * Holds four nullable strings describing a share-for-gift item: image URL, path, title and type.
 */
package com.obmetia.cdflehu.base.bean

data class ShareForGift(
    val imageUrl:String?,
    val path: String?,
    val title: String?,
    val type: String?
)
