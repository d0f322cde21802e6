/*
 * Immutable pair of a subsidy text and a link URL, both nullable.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class PromotionItem(
    val linkUrl: String?,
    val subsidyText: String?
)
