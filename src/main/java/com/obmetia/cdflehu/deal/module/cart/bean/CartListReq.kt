/*
 * Cart list request with selected cart IDs and selected gifts, either possibly null.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class CartListReq(
    //已选中的购物车id
    val selectedCart: MutableList<String>?,
    //已选中赠品
    val selectedGift: MutableList<SelectedGiftBean>?,
    val clientTime: String?,
    val lehuCode: String?
)
