/*
 * Plain holder of one progress entry's status, texts, reason and color, all nullable strings.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

data class ProgressItem(
    val progressStatus: String?,
    val progressText: String?,
    val reason: String?,
    val progressSubText: String?,
    val color: String?
)
