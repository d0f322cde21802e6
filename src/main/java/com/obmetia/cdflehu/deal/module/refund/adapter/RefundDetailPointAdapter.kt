/*
 * Binds each price info entry to a key/value row of the refund point list, showing the item's
 * title and value and falling back to empty text when the item or either field is null.
 */
package com.obmetia.cdflehu.deal.module.refund.adapter

import androidx.appcompat.widget.AppCompatTextView

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.PriceInfoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RefundDetailPointAdapter(data: List<PriceInfoItem>) :
    BaseQuickAdapter<PriceInfoItem, BaseViewHolder>(R.layout.item_refund_point_item, data) {

    override fun convert(helper: BaseViewHolder, item: PriceInfoItem?) {
        val tvKey = helper.getView<AppCompatTextView>(R.id.tvKey)
        val tvValue = helper.getView<AppCompatTextView>(R.id.tvValue)
        tvKey.text = item?.title ?: ""
        tvValue.text = item?.value ?: ""
    }

}
