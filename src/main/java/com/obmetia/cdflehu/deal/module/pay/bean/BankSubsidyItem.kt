/*
 * Groups one bank's logo and name with a nullable list of PromotionItem entries.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class BankSubsidyItem(
    val bankLogo: String?,
    val bankName: String?,
    val promotionList: List<PromotionItem>?
)
