/*
 * Callback contract with a back action and a confirm action that carries a merchant ID and a list
 * of cart items.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import com.obmetia.cdflehu.deal.module.order.bean.OrderCartItem

interface OnCallbackListener {
    fun onBack()

    fun onSure(merchantID: String?, cartItemList: List<OrderCartItem>)

}
