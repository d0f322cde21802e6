/*
 * Holds one product record for the search module as a plain data class: prices are kept as
 * strings, nearly every field is nullable, and nested lists carry coupons, activities,
 * specifications, banners and further Goods as same items.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

/**
 * As a data class, equals, hashCode and copy cover every constructor parameter, the var ones
 * included, so setting isExposured, buyPriceText or sameItem later changes equality and hash;
 * quantity and stock are never null, and defaulted parameters such as brandNew may be omitted.
 */
data class Goods(
    val brandCode: String?,
    val categoryCode: String?,
    var chineseBrandName : String?,
    val costPrice: String?,
    val desc: List<Desc>?,
    var englishBrandName: String?,
    val goodsCode: String?,
    val goodsID: String?,
    val goodsName: String?,
    val goodsSubName: String?,
    val goodsVersion: String?,
    val merchantCouponList: List<MerchantCoupon>?,
    val activityInfo: List<ActivityInfo>?,
    val merchantID: String?,
    val merchantName: String?,
    val merchantShortName: String?,
    val notice: String?,
    val noticeToBuy: String?,
    val onSale: Boolean?,
    val originalPrice: String?,
    val picList: List<String>?,
    val platformCouponList: List<PlatformCoupon>?,
    val price: String?,
    val purchaseType: PurchaseType?,
    val purchaseTypeList: List<PurchaseType>?,
    val quantity: Int,
    val showPic: List<String>?,
    val smallPic: String?,
    val specificationString: String?,
    val specifications: List<Specification>?,
    val stock: Int,
    val taxFreePrice: String?,
    val buyPrice: String?,
    var buyPriceText:String?,
    var isExposured:Boolean = false,
    /*同商品*/
    var sameItem:List<Goods>? = null,

    var leFoxID:Long? = null,
    var dataBox: String? = null,
    var listBanner: List<ListBanner>? = null,
    var itemType: String? = null,
    var promotionLogo: String?,
    var buyPriceInAdvance:String?,
    var buyPriceInAdvanceText:String?,
    var giftInfo: GiftInfoBean?,
    var giftModel: GiftModel? = null,
    var termTermID:String? = null,
    var requestID:String?,
    var brandNew :Boolean = false,
    var traceId:String?=""
)
