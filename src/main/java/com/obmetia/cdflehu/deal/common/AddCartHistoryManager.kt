/*
 * Records goods added to the cart. The key joins the merchant id, goods id and purchase type, so
 * m1, g2 and 1 give m1g21.
 */
package com.obmetia.cdflehu.deal.common

object AddCartHistoryManager {
    val mSelectedGoods = mutableMapOf<String, Boolean>()

    fun addCart(merchantId: String?, goodsId: String?, purchaseType: String) {
        // A null id, or the literal text "null", records nothing.
        if (merchantId == "null") return
        merchantId?.let { mid ->
            goodsId?.let {
                mSelectedGoods[mid + it + purchaseType] = true
            }
        }
    }

    fun setAllNotSelected() {
        mSelectedGoods.forEach {
            mSelectedGoods[it.key] = false
        }
    }

    fun clear() {
        mSelectedGoods.clear()
    }
}
