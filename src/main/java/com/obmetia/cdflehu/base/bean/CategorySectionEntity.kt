/*
 * A row in a sectioned list: either one Category item, or a header row holding a title string.
 */
package com.obmetia.cdflehu.base.bean

import com.chad.library.adapter.base.entity.SectionEntity

class CategorySectionEntity : SectionEntity<Category> {
    constructor(category: Category) : super(category)
    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)
}
