/*
 * Holds an order's invoice, promotions, quantity, remark, and its shipping, subtotal and tax
 * amounts as strings.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class OrderInfo(
    val invoice: Invoice,
    val promotionList: List<Promotion>,
    val quantity: Int,
    val remark: String,
    val shippingFee: String,
    val subTotal: String,
    val taxFee: String
)
