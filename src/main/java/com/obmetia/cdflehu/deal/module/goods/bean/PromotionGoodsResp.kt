/*
 * Response body extending CommonBody with an activity id, cart goods list and paging counts.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.network.base.CommonBody

/**
 * @Description: 购物车商品数据
 */
class PromotionGoodsResp : CommonBody() {
    var activityId: String? = null
    val goodsList: List<CartGoodsItem>? = null
    val totalCount: Int = 0
    val totalCounts: Int = 0
    /**
     * Defaults to one page when absent.
     */
    val totalPages: Int = 1
}
