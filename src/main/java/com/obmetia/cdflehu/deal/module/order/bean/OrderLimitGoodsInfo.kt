/*
 * Carries one goods item's name, picture and limit text, all nullable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderLimitGoodsInfo(
    val itemName: String?,
    val itemPic: String?,
    val limitText: String?
)
