/*
 * Mutable brand record whose text fields and ID are all nullable.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class BrandInfo(
    var brandStoreName: String?,
    var brandStoreUrl: String?,
    var brandStory: String?,
    var brandImageWidth: Int = 0,
    var brandImageHeight: Int = 0,
    var brandID: String?
)
