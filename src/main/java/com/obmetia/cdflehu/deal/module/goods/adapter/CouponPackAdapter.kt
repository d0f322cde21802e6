/*
 * Adapter for coupon pack rows whose layout defaults to item_pack_item but can be replaced.
 * convert binds nothing, so each row appears just as its layout is inflated.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import androidx.annotation.LayoutRes
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.bean.PackResp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CouponPackAdapter(data: List<PackResp>, @LayoutRes idRes: Int = R.layout.item_pack_item) :
    BaseQuickAdapter<PackResp, BaseViewHolder>(idRes, data) {
    override fun convert(helper: BaseViewHolder, item: PackResp?) {
    }

}
