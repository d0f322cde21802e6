/*
 * Data holder pairing a nullable detail text with a merchant ID.
 */
package com.obmetia.cdflehu.base.bean

data class LogisticsControl(
    val detail: String?,
    val merchantId: String?
)
