/*
 * Holds one promotion entry: image, link targets, and styled title and subtitle.
 */
package com.obmetia.cdflehu.user.common.bean

data class ComponentItem(
    val image: String?,
    val linkUrl: String?,
    val name: String?,
    val nameStyle: String?,
    val subName: String?,
    val subNameStyle: String?,
    val wxLinkUrl: String?
)
