/*
 * Adapts SpecificationInfo for a sectioned list of header and content rows.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

import com.chad.library.adapter.base.entity.SectionEntity

class GoodsSpecsSectionEntity : SectionEntity<SpecificationInfo> {
    constructor(specification: SpecificationInfo) : super(specification)
    /**
     * This form takes a header flag and a nullable title rather than a specification.
     */
    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)
}
