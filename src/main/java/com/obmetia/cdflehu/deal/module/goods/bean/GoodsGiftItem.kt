package com.obmetia.cdflehu.deal.module.goods.bean

/**
 * Every field is nullable, and giftPrice is text rather than a number.
 */
data class GoodsGiftItem(
    val giftRule: String?, //使用规则
    val giftAmount: Int?, //赠品总数量
    val giftCount: Int?, //赠品使用数量
    val giftID: String?, //赠品ID
    val giftKeyID: String?, //赠品KeyID
    val giftName: String?, //赠品名称
    val giftSaleType: String?,
    val giftPic: String?, //赠品图片
    val giftPrice: String?, //赠品金额
    val isSelected: Boolean?, //是否选择
    val onSale: Boolean?, //是否上架
    val order: Int?, //赠品排序
    val stock: Int?, //赠品库存
    val giftLabel: List<String>?, //赠品标签
    val brandNew: Boolean? = false
)
