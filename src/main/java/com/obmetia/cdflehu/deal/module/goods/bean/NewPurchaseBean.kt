package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * 新版购买相关数据
 */
data class NewPurchaseBean(
    val availableStock: Int,
    val buyPrice: String?,
    var buyPriceText: String?,
    var buyPriceList: MutableList<PriceItem>?,
    var buyPriceInAdvanceList: MutableList<PriceItem>?,
    val isLimit: Boolean,
    val limitGoodsLabel: String?,
    val limitGoodsText: String?,
    val limitStock: Int,
    val limitStockRule: String?,
    val merchantCouponList: List<Coupon>?,
    val price: String?,
    val priceText: String?,
    val priceInAdvance: String?,
    val priceInAdvanceText: String?,
    val priceInAdvanceSwitch: Boolean?,
    val originalPrice: String?,
    val promotionPrice: String?,
    var stock: Int,
    val isFlashSale: Boolean?,
    val flashSaleStartTime: String?,
    val flashSaleStartTimeSeconds: Long?,
    val flashSaleEndTime: String?,
    val flashSaleEndTimeSeconds: Long?,
    var isPromotion: Boolean?,
    val buyPriceInAdvance: String?,
    val buyPriceInAdvanceText: String?,
    val promotionConfig: PromotionConfig?,
    var hasPromotion: Boolean? = false,
    var buyPriceDetailText: String?,
    var buyPriceInAdvanceDetailText: String?,
    var activityInAdvanceFullName: List<String>?,
) {

}
