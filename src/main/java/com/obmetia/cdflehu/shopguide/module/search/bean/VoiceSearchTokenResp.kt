/*
 * Voice search token response with status code, message and nullable data.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class VoiceSearchTokenResp(
    val code: Int,
    val data: DataItem?,
    val msg: String
)
