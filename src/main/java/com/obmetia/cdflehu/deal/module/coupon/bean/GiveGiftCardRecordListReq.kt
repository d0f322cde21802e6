/*
 * Paged request for the gift-sending records of one prepaid mobile number.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiveGiftCardRecordListReq(
        val page: Int,
        val pageSize: Int,
        val prepaidMobileNo: String
)
