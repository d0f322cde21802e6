package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * Identifies a goods entry with its merchant; only merchantID is non-null.
 */
data class SubItem(
        val goodsID: String?,
        val merchantID: String,
        val merchantName: String?
)
