/*
 * Callbacks that cart list rows send to their host. Quantity and spec changes arrive as an
 * UpdateCartReq, selection and deletion are identified by position, and the dialog methods open
 * the coupon, gift and gift-selection panels.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter

import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem

interface ItemClickListener {
    fun updateNum(updateCartReq: UpdateCartReq)
    /**
     * isSelected is the new state the row asks for, not the state it currently shows.
     */
    fun onSelectedChange(position: Int, isSelected: Boolean)
    fun openSpecsPanel(updateCartReq: UpdateCartReq)
    fun onItemLongClick(position: Int)
    fun delete(cartId: String, merchantId: String?, position: Int, goodsId: String?, needTips: Boolean, purchaseType: String?)
    fun gotoDetailPage(item: CartGoodsItem)
    fun showGiftGoodsDialog(merchantId: String, goodsId: String, purchaseType: String)
    fun showCouponDialog()
    fun showGiftSelectedDialog(merchantID: String?, useGift: String?, merchantGiftItems: List<GiftFirstItem>?)
}
