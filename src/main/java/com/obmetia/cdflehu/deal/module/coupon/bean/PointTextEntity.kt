/*
 * An immutable holder of four non-null strings, all required at construction.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class PointTextEntity(
    val emptyList: String,
    val pointList: String,
    val pointTab: String,
    val pointUsedList: String
)
