/*
 * Carries the page number and page size for a paged home goods list request.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class HomeGoodsListReq(
    var pageNumber: Int,
    var pageSize: Int
)
