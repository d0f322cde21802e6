/*
 * Binds each allowance-grant entity into a recycled list row, filling its title, dates, expiry and
 * amount text, and wiring a details button that opens the entity's description in a web dialog.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceCreateEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AllowanceCreateListAdapter(data: MutableList<AllowanceCreateEntity>,
                                 @LayoutRes idRes: Int = R.layout.item_allowance_create_item)
    : BaseQuickAdapter<AllowanceCreateEntity, BaseViewHolder>(idRes, data) {

    override fun convert(helper: BaseViewHolder, item: AllowanceCreateEntity?) {
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvYear = helper.getView<TextView>(R.id.tvYear)
        val tvTitle = helper.getView<TextView>(R.id.tvTitle)
        val tvExpires = helper.getView<TextView>(R.id.tvExpires)
        val tvAmount = helper.getView<TextView>(R.id.tvAmount)
        val tvStatus = helper.getView<TextView>(R.id.tvStatus)
        val viewDetails = helper.getView<TextView>(R.id.viewDetails)

        // A null item is skipped, so the row keeps the text and listener from its previous
        // binding.
        item?.let{
            viewDetails.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                // A click is handled only if more than 800 ms have passed since the last handled
                // click on this view, or if the view implements Checkable; a second tap 500 ms
                // after the first is ignored.
                if (currentTime - viewDetails.lastClickTime > 800 || viewDetails is Checkable) {
                    viewDetails.lastClickTime = currentTime
                    // 使用细则url
                    val canUseUrl = item.description
                    canUseUrl?.let {
                        // The cast requires the adapter's context to be a BaseActivity, and a null
                        // description opens no dialog.
                        WebDialog(content = it, title = "使用细则")
                            .show(manager = (mContext as BaseActivity).supportFragmentManager)
                    }
                }
            }

            tvTitle.text = item.name
            tvTime.text = item.createDate
            tvYear.text = item.createYear
            tvExpires.text = "有效期至：" + item.expiresAt
            tvAmount.text = "+" + item.value
            // Setting an empty string instead of skipping clears status text left on a recycled
            // row.
            tvStatus.text = if(item.expiresNote.isNullOrEmpty()) "" else item.expiresNote
        }

    }
}
