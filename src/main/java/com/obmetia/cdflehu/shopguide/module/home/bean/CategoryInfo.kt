/*
 * Category section data; list and titles default to null, but backgrounds and style must be
 * passed.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class CategoryInfo(
    val categoryList: List<HomeConfigItem>? = null,
    val categorySubTitle: String? = null,
    val categoryTitle: String? = null,
    val categoryBg: String?,
    val categoryBg2: String?,
    val categoryStyle: String?
)
