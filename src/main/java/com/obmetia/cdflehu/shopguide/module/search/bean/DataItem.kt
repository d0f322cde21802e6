/*
 * Immutable pairing of a nullable token with a non-null integer expireTime.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class DataItem(
    val expireTime: Int,
    val token: String?
)
