/*
 * Wraps either a Merchant as an item row or a header string as a section row. The second
 * constructor creates a header only when isHeader is true.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.bean

import com.chad.library.adapter.base.entity.SectionEntity

class MerchantSectionEntity : SectionEntity<Merchant> {
    constructor(brand: Merchant) : super(brand)

    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)
}
