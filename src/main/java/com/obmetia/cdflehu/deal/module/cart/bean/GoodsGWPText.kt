/*
 * Holds two mutable, non-null strings: a gift text and gift type.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class GoodsGWPText(var giftText: String, var giftType: String)
