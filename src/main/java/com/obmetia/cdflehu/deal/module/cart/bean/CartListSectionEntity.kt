/*
 * One row of the cart adapter. itemType returns adapterItemType, which defaults to CONTENT and
 * chooses among the CartAdapterItemType codes.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class CartListSectionEntity : MultiItemEntity {
    var merchant: Merchant? = null
    var merchantID: String? = null
    var goodsItem: CartGoodsItem? = null
    var couponTitle: String? = null
    var lastIsShowGift = false
    var adapterItemType: Int = CartAdapterItemType.CONTENT
    override val itemType: Int
        get() = adapterItemType

}
