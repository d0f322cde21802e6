/*
 * One titled price row; only url has a default, null, so callers may leave it out.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class PriceInfoItem(
    val title: String?,
    val value: String?,
    val type: String?,
    val note: String?,
    val url: String? = null//跳转链接
)
