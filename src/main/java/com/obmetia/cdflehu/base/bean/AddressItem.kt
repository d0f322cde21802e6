/*
 * Address record where every field has a default (empty string, false, 0 or null), so
 * AddressItem() builds an empty instance; aid, timestamp and logisticsControl are read-only.
 */
package com.obmetia.cdflehu.base.bean

data class AddressItem(
    var address: String? = "",
    val aid: String? = "",
    var areaName: String? = "",
    var cityName: String? = "",
    var isDefault: Boolean? = false,
    var isLimitOrderConfirm: Boolean? = false,
    var linkName: String? = "",
    var phone: String? = "",
    var provinceName: String? = "",
    val timestamp: Long? = 0,
    val logisticsControl: List<LogisticsControl>? = null
)
