/*
 * Carries one coupon's data for display and selection: ids, amount, type, expiry, gift details and
 * status flags, mostly nullable so absent values stay null. Its var fields, such as isSelected and
 * lock, can change after construction.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * The generated equals, hashCode and copy cover every constructor property including the var
 * flags, so toggling isSelected changes equality and hash; the five defaulted flags start false
 * when omitted.
 */
public data class Coupon(
    /**满赠，满减优惠券对应的满赠活动ID或满减活动ID  */
    val activityID: String?,
    /**券模板对应的版本号  */
    val couponVersion: String?,
    //==========  以下为优惠券展示相关信息字段
    /**卡券金额，枚举：字段{discountAmount},优惠金额 -》满减券，{discountRate}，折扣率 -》全品类折扣券（比如95折,则该字段为0.95）  */
    val couponAmount: String?,
    /**优惠券唯一标识  */
    val couponID: String?,
    /**优惠券名称  */
    val couponName: String?,
    /**优惠券详细描述  */
    val couponFullName: String?,
    /**优惠券是否可以正常使用，枚举:true/false  */
    var couponStatus: Boolean?,
    /**优惠券券码类型，枚举：01，满减券 02，商品折扣券 03，全品类折扣券 04，满赠券该接口只会返回01，03和04类型的券。  */
    val couponType: String?,
    /**优惠券详细描述  */
    var detail: String?,
    /**预计截止日期  */
    val expireDay: String?,
    /**预计截止日期V2_UI展示到小时  */
    val expireDayV2: String?,
    /**优惠券是否是降价明细，枚举：true/false true是降价明细，优惠券会默认选中  */
    var isDiscount: Boolean?,
    /**是否是满赠，枚举：true/false  */
    var isGift: Boolean?,
    /**是否需要领券，枚举：true/false  */
    var isNeedReceive: Boolean?,
   var isSelected: Boolean,
    var giftText: String?,
    var giftList: List<GiftFirstItem>?,
    var giftIDList:List<String>?,
    var hasGoods: Boolean,
    var lock: Boolean?,
    var isPack: Boolean?,
    var isFuture: Boolean? = false,
    var isSellOff: Boolean? = false,
    var isAddOn: Boolean? = false,
    var isReduction: Boolean? = false,
    var label: String?,

    var isReport:Boolean = false
)
