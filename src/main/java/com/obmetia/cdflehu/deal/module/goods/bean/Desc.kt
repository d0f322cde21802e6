/*
 * Holds one specification type and value, with a nullable sold-out flag.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class Desc(
    val isSoldOut: Boolean?,
    val specificationType: String?,
    val specificationValue: String?
)
