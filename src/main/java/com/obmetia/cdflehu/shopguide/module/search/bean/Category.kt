/*
 * Immutable category record in which every field, including the ID, may be null.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class Category(
    val categoryID: String?,
    val categoryIcon: String?,
    val categoryName: String?,
    val categoryPinYin: String?
)
