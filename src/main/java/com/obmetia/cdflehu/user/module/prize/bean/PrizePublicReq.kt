/*
 * Paging request for the prize list; pageSize defaults to 20.
 */
package com.obmetia.cdflehu.user.module.prize.bean

data class PrizePublicReq(
    var pageNumber: Int, var pageSize: Int = 20
)
