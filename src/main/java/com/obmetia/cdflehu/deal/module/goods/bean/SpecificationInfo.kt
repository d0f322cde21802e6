package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * Pairs a specification name with its mutable list of option values.
 */
data class SpecificationInfo(
        var specificationName: String?,
        var specificationValue: MutableList<Specification>?
)
