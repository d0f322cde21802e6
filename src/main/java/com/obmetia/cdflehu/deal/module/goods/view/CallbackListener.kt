package com.obmetia.cdflehu.deal.module.goods.view

import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq

/** Receives the edited cart request when the specs sheet is submitted in SPECS_CHANGE mode. */
interface CallbackListener {
    fun onSubmitClick(updateCartReq: UpdateCartReq)
}
