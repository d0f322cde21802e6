/*
 * Groups a brand title and subtitle with nullable HomeConfigItem brand entries.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class BrandInfo(
    val brandList: List<HomeConfigItem>? = null,
    val brandSubtitle: String? = null,
    val brandTitle: String? = null
)
