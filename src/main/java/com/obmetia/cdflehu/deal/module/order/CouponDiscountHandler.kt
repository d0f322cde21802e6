/*
 * Callback for coupon selection on order confirmation: the from tag chooses whether a merchant
 * coupon or the platform coupon is updated on the activity, and a coupon id of -1 is treated as a
 * cancel.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.order.bean.MerchantCouponEditInfo

internal class CouponDiscountHandler(val from: String, val activity: OrderConfirmActivity) : (Coupon?, String?) -> Unit?{
    override fun invoke(icoupon: Coupon?, merchantId: String?): Unit? {
        val isCancel = icoupon?.couponID == "-1"
        when (from) {
            "merchantCoupon" -> {
                // A null coupon returns null and changes nothing; any other from value just
                // returns Unit.
                icoupon?: return null
                activity.mViewModel?.updateCouponMap(MerchantCouponEditInfo(icoupon, merchantId))
                //更新选中的优惠券
                activity.updateMerchantCoupon(merchantId, isCancel)
            }
            "platformCoupon" -> {
                icoupon?: return null
               activity.updatePlatformCoupon(icoupon, isCancel)
            }
        }
        return Unit
    }
}
