/*
 * Holds a nullable merchant ID paired with a nullable gift list.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem

data class GiftListCache(var merchantID: String?, var giftList: List<GiftItem>?)
