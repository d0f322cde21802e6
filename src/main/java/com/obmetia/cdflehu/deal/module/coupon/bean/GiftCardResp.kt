/*
 * Pairs a remaining amount with a GiftCartEntity list, and both default to null.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiftCardResp(
        var remainAmount: String? = null,
        var list: MutableList<GiftCartEntity>? = null
)
