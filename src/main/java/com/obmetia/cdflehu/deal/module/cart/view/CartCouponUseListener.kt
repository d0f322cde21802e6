/*
 * Callbacks through which the cart coupon views hand coupon actions to their host.
 */
package com.obmetia.cdflehu.deal.module.cart.view

interface CartCouponUseListener {
    fun onUseGuidClick(detail: String)
    fun onUseClick(couponID: String?, activityID: String?)
    fun onShowPromotionGoods(couponName: String?, activityID: String?)
    fun onBack()
}
