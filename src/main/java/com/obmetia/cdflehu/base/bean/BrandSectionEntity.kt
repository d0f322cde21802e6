/*
 * Wraps one Brand as an item row in a sectioned list, or makes a header row with a title.
 */
package com.obmetia.cdflehu.base.bean

import com.chad.library.adapter.base.entity.SectionEntity

class BrandSectionEntity : SectionEntity<Brand> {
    constructor(brand: Brand) : super(brand)
    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)

}
