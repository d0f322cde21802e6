/*
 * One page of gift records; totalPage is nullable, unlike the other counts.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GiveGiftCardRecordListResp(
        val list: List<GiveGiftCardRecordItem>,
        val page: Int,
        val pageSize: Int,
        val totalCounts: Int,
        val totalPage: Int?
)
