/*
 * Pairs an optional integer duration with an optional result string.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class PayloadItem(
    val duration: Int?,
    val result: String?
)
