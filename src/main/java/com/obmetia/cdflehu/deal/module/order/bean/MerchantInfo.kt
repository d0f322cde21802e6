/*
 * Gathers one merchant's goods, coupons, gifts, integral items and order info under its ID.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftFirstItem
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo

/**
 * Only the coupon list and address-control fields are var; the address flag defaults to false and
 * its text to empty.
 */
data class MerchantInfo(
    val itemList: List<GoodsItemInfo>?,
    var merchantCouponList: List<Coupon>?,
    val merchantGiftList: List<GiftFirstItem>?,
    val merchantIntegralList: List<IntegralItem>?,
    val merchantID: String?,
    val merchantName: String? = null,
    val orderInfo: OrderInfo? = null,
    var isAddressControl: Boolean? = false,
    var addressControlInfo: String? = ""
)
