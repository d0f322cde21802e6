/*
 * One payment option; only bankSubsidy and label are var, so just those two can be reassigned
 * after construction.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class Payment(
    val paymentID: String?,
    val paymentIconUrl: String?,
    val paymentKey: String?,
    val paymentName: String?,
    val selected: Boolean?,
    var bankSubsidy: List<BankSubsidyItem>?,
    var label: String?
)
