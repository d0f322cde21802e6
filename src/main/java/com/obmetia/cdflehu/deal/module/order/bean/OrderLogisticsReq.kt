/*
 * Only orderId is required; the carrier, number and package default to null.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderLogisticsReq(
    val orderId:String,
    val logisticsCompany:String? = null,
    val logisticsNo:String? = null,
    val packageId:String? = null
)
