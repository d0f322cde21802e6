/*
 * Describes one cart line to add; only purchaseType, quantity and termTermID can change after
 * creation.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class AddCartItem(
        val goodsID: String?,
        val goodsVersion: String?,
        val merchantID: String?,
        val price: String?,
        var purchaseType: PurchaseType?,
        var quantity: Int,
        var termTermID: String?)
