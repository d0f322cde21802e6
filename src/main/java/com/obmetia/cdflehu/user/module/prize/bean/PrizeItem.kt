/*
 * Holds one prize entry from the prize list response, all as strings.
 */
package com.obmetia.cdflehu.user.module.prize.bean

data class PrizeItem(
    val cashPrizeWay: String,
    val orderNo: String,
    val prizeDetail: String,
    val prizeLevelIcon: String,
    val prizeName: String,
    val prizeNo: String
)
