/*
 * Describes one promotion by name and amount, and flags whether it is a coupon.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class Promotion(
    val amount: String,
    val isCoupon: Boolean,
    val name: String
)
