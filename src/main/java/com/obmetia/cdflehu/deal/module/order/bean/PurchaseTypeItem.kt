package com.obmetia.cdflehu.deal.module.order.bean

/**
 * One purchase type (配送方式) of the confirm-order response, with the goods of each merchant under it.
 */
data class PurchaseTypeItem(
    val purchaseTypeID: String? = null,
    val purchaseTypeName: String? = null,
    val goodsCount: Int? = null,
    var isSelected: Boolean? = null,
    val merchantGoods: List<MerchantGoodList?>? = null,
    var isCreated: Boolean = false
)
