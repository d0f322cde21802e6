/*
 * Immutable share content; title and image URL are required, others nullable or defaulting empty.
 */
package com.obmetia.cdflehu.base.bean

data class ShareEntity(
    val title: String, val imgUrl: String, val path: String?, val shareType: String?,
    val skuId: String? = "",
    val description: String = "", val activityID: String? = "",
    val pageName: String? = "",
    val activityLotteryID: String? = ""
)
