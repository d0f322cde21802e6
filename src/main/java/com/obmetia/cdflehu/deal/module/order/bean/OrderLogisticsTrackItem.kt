/*
 * One tracking event: its text and its time, both nullable strings.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderLogisticsTrackItem(
    val content:String?,
    val time:String?
)
