/*
 * Binds gift card usage records into list rows, showing each record's amount, usage time and
 * channel in three text views; a null item leaves the row's views as they were.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import android.widget.TextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordRespItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GiftCartUsageRecordListAdapter(
    data: MutableList<GiftCardUsageRecordRespItem>,
    idRes: Int = R.layout.item_gift_cart_usage_record_item
) : BaseQuickAdapter<GiftCardUsageRecordRespItem, BaseViewHolder>(idRes, data) {

    override fun convert(helper: BaseViewHolder, item: GiftCardUsageRecordRespItem?) {
        val tvAmount = helper.getView<TextView>(R.id.tvAmount)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvTitle = helper.getView<TextView>(R.id.tvTitle)

        // Values are assigned without any formatting, so currency signs or date patterns must
        // already be present in the record's fields.
        item?.apply {
            tvAmount.text = amount
            tvTime.text = usedTime
            tvTitle.text = usedChannel
        }
    }
}
