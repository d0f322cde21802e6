/*
 * Binds each allowance deduction record into a list row, showing the deducted value after a minus
 * sign, the deduction time and the reason.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import android.widget.TextView
import androidx.annotation.LayoutRes
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceSubEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AllowanceUsageRecordListAdapter(data: MutableList<AllowanceSubEntity>,
                                      @LayoutRes idRes: Int = R.layout.item_gift_cart_usage_record_item)
    : BaseQuickAdapter<AllowanceSubEntity, BaseViewHolder>(idRes, data) {

    override fun convert(helper: BaseViewHolder, item: AllowanceSubEntity?) {
        val tvAmount = helper.getView<TextView>(R.id.tvAmount)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvTitle = helper.getView<TextView>(R.id.tvTitle)

        // A null item is skipped, so the row keeps its previous text.
        item?.let {
            tvAmount.text = "-${it.value}"
            tvTime.text = it.subAt
            tvTitle.text = it.subReason
        }

    }
}
