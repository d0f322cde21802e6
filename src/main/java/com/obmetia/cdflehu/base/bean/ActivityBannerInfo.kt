/*
 * Immutable holder of nullable banner fields: images, a name and two link URLs.
 */
package com.obmetia.cdflehu.base.bean

data class ActivityBannerInfo(
    val image: String?,
    val linkUrl: String?,
    val name: String?,
    val wxLinkUrl: String?,
    val imageBg: String?,
)
