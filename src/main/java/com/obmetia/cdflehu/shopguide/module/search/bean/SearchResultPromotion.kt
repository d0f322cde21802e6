/*
 * Promotion banner for search results, with image, name, link and promotion flag.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class SearchResultPromotion(
    var image: String? = null,
    var resourceName: String? = null,
    var isPromotion: Boolean? = null,
    var linkUrl: String? = null,
)
