package com.obmetia.cdflehu.shopguide.module.merchant.bean

/**
 * Holds one detail entry: title, subtitle, content and an image flag, all nullable.
 */
data class DetailContent(
    val content: String?,
    val isImage: Boolean?,
    val subTitle: String?,
    val title: String?
)
