/*
 * Describes one gift in a gift group, with its stock, sale state, selection and whether it is the
 * group's first or last gift. giftCount defaults to 1 and order to 0.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * The key and brand code default to empty strings, and merchantCouponList defaults to null when no
 * merchant coupons are given.
 */
data class GiftItem(
    var groupId: Int,//赠品组id
    var giftID: String?,   //赠品id
    var giftName: String?,
    val giftNameSubName: String?,   //赠品副标题
    val giftPic: String?,
    val giftPrice: String?,     //赠品原价
    var giftAmount: Int,
    var giftCount: Int = 1,
    val isSelected: Boolean?,   //是否选中
    val isFirst: Boolean = false,   //是否组内第一个赠品
    var isLast: Boolean = false,    //是否组内最后一个赠品
    var stock: Int,             //赠品库存
    var onSale: Boolean,        //是否在售
    val leFoxID: Long?,
    val giftKeyID: String? = "",    //赠品的唯一key
    var order: Int = 0,             //顺序
    val brandCode: String? = "",    //赠品所属品牌code
    val brandNew: Boolean? = false,
    val merchantCouponList: List<Coupon>? = null     //商家的赠券
)
