/*
 * Holds the identifiers of one cart entry and, when the delete is confirmed, passes them unchanged
 * to the view model's deleteCartById.
 */
package com.obmetia.cdflehu.deal.module.cart

class DeleteCartItemListener(private val fragment: CartFragment,private val cartID:String,private val merchantID:String, private val index:Int,private val goodsID:String,private val purchaseModeType:String): CartFragment.DeleteListener {
    override fun onDelete() {
        fragment.mViewModel.deleteCartById(
            cartID,
            merchantID,
            index,
            goodsID,
            purchaseModeType
        )
    }
}
