/*
 * Voice message split into nullable header and payload parts.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class VoiceEntity(
    val header: HeaderItem?,
    val payload: PayloadItem?
)
