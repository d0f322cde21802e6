/*
 * Bundles one paged goods search request with keywords, optional filter and scoping IDs.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class
/**
 * Only filter, brandId and merchantID default to null and sceneId to 0; other arguments must be
 * passed.
 */
SearchGoodsListReq(
        var pageNumber: Int,
        var order: Int,
        var pageSize: Int,
        var keys: Map<String?,String?>,
        var filter: SearchFilter? = null,
        var source: Int,
        var chipId: String?,
        var activityIds: List<String?>?,
        var brandId: String?=null,
        var merchantID: String?=null,
        var sceneId: Int?=0
)
