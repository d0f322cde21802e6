/*
 * Request body for obtaining a share ID, posted by getShareId.
 */
package com.obmetia.cdflehu.network.api

data class ShareIdInfoReq(
    val eventLotteryId: String?,
    val eventPageId: String?,
    val goodsLeFoxId: String?,
    val pageName: String?,
    val shareType: String?,
    val userLehuId: String?
)
