package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.network.base.CommonBody

/**
 * Confirm-order response. Every field is nullable. Only activityID has a public setter, and
 * orderModify and giftCart can be read but not set from outside.
 */
class ConfirmOrderResp : CommonBody() {
    /**
     * 平台活动信息，key：活动id，value：活动名称
     */
    private var activityID: Map<String?, List<String?>?>? = null

    /**
     * 订单全款
     */
    private var toTalAmount: String? = null

    /**
     * 运费
     */
    private var expressFee: String? = null

    /**
     * 平台补贴
     */
    private var platFormSubsidy: List<SubsidyItem?>? = null

    /**
     * 返回勾选商品数量
     */
    private var quantity: Int? = null

    /**
     * 收货人
     */
    private var recipient: RecipientInfo? = null

    /**
     * 超出最小起送
     */
    private var minimumChargeText: String? = null

    /**
     * Nullable, so null is distinct from false. Callers should compare against true.
     */
    private var isMinimumCharge: Boolean? = null

    private var platformCouponList: List<Coupon?>? = null

    private var platformPromotionList: List<PromotionItem?>? = null

    private var merchantList: List<MerchantInfo?>? = null

    /**
     * 网页地址，跳转到平台信息查看界面使用
     */
    private var platFormInfoUrl: String? = null

    /**
     * 配送方式
     */
    private var purchaseTypeList: List<PurchaseTypeItem?>? = null

    /**
     * 订单效验信息
     */
    var orderModify: List<OrderLimitGoodsInfo?>? = null
        private set

    var giftCart: GiftCartInfo? = null //代金券
        private set

    fun getActivityID(): Map<String?, List<String?>?>? {
        return activityID
    }

    fun setActivityID(activityID: Map<String?, List<String?>?>?) {
        this.activityID = activityID
    }


    fun getToTalAmount(): String? {
        return toTalAmount
    }


    fun getExpressFee(): String? {
        return expressFee
    }


    fun getPlatFormSubsidy(): List<SubsidyItem?>? {
        return platFormSubsidy
    }


    fun getQuantity(): Int? {
        return quantity
    }


    fun getRecipient(): RecipientInfo? {
        return recipient
    }


    fun getMinimumChargeText(): String?  {
        return minimumChargeText
    }


    fun isMinimumCharge(): Boolean? {
        return isMinimumCharge
    }


    fun getPlatformCouponList(): List<Coupon?>? {
        return platformCouponList
    }


    fun getPlatformPromotionList(): List<PromotionItem?>? {
        return platformPromotionList
    }


    fun getMerchantList(): List<MerchantInfo?>? {
        return merchantList
    }

    fun getPlatFormInfoUrl(): String? {
        return platFormInfoUrl
    }


    fun getPurchaseTypeList(): List<PurchaseTypeItem?>? {
        return purchaseTypeList
    }

}
