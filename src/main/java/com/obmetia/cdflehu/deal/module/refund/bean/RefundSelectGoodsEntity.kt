/*
 * Describes one goods line offered for refund selection: string prices, quantity, refund status,
 * brand and activity links, and an optional parent item plus nested sub-goods of the same type, so
 * lines can form a tree.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

import com.obmetia.cdflehu.deal.module.order.bean.LinkedActivityEntity
import com.obmetia.cdflehu.deal.module.order.bean.LinkedGoodEntity
import com.obmetia.cdflehu.deal.module.order.bean.ParentGoodsItem

/**
 * As a data class, equals and hashCode include every field, mutable selectRefund and key too, so
 * toggling selection changes equality.
 */
data class RefundSelectGoodsEntity(
    //true: 已选中 false: 未选中
    var selectRefund: Boolean = false,
    val discountPrice: String?,
    val goodsId: String,
    val goodsName: String?,
    val isDiscount:Any?,
    val merchantId: String?,
    val orderId: String?,
    val originalPrice: String?,
    val picture: String?,
    val quantity: Int?,
    val realPrice: String?,
    val refundNo: String?,
    val refundStatus: String?,
    val tag: String?,
    val giveaway: Boolean?,
    val leFoxID: Long?,
    var parentMerchantId: String?,
    val linkedActivities: List<LinkedActivityEntity>?,
    val linkedGoods: List<LinkedGoodEntity>?,
    val brandCode: String?,
    val shortageQuantity: String?,//缺货数量
    var key: String,
    val titleDesc: String?,
    val parentGoods: ParentGoodsItem?,
    val subGoodsList:List<RefundSelectGoodsEntity>?,
    val brandNew: Boolean? = false
)
