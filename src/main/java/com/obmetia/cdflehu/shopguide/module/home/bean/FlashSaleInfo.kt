/*
 * Holds one flash sale's start and end times, each as a string and as a seconds count, plus its
 * display texts, an ID and its goods items, all nullable.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class FlashSaleInfo(
    val flashSaleEndTime: String?,
    val flashSaleEndTimeSeconds: Long?,
    val flashSaleStartTime: String?,
    val flashSaleStartTimeSeconds: Long?,
    val flashSaleName: String?,
    val flashSaleLabel: String?,
    val flashSaleSubTitle: String?,
    val flashSaleTitle: String?,
    val flashID: String?,
    val listItem: MutableList<FSGoodsItem>?
)
