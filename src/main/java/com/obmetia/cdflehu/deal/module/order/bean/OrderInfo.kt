/*
 * Holds an order's summary: invoice, applied promotions, item count, buyer remark and money
 * amounts kept as strings.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem

/**
 * Every parameter has a default, so OrderInfo() builds an empty summary, and only invoice and
 * remark can be reassigned later.
 */
data class OrderInfo(
    var invoice: InvoiceInfo? = null,
    val promotionList: List<PromotionItem>? = listOf(),
    val quantity: Int? = 0,
    var remark: String? = "",
    val shippingFee: String? = "",
    val subTotal: String? = "",
    val taxFee: String? = "",
    val merchantActualPayment: String? = "",
)
