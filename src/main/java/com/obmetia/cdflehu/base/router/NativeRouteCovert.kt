/*
 * Translates incoming "/lehu/..." paths into native route paths through a single shared lookup
 * table. register must run first to fill the table; until it does, every lookup misses.
 */
package com.obmetia.cdflehu.base.router

object NativeRouteCovert {

    /**
     * Keeps insertion order. A null or unregistered key makes containsKey return false and
     * getPathByKey return null.
     */
    private val covertMap: MutableMap<String, String> = LinkedHashMap()

    /**
     * 注册页面映射
     */
    fun register(){
        covertMap["/lehu/home"]=NativeRouteConstants.ROUTE_PAGE_LEHU_HOME
        covertMap["/lehu/item"]=NativeRouteConstants.ROUTE_PAGE_GOODS_DETAIL
        // Some values carry a query string, so callers get back a full path rather than a bare
        // route.
        covertMap["/lehu/brand"]="${NativeRouteConstants.ROUTE_PAGE_CATEGORY}?isBrand=1"
        covertMap["/lehu/brandStore"]=NativeRouteConstants.ROUTE_PAGE_BRAND_STORE
        covertMap["/lehu/list"]=NativeRouteConstants.ROUTE_PAGE_SEARCH
        covertMap["/lehu/cart"]="${NativeRouteConstants.ROUTE_PAGE_LEHU_HOME}?mainFragmentPage=2"
        covertMap["/lehu/web"]=NativeRouteConstants.ROUTE_PAGE_H5
        covertMap["/lehu/orderList"]=NativeRouteConstants.ROUTE_PAGE_ORDER_LIST
        covertMap["/lehu/orderDetail"]=NativeRouteConstants.ROUTE_PAGE_ORDER_DETAIL
    }

    /**
     * 是否包含key
     */
    fun containsKey(path: String?):Boolean{
        return covertMap.containsKey(path)
    }


    /**
     * 获取key对应的value
     */
    fun getPathByKey(key: String?):String?{
        return covertMap[key]
    }



}
