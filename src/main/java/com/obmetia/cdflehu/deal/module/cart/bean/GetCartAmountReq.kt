/*
 * Request carrying a merchant list and member code, either possibly null.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

class GetCartAmountReq(
    val merchantList: List<Merchant>?,
    val memberCode: String?
)
