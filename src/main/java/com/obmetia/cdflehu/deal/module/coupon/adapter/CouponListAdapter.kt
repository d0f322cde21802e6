/*
 * Supplies coupon items to BaseQuickAdapter with the order list row layout by default, and accepts
 * a null list as its data.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import androidx.annotation.LayoutRes
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 优惠券适配器
 */
class CouponListAdapter(data: MutableList<Coupon>?,
                        @LayoutRes resID: Int = R.layout.order_list_item)
    : BaseQuickAdapter<Coupon, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: Coupon?) {

    }

}
