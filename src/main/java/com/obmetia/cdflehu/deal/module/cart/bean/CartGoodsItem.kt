/*
 * One goods line in the cart, holding brand names, goods and merchant IDs, purchase mode, price
 * strings with display texts, stock counts, gifts and coupons. toUpdateCartReq reads the current
 * values of the mutable fields, so changes made here to quantity, purchaseType, price or stock are
 * what the update request carries.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.PurchaseType
import com.obmetia.cdflehu.deal.module.goods.bean.Specification

class CartGoodsItem {
    val cartID: String? = null
    val brandCode: String? = null
    val chineseBrandName: String? = null
    val englishBrandName: String? = null
    /**
     * Non-null with an empty-string default, unlike the other identifiers here.
     */
    val termTermID: String = ""  // 期号编码
    var leFoxID: Long? = null
    val goodsCode: String? = null
    val goodsName: String? = null
    val goodsSubName: String? = null
    var purchaseType: PurchaseType? = null
    val purchaseTypeList: List<PurchaseType>? = null
    var price: String? = null
    var buyPrice: String? = null
    var payPrice: String? = null
    var platFormPrice: String? = null
    var buyPriceText: String? = null
    var payPriceText: String? = null
    var platFormPriceText: String? = null
    val costPrice: String? = null
    var goodsID: String? = null
    var merchantID: String? = null
    var quantity: Int = 0
    val limitStock: Int = 0
    var stock: Int = 0
    val availableStock: Int = 0
    val giftType: String? = null
    /**
     * Defaults to 1, unlike the other counts, which default to 0.
     */
    val giftAmount: Int = 1
    val smallPic: String? = null
    var picList: List<String>? = null
    val specificationString: String? = null
    val specifications: List<Specification>? = null
    var activityID: List<String>? = null
    val merchantCouponList: List<Coupon>? = null
    /**
     * Gifts reuse this same class, so a gift entry can itself hold gifts.
     */
    val giftItem: List<CartGoodsItem>? = null
    var goodsGWPText: List<GoodsGWPText>? = null//加赠信息

    var onSale: Boolean = false // 上架状态
    var hasGift: Boolean? = false  // 有无赠品.默认无
    var giftKeyID: String? = ""// 默认空
    var brandNew: Boolean? = false   // 品牌是否新上架.默认无
    var isShowBuyPrice: Boolean? = false  // 是否显示买价.默认不显示
    var isShowPayPrice: Boolean? = false //当前三个价格是否显示
    /**
     * Passes purchaseType?.purchaseModeType in two positions and quantity in two positions, so
     * each pair of UpdateCartReq arguments gets the same value. A null purchaseType gives null for
     * both mode arguments. The last two arguments are always 0 and false.
     */
    fun toUpdateCartReq(): UpdateCartReq {
        return UpdateCartReq(
            cartID, goodsID, merchantID, price,
            purchaseType?.purchaseModeType, purchaseType?.purchaseModeType,
            quantity, quantity, stock, 0, false
        )
    }
}
