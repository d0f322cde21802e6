/*
 * Paged request for a card's point records, asking for 20 records per page unless another size is
 * given.
 */
package com.obmetia.cdflehu.user.module.memberpoints.bean

data class PointDetailsReq (
    val cardCode: String,
    val pointStatus: String,
    val pageNumber: Int,
    val pageSize: Int=20,
)
