/*
 * Callback that receives the entered code when the exchange dialog's confirm is tapped.
 */
package com.obmetia.cdflehu.deal.module.coupon.view

interface ExchangeCouponListener{
    fun onExchange(code:String)
}
