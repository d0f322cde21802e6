/*
 * Deletes one CartGoodsItem through the view model, using its identifiers and list position.
 */
package com.obmetia.cdflehu.deal.module.cart

import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem

class DeleteGoodsListener(private val fragment: CartFragment, private val item: CartGoodsItem, private val position:Int): CartFragment.DeleteListener {
    override fun onDelete() {
        // A null cartID or purchase mode is sent as an empty string, and the call still happens.
        fragment.mViewModel.deleteCartById(
            item.cartID ?: "",
            item.merchantID,
            position,
            item.goodsID,
            item.purchaseType?.purchaseModeType?:""
        )
    }
}
