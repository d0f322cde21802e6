/*
 * Holds an activity's name, image and two link URLs; every field is nullable.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class ActivityInfo(
    val image: String?,
    val linkUrl: String?,
    val name: String?,
    val wxLinkUrl: String?
)
