/*
 * A paged query with a coupon status, an optional memberCode and page number and size.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class MyCouponReq(
    val couponStatus: String,
    val memberCode: String?,
    val pageNumber: Int,
    val pageSize: Int
)
