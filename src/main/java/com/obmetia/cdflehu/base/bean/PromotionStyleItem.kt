/*
 * Holds promotion style values; bg, buyPrice, price and time default to #RRGGBB colour strings.
 */
package com.obmetia.cdflehu.base.bean

data class PromotionStyleItem(
    val bg: String? ="#DB322E",
    val buyPrice: String?="#FFF3E1",
    val logo: String?="",
    val price: String?="#FFF3E1",
    val time: String?="#FFF3E1"
)
