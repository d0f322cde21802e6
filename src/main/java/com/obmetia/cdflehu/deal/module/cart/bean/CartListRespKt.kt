/*
 * Builds a tracking record from a cart goods item and collects activity IDs from its merchant
 * coupons.
 */
@file:JvmName("CartListRespKt")

package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon

/**
 * The sixth argument is always an empty string, and brandNew is passed by name.
 */
fun CartGoodsItem.toTrackGoodsItem() = CommonTrackUtil.TrackGoodsItem(
    brandCode, chineseBrandName, englishBrandName, leFoxID,
    stock, "", getGoodsActivityIds(merchantCouponList),
    termTermID, brandNew = brandNew
)

/**
 * Adds activityID for each non-null coupon whose activityID is non-empty, in list order. A null
 * list, an empty list or no match returns one "N/A" entry, so the result is never empty.
 */
fun getGoodsActivityIds(merchantCouponList: List<Coupon?>?): MutableList<String> {
    val goodsActivityIds = mutableListOf<String>()

    merchantCouponList?.forEach {
        if (it?.activityID?.isNotEmpty() == true) {
            goodsActivityIds.add(it?.activityID.toString())
        }
    }
    if (goodsActivityIds.isEmpty()) {
        goodsActivityIds.add("N/A")
    }
    return goodsActivityIds
}
