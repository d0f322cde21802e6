/*
 * Holds a status with start and end times; omitted values default to -1 and 0L.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class CountDownTime(
        val status: Int = -1,
        val startTime: Long = 0L,
        val endTime: Long = 0L
)
