/*
 * One specification type and value of a product, with a sold-out flag.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class Specification(
    val isSoldOut: Boolean?,
    val specificationType: String?,
    val specificationValue: String?,
)
