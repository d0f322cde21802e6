/*
 * Value type for GoodsDetailResp.giftMap: a gift's nullable name and image.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class GiftMapValue(
    val giftName: String?,
    val image: String?
)
