package com.obmetia.cdflehu.deal.module.goods.bean

//赠品数据模型
data class GiftListItem(
    val activityID: String?,
    val amount: Int?,
    val giftName: String?,
    val giftType: String?,

    val giftList: List<GoodsGiftItem>?,
    val detail: String?,
    var hasGoods: Boolean?     //是否有现货

    )
