/*
 * Mutable banner record; isExposured starts false and every field can be reassigned.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class ListBanner(
    var imageUrl: String?,
    var linkUrl: String?,
    var resourceName: String?,
    var isExposured: Boolean = false
)
