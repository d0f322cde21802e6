/*
 * Holds one goods item as a single data class, with price, promotion, flash-sale, gift, integral
 * and stock fields, most of them nullable and many mutable. The class's own logic is limited to
 * stock. getStock looks up one purchase type's stock in purchaseTypeMap. totalStock walks
 * purchaseTypeList and sums getStock for each entry's purchaseModeType. So the total is only
 * correct when the mode types in the list match the map's keys.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.base.bean.ActivityBannerInfo

/**
 * Most fields are nullable without defaults, so callers must pass them explicitly. The few
 * defaulted ones (availableStock, limitStock, activityIdList, termTermID, shareModel, bannerModel,
 * hasPromotion, isGift, brandNew) can be omitted.
 */
data class GoodsItemInfo(val brandCode: String?, val cartID: String?,
                         val categoryCode: String?, val chineseBrandName: String?,
                         val costPrice: String?, val desc: List<Desc>?,
                         val englishBrandName: String?, val goodsCode: String?,
                         var goodsID: String?, val goodsName: String?,
                         val goodsSubName: String?, val goodsVersion: String?,
                         var merchantCouponList: List<Coupon>?, var merchantID: String?,
                         val merchantName: String?, val notice: String?,
                         val noticeToBuy: String?, var onSale: Boolean?,
                         var originalPrice: String?, val picList: List<String>?,
                         val platformCouponList: List<Coupon>?,
                         var price: String?, var priceText: String?,
                         var priceInAdvance: String?, var priceInAdvanceText: String?,
                         var priceInAdvanceSwitch: Boolean?, var promotionPrice: String?,
                         var purchaseType: PurchaseType?, val purchaseTypeList: MutableList<PurchaseType>?,
                         var quantity: Int, val showPic: List<String>?,
                         val smallPic: String?, val specificationString: String?,
                         val specificationStringWithDefault: String?,
                         val specifications: List<Specification>?,
                         var stock: Int, val taxFreePrice: String?,
                         val volume: Volume?, val weight: Weight?,
                         val merchantIMId: String?, var availableStock: Int = 0,
                         var limitStock: Int = 0, var limitStockRule: String? = null,
                         var isLimit: Boolean?, var limitGoodsLabel: String?,
                         var limitGoodsText: String?, var buyPrice: String?,
                         var buyPriceText: String?,
                         var buyPriceList: List<PriceItem>?,
                         var buyPriceInAdvanceList: List<PriceItem>?,
                         var subItem: List<SubItem>?,
                         var stockList: MutableMap<String, Int>?, var purchaseTypeMap: Map<String, NewPurchaseBean>?,
                         var refundText: String?, var detailRefundText: String?,
                         var isFlashSale: Boolean?, var flashSaleEndTime: String?,
                         var flashSaleEndTimeSeconds: Long?, var flashSaleStartTime: String?,
                         var flashSaleStartTimeSeconds: Long?,
                         val leFoxID: Long?, var newCustomerTip: String?,
                         var activityIdList: List<String>? = null, val termTermID: String? = "",
                         var isPromotion: Boolean?, var isShowGiftEntry: Boolean?,
                         var topGiftList: List<GiftMapValue>?, var shareModel: ShareModel? = null,
                         var isActivityAdvance: Boolean?, var buyPriceInAdvance: String?,
                         var buyPriceInAdvanceText: String?, var promotionConfig: PromotionConfig?,
                         val bannerModel: ActivityBannerInfo? = null,
                         var hasPromotion: Boolean? = false, var isGift: Boolean? = false,
                         var giftLabel: String?, var giftPrice: String?,
                         val packageItem: PackageItemInfo?,
                         var standardPrice: String?, var standardPriceText: String?,
                         var standardPriceSwitch: Boolean?, var buyPriceDetailText: String?,
                         var buyPriceInAdvanceDetailText: String?, var brandNew: Boolean? = true,
                         var payPrice: String?, var activityInAdvanceFullName: List<String>?,
                         val integralRuleInfo: List<IntegralRuleInfo>?, val integralText: String?,
                         val integralInfo: IntegralInfo?, val detailIntegralText: String?) {

    // Returns 0 when purchaseTypeMap is null or has no entry for the given key, so callers never
    // receive null.
    fun getStock(purchaseType: String) = purchaseTypeMap?.get(purchaseType)?.stock ?: 0

    // Recomputed on every read rather than stored. It reflects the current purchaseTypeMap and
    // purchaseTypeList. It does not read the separate stock, availableStock or stockList fields.
    // For example, a list with mode types "A" and "B" and a map holding stock 3 for "A" and
    // nothing for "B" gives 3 + 0 = 3.
    val totalStock: Int get() {
        var stockCount = 0
        // Each list entry adds its own lookup, so a mode type that appears twice in the list is
        // counted twice.
        purchaseTypeList?.forEach {
            // Entries whose purchaseModeType is null are skipped and contribute nothing.
            it.purchaseModeType?.let { purchaseType ->
                stockCount += getStock(purchaseType)
            }
        }
        // A null or empty purchaseTypeList yields 0.
        return stockCount
    }
}
