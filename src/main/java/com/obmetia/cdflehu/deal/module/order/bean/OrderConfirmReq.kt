/*
 * Holds the input for confirming an order: merchant items, platform coupons and subsidies, member
 * code and gift-card payment options.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem

/**
 * Only memberCode is required and non-null; the fields after it default to empty strings, false,
 * or "0" for clientTime.
 */
data class OrderConfirmReq (
    /**
     * 多商户信息
     */
    var merchantList: List<OrderCartMerchantItem?>?,
    /**
     *  平台券
     */
    var platformCouponList: List<Coupon?>?,
    /**
     * 平台补贴
     */
    var platFormSubsidy: List<SubsidyItem?>?,
    /**
     * 用户memberCode
     */
    val memberCode: String,

    /*
     买家适用礼品卡金额（购买礼品卡时非必填）
     */
    var userBalance: String?= "",
    /**
     *   是否走礼品卡支付
     */
    var isUseGiftCardPay: Boolean?=false,

    /**
     *购买礼品卡ID（购买礼品卡时必填）
     */
    var purchaseTypeID: String?="",

    var clientTime : String? = "0",

    var lehuCode: String? = ""
)
