package com.obmetia.cdflehu.deal.module.goods.bean

//套装子item数据
data class PackageItemInfo(
    val isPackage: Boolean?,
    val packageItemList: List<GoodsItemInfo>?,
    val title: String?,
    val icon: String?
)
