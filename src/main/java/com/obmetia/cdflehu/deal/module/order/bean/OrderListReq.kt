/*
 * Paging query for orders, optionally narrowed by a status string.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderListReq(
    val page:Int?,
    val pageSize:Int?,
    val status:String?
)
