package com.obmetia.cdflehu.deal.module.cart.bean

/**
 * 更新购物车的状态
 * @property quantity 商品数量
 * @property isSelected 是否选中
 */
data class UpdateCartReq(
    val cartID: String?,
    var goodsID: String?,
    var merchantID: String?,
    var price: String?,
    var purchaseType: String?,
    var lastPurchaseType: String?,
    var quantity: Int,
    var originQuantity: Int,
    var stock: Int,
    var position: Int,
    var isSelected: Boolean,
    var needUpdateSelected: Boolean = false
)
