/*
 * Mutable search filter state: a price range held as strings, plus maps and lists for categories,
 * brands and merchants, all starting empty.
 */
package com.obmetia.cdflehu.base.bean

class SearchFilter {

    /**
     * Both price bounds stay null until set.
     */
    var startPrice: String?=null
    var endPrice: String?=null
    /**
     * These are mutable, so entries can be added in place.
     */
    var categoryMap: MutableMap<String, String> = mutableMapOf()
    var brandShortList: MutableMap<String, Brand> = mutableMapOf()
    var merchantMap: MutableMap<String, String> = mutableMapOf()
    var selectedData:MutableList<ScreenSelectedEntity> = mutableListOf()
    var brandList: MutableList<String> = mutableListOf()
    var categoryList: MutableList<String> = mutableListOf()
    var merchantList: MutableList<String> = mutableListOf()
}
