/*
 * Immutable grouping of a bank subsidy list and a label under a payment ID.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class PaymentSubsidy(
    val bankSubsidy: List<BankSubsidyItem>?,
    val label: String?,
    val paymentID: String?
)
