/*
 * Three flash-sale status labels, each with a built-in Chinese default text.
 */
package com.obmetia.cdflehu.base.bean

data class FlashSaleTitle(
    val ended: String? = "当前场次已结束",
    val onGoing: String? = "限时在购",
    val preview: String? = "拭目以待"
)
