package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * One option value of a specification type, flagged when sold out.
 */
data class Specification(
    val isSoldOut: Boolean?,
    val specificationType: String?,
    val specificationValue: String?
)
