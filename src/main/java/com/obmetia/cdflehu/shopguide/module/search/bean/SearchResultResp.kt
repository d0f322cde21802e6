/*
 * Search response with total count, goods, filters, brand info and a promotion banner.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

import com.obmetia.cdflehu.base.bean.Brand
import com.obmetia.cdflehu.network.base.CommonBody

class SearchResultResp : CommonBody() {
    var startTime: Long = 0
    /**
     * Code outside this class cannot assign this field or the other fields with private setters
     * below it, but can still assign startTime, promotion, subcategories and sub-brands.
     */
    var totalCount: Int = 0
        private set
    var searchResultPromotion: SearchResultPromotion? = null
    var subCategoryList: List<Category>? = null
    var subBrandList: List<Brand>? = null
    var goodsList: List<Goods>? = null
        private set
    var hasBrandNew: Boolean = false
        private set
    var brandInfo: BrandInfo? = null
        private set
    var requestID: String? = null
        private set
}
