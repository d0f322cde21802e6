/*
 * Callback for a goods tap, carrying its leFoxID, brand code and page number.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

interface OnPromotionListener {
    fun onGoodsClick(leFoxID: String?, brandCode: String?, pageNumber: Int)
}
