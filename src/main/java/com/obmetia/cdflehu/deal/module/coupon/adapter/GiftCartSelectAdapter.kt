/*
 * Binds selectable gift cards into list rows: each bind resets row visibility, fills name,
 * formatted expiry, face value and remaining balance, and ties the check box to the item's
 * isSelect flag. Toggling the box updates the item and reports the change through
 * mCheckClickListener.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 礼品卡
 */
class GiftCartSelectAdapter(
    data: MutableList<GiftCartEntity>,
    idRes: Int = R.layout.item_gift_cart_item
) : BaseQuickAdapter<GiftCartEntity, BaseViewHolder>(idRes, data) {

    /**
     * Called after each user toggle with the bound item and its new checked state; when null,
     * toggles only update the item.
     */
    var mCheckClickListener: ((GiftCartEntity, isCheck: Boolean) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: GiftCartEntity?) {
        val llDetailContent =  helper.getView<LinearLayoutCompat>(
            R.id.viewDetails
        )
        val checkBox = helper.getView<CheckBox>(R.id.check)

        val tvCardName = helper.getView<TextView>(R.id.tvCardName)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvAmount = helper.getView<AppCompatTextView>(R.id.tvAmount)

        val tvExpired = helper.getView<TextView>(R.id.tvExpired)
        val tvBalance = helper.getView<AppCompatTextView>(R.id.tvBalance)


        // Rows are recycled, so visibility is reset on every bind: the check box is shown, and the
        // details and expiry label are hidden.
        checkBox.visibility = View.VISIBLE
        llDetailContent.visibility = View.GONE
        tvExpired.visibility = View.GONE
        item?.apply {
            tvCardName.text = cardTypeName
            val dataPatter = mContext.resources.getString(R.string.gift_cart_expire_date)
            val formatDate = String.format(dataPatter,expireDate)
            tvTime.text = formatDate

            tvAmount.text = faceValue.toString()
            tvBalance.text = remainAmount

            // Detach the old listener first; otherwise setting isChecked on a recycled row would
            // fire the previous item's listener and overwrite that item's isSelect.
            checkBox.setOnCheckedChangeListener(null)

            checkBox.isChecked = isSelect
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                isSelect = isChecked
                mCheckClickListener?.invoke(this@apply,isChecked)
            }
        }
    }

}
