/*
 * Binds point-deduction options into a dialog list, with an amount, an optional tip, a name and a
 * checkbox. The checkbox tracks mSelectedId, which is compared with each item's integralID. The
 * amount and tip lines are hidden when empty, and changeItem moves the tick by redrawing every
 * row.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.IntegralItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderIntegralDialogAdapter(data: List<IntegralItem>, var mSelectedId:String ,resID: Int = R.layout.item_order_confirm_merchant_coupon_dialog) : BaseQuickAdapter<IntegralItem, BaseViewHolder>(resID,data) {
    override fun convert(helper: BaseViewHolder, item: IntegralItem?) {
        if (item != null) {
            var tvDiscountAmount : TextView? = helper.getView(R.id.discountAmount)
            var tvTip : TextView = helper.getView(R.id.tvTip)
            // Both null and empty amounts hide the line, and any other value is shown with a minus
            // prefix, e.g. "5.00" becomes "-5.00".
            if (item.integralAmount != null && item.integralAmount!!.isNotEmpty()) {
                tvDiscountAmount?.visibility = View.VISIBLE
                tvDiscountAmount?.text = "-" + item.integralAmount
            }else{
                tvDiscountAmount?.visibility = View.GONE
            }

            // The visibility is set in both branches because rows are recycled and could still
            // carry the last item's state.
            if (item.integralTip!=null && item.integralTip!!.isNotEmpty()){
                tvTip.visibility = View.VISIBLE
                tvTip?.text = item.integralTip
            }else{
                tvTip.visibility = View.GONE
            }


            var deductionName : TextView? = helper.getView(R.id.discountName)
            deductionName?.text = item.integralName

            var checkBox : CheckBox? = helper.getView(R.id.checkBox)
            // The selection is by id, so rows with equal names or amounts stay distinct.
            checkBox?.isChecked = item.integralID == mSelectedId
        }

    }

    /**
     * Callers pass the chosen integralID, and every visible row is rebound to update its tick.
     */
    fun changeItem(selectedId: String) {
        mSelectedId = selectedId
        notifyDataSetChanged()
    }
}
