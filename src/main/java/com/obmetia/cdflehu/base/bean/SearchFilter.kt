package com.obmetia.cdflehu.base.bean

class SearchFilter {

    var startPrice: String?=null
    var endPrice: String?=null
    /**
     * Typed as read-only Map and List, so callers replace these collections instead of adding
     * entries.
     */
    var categoryMap: Map<String, String> = mutableMapOf()
    var brandShortList: Map<String, Brand> = mutableMapOf()
    var merchantMap: Map<String, String> = mutableMapOf()
    var selectedData:List<ScreenSelectedEntity> = mutableListOf()
    /**
     * These are MutableList, so entries can be added in place.
     */
    var brandList: MutableList<String> = mutableListOf()
    var categoryList: MutableList<String> = mutableListOf()
    var merchantList: MutableList<String> = mutableListOf()
}
