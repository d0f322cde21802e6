/*
 * Converts a Goods item into a tracking record whose list of coupon activity IDs is never empty.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

import com.obmetia.cdflehu.base.track.CommonTrackUtil

fun Goods.toTrackGoodsItem(): CommonTrackUtil.TrackGoodsItem {
    val arrayList = ArrayList<String>()
    merchantCouponList?.forEach {
        // Null and empty IDs are skipped, so IDs "A", "" and null yield ["A"], and no usable ID
        // yields ["N/A"].
        if (it.activityID?.isNotEmpty() == true) {
            arrayList.add(it.activityID.toString())
        }
    }
    if (arrayList.isEmpty()) arrayList.add("N/A")
    return CommonTrackUtil.TrackGoodsItem(
        brandCode,
        chineseBrandName,
        englishBrandName,
        leFoxID,
        stock,
        dataBox,
        arrayList,
        termTermID,
        requestID,
        brandNew,
    )
}
