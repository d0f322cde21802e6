/*
 * Immutable merchant record whose three fields are all non-null strings.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class Merchant(
    val merchantID: String,
    val merchantName: String,
    val merchantShortName: String,
)
