/*
 * Section row for gift lists. One constructor wraps a GiftItem as a content row; the other builds
 * a header row with a title and an optional giftType tag.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.chad.library.adapter.base.entity.SectionEntity

class CouponGiftSectionEntity : SectionEntity<GiftItem> {
    var giftType: String? = null
    constructor(coupon: GiftItem) : super(coupon)
    constructor(isHeader: Boolean, header: String, giftType: String? = null) : super(isHeader, header) {
        this.giftType = giftType
    }
}
