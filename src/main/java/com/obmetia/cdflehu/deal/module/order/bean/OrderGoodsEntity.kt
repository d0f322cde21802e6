/*
 * Holds one goods line of an order as a data record in which every field except goodsId is
 * nullable. Prices are kept as strings and quantity as an Int. subGoodsList nests further entries
 * of this same type, so a single line item can carry a tree of sub-goods.
 */
package com.obmetia.cdflehu.deal.module.order.bean

/**
 * Equality, hashCode and copy are generated from every constructor property, including the mutable
 * key, so changing key after the entity is stored in a hash-based collection breaks lookup.
 * brandNew has a default, but the parameters after it do not, so positional calls must still pass
 * it.
 */
data class OrderGoodsEntity(val discountPrice:String?,
                            val goodsId: String,
                            val goodsName:String?,
                            val isDiscount:Any?,
                            val merchantId:String?,
                            val orderId:String?,
                            val originalPrice:String?,
                            val picture:String?,
                            val quantity:Int?,
                            val realPrice:String?,
                            val refundNo:String?,
                            val refundStatus:String?,
                            val tag:String?,
                            val giveaway: Boolean?,val merchantType:String?,
                            val canNotRefundNote: String?,
                            val linkedActivities: List<LinkedActivityEntity>?,
                            val linkedGoods: List<LinkedGoodEntity>?,
                            val brandCode: String?,
                            val leFoxID: Long?,
                            val subGoodsList: List<OrderGoodsEntity>?,
                            var key: String?,
                            val titleDesc: String?,
                            val parentGoods:ParentGoodsItem?,
                            val brandNew: Boolean? = false,
                            val unconditionalReturn: String?,
                            val baiHuaUnsupportNote: String?)
