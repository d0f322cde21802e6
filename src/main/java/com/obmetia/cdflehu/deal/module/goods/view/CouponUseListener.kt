/*
 * Callbacks for coupon taps, gift display, usage-guide details and promotion-goods listings.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem

interface CouponUseListener {
    fun onUserClick(couponID: String)

    fun onShowGift(gifts: List<GiftItem>)

    fun onUseGuidClick(detail: String)


    fun onShowPromotionGoods(title: String, activityId: String)

}
