/*
 * Carries the criteria of a paged goods search as one mutable object.
 */
package com.obmetia.cdflehu.base.bean

/**
 * Only page number, order, page size and keys are required; optional fields default variously to
 * null, empty string or zero.
 */
data class SearchGoodsListReq(
    var pageNumber: Int,
    var order: Int,
    var pageSize: Int,
    var keys: Map<String, String>,
    var filter: SearchFilter? = null,
    var source: Int = 0,
    var chipId: String? = "",
    var activityIds: List<String>? = null,
    var brandId:String?=null,
    var merchantID:String?=null,
    var sceneId:Int? = 0,
    var goodsID:String?=null,
    var saleType:String?=null,
    var goodsActivityId:String?="",
    var brandNewFilter: String? = "",
    var activityType: Int? = null,
    var isNew: String? = null,
    var sortingMap: String? = null
)
