package com.obmetia.cdflehu.deal.module.goods.bean

//促销列表
data class PromotionItem(
    val amount: String?,
    val amountColor: String?,
    val isCoupon: Boolean?,  //是否是优惠券
    val isSubsidy: Boolean?,//是否包含补贴
    val name: String?,
    val subTitle: String?,  //子少展示为      优惠215/袋
    val title: String?,  //展示为  套装促销价
    val image: MutableList<String>?,
    val isGift: Boolean?,
    val remark: String?,
    val isIntegral: Boolean?,
    val isCouponGive: Boolean?, //是否是赠券
    val rule: String?
)
