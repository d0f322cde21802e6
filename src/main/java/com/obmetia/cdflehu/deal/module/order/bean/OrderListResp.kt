/*
 * One page of order items plus its page counters and total pages.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderListResp(
    val list:List<OrderItem>?,
    val page:Int?,
    val pageSize:Int?,
    val totalPage:Int?
)
