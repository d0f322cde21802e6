/*
 * One discount entry: an item and its money amount, both non-null strings.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class Discount(
    val discountItem: String,
    val discountMoney: String, // 金额
)
