/*
 * Feed list title and subtitle, both nullable and defaulting to null.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class FeedListTitleInfo(
    val feedListSubTitle: String? = null,
    val feedListTitle: String? = null
)
