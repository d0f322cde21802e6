/*
 * Bulletin text with two nullable link URLs; no field has a default.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class BulletinBoardInfo(
    val linkUrl: String?,
    val text: String?,
    val wxLinkUrl: String?
)
