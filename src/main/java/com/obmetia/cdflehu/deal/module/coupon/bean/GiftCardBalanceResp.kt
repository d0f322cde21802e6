/*
 * Mutable balance holder with nullable fields, where isUseBalance defaults to false.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiftCardBalanceResp(
    var remainAmount: String? = null,
    var isUseBalance: Boolean? = false,
)
