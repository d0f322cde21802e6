/*
 * Holds the create-order request: merchant cart items, the chosen platform subsidies and coupons,
 * the recipient, the gift card amount and the buyer identity fields. deviceId and rid default to
 * null, so callers can leave them out.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.base.bean.CustomsInfo

data class CreateOrderReq (
    val merchantList: List<OrderCartMerchantItem>?,
    val platFormSubsidy: List<SubsidyItem?>?,
    val platformCouponList: List<Coupon?>?,
    val recipient: RecipientInfo?,
    val giftCardAmount: String?,
    val userMobile: String?,
    val cdfMemberCode: String?,
    val userInfo: CustomsInfo?,
    val memberCode:String?,
    val deviceId: String? = null,
    val rid: String? = null
)
