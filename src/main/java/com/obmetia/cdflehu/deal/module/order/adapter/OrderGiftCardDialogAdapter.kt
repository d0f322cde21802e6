/*
 * Binds gift-card choices into a dialog list. Each amount is shown with a leading minus sign,
 * except the opt-out entry, which keeps its plain text in a fixed colour. The row whose amount
 * equals mSelectedAmount gets its checkbox ticked. Because selection is matched by the amount
 * text, changeItem swaps that text and redraws every row.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.content.res.ColorStateList
import android.widget.CheckBox
import android.widget.TextView

import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * mSelectedAmount holds an amount string, not an id, so two items with equal amounts would both
 * show as checked.
 */
class OrderGiftCardDialogAdapter(data: List<GiftCartListItem>, var mSelectedAmount:String ,resID: Int = R.layout.item_order_confirm_merchant_subsidy_dialog) : BaseQuickAdapter<GiftCartListItem, BaseViewHolder>(resID,data) {
    override fun convert(helper: BaseViewHolder, item: GiftCartListItem?) {
        if (item != null) {
            var tvCouponAmount : TextView? = helper.getView(R.id.discountAmount)
            // The layout's own text colours are stored as a tag once per recycled view, so a row
            // that was greyed for the opt-out entry can get its colour back when it is reused for
            // a real amount.
            if (tvCouponAmount != null && tvCouponAmount.getTag(R.id.discountAmount) == null) {
                tvCouponAmount.setTag(R.id.discountAmount, tvCouponAmount.textColors)
            }
            // The opt-out entry is recognised only by its exact display text, so a change to that
            // wording on the data side stops the match.
            if (item.giftCardAmount == "不使用礼品卡") {
                tvCouponAmount?.text = item.giftCardAmount
                tvCouponAmount?.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
            } else {
                tvCouponAmount?.text = "-" + item.giftCardAmount
                (tvCouponAmount?.getTag(R.id.discountAmount) as? ColorStateList)?.let { tvCouponAmount?.setTextColor(it) }
            }

            var checkBox : CheckBox? = helper.getView(R.id.checkBox)
            checkBox?.isChecked = item.giftCardAmount == mSelectedAmount
        }

    }

    /**
     * Rebinds all rows instead of only the old and new selection, because any row may match the
     * new amount.
     */
    fun changeItem(selectedAmount: String) {
        mSelectedAmount = selectedAmount
        notifyDataSetChanged()
    }
}
