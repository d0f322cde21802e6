/*
 * Config entry with a nullable image URL, link URL, name and sub-name.
 */
package com.obmetia.cdflehu.user.module.setting.bean

data class ConfigItem(
    val imageUrl: String?,
    val linkUrl: String?,
    val name: String?,
    val subName: String?
)
