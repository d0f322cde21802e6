/*
 * Color and logo settings whose defaults apply only when arguments are omitted, not when null is
 * passed.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class PromotionConfig(
    val bg: String? = "#DB322E",
    val buyPrice: String? = "#FFF3E1",
    val logo: String? = "",
    val price: String? = "#FFF3E1",
    val buyPriceInAdvance: String? = "#DB322E",//限时购全文字颜色
    val buyPriceInAdvanceBg: String? = "#FFFFFF",  //活动框描边颜色，倒计时文字颜色
    val time: String? = "#FFF3E1"
)
