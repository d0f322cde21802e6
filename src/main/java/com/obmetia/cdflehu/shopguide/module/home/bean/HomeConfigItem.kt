/*
 * Describes one configurable home entry, such as a banner, with image, link and naming fields.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

/**
 * The mutable isExposured and resourceName take part in data-class equals and hashCode, so
 * changing them changes equality.
 */
data class HomeConfigItem(
    val imageUrl: String?,
    val linkUrl: String?,
    val name: String?,
    val subName: String?,
    val bannerID: String?,
    val ename: String?,
    var isExposured: Boolean = false,
    var resourceName: String? = "",
    val imageUrlV2: String? = "", // 当前Banner图片地址（V2版本，和V1版本不同）
    val imageBg: String? = "",    //当前Banner图片背景
    val cdfName: String? = "", // 名称
    val cdfImage: String? = "", // 图标
    val backstagePositionNumber: String? = null
) {
}
