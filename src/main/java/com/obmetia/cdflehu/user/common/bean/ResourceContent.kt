/*
 * Describes one resource entry; only name is required, every other field nullable.
 */
package com.obmetia.cdflehu.user.common.bean

data class ResourceContent(
    val image: String?,
    val linkUrl: String?,
    val name: String,
    val wxLinkUrl: String?,

    //选中状态
    val default: Boolean?,

    //图片默认
    val imgDefault: Int?
)
