/*
 * Immutable specification entry; isSoldOut is nullable, so null is distinct from false.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class Desc(
    val isSoldOut: Boolean?,
    val specificationType: String?,
    val specificationValue: String?
)
