package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.PromotionItem
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.network.base.CommonBody

/**
 * Confirm-order response. Every field is nullable. Only activityID has a public setter; the
 * other fields can be read but not set from outside.
 */
class ConfirmOrderResp : CommonBody() {
    /**
     * 平台活动信息，key：活动id，value：活动名称
     */
    var activityID: Map<String?, List<String>?>? = null

    /**
     * 订单全款
     */
    var toTalAmount: String? = null
        private set

    /**
     * 运费
     */
    var expressFee: String? = null
        private set

    /**
     * 平台补贴
     */
    var platFormSubsidy: List<SubsidyItem>? = null
        private set

    /**
     * 返回勾选商品数量
     */
    var quantity: Int? = null
        private set

    /**
     * 收货人
     */
    var recipient: RecipientInfo? = null
        private set

    /**
     * 超出最小起送
     */
    var minimumChargeText: String? = null
        private set

    /**
     * Nullable, so null is distinct from false. Callers should compare against true.
     */
    var isMinimumCharge: Boolean? = null
        private set

    var platformCouponList: List<Coupon>? = null
        private set

    var platformPromotionList: List<PromotionItem>? = null
        private set

    var merchantList: List<MerchantInfo>? = null
        private set

    /**
     * 网页地址，跳转到平台信息查看界面使用
     */
    var platFormInfoUrl: String? = null
        private set

    /**
     * 配送方式
     */
    var purchaseTypeList: List<PurchaseTypeItem>? = null
        private set

    /**
     * 订单效验信息
     */
    var orderModify: List<OrderLimitGoodsInfo>? = null
        private set

    var giftCart: GiftCartInfo? = null //代金券
        private set

}
