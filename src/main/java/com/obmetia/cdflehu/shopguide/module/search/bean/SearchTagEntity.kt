/*
 * Wraps a single search tag name as a non-nullable string.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class SearchTagEntity(
    val tagName: String
        )
