/*
 * Lists subsidies for single choice. Each row shows its amount and remark, and its checkbox is
 * ticked when subsidyName equals mSelectedName. changeItem replaces that shared name and rebinds
 * every row, so the selection is held in one place rather than in the items.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.content.res.ColorStateList
import android.widget.CheckBox
import android.widget.TextView
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 商户相关补贴
 */
class SubsidyDialogAdapter(
    data: List<SubsidyItem>,
    var mSelectedName: String,
    resID: Int = R.layout.item_order_confirm_merchant_subsidy_dialog
) : BaseQuickAdapter<SubsidyItem, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: SubsidyItem?) {
        item?.let {
            helper.getView<TextView>(R.id.discountAmount)?.text = it.subsidyAmount
            val amountView = helper.getView<TextView>(R.id.discountAmount)
            // On a view's first bind, its original text colors are saved under its own id as the
            // tag key, so a row recycled after showing the fixed color can get them back.
            if (amountView != null && amountView.getTag(R.id.discountAmount) == null) {
                amountView.setTag(R.id.discountAmount, amountView.textColors)
            }
            // An item whose subsidyName is "-1" gets text_03_333333, and any other item gets the
            // saved original colors.
            if (it.subsidyName == "-1") {
                amountView?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
            } else {
                (amountView?.getTag(R.id.discountAmount) as? ColorStateList)?.let { c -> amountView?.setTextColor(c) }
            }
            helper.getView<TextView>(R.id.discountName)?.text = it.remark
            helper.getView<CheckBox>(R.id.checkBox)?.isChecked = it.subsidyName == mSelectedName
        }
    }

    fun changeItem(
        selectedName: String
    ) {
        mSelectedName = selectedName
        // A full refresh is needed because both the previously selected row and the newly selected
        // row must update their checkboxes.
        notifyDataSetChanged()
    }

}
