/*
 * Binds sent gift card records into list rows that show the remaining amount, send time, a status
 * label and a read-only memo. There are two click paths: the edit icon reports the row position
 * and item to mOnClickListener, while tapping the row opens GiveGiftCartActivity for that gift.
 * Both handlers keep a last-click timestamp on their own view to drop quick repeats.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import android.content.Intent
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.GiveGiftCartActivity
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GiveGiftCartRecordListAdapter(
    data: MutableList<GiveGiftCardRecordItem>,
    idRes: Int = R.layout.item_gift_cart_record_item
) : BaseQuickAdapter<GiveGiftCardRecordItem, BaseViewHolder>(idRes, data) {

    /**
     * Receives the layout position captured at bind time and the bound item when the edit icon is
     * tapped.
     */
    var mOnClickListener:((position: Int,item: GiveGiftCardRecordItem?)-> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: GiveGiftCardRecordItem?) {
        val tvAmount = helper.getView<AmountTextView>(R.id.tvAmount)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvStatus = helper.getView<TextView>(R.id.tvStatus)
        val imgEdit = helper.getView<ImageView>(R.id.imgEdit)
        val editMemo =  helper.getView<AppCompatEditText>(R.id.editMemo)

        // The memo is display-only in the list; the field is disabled on every bind.
        editMemo.isEnabled = false
        val position = helper.layoutPosition

        item?.apply {
            tvAmount.text = totalRemainAmount
            tvTime.text = sendTime

        // Each known status string maps to a fixed label; any other value, including null, clears
        // the label so a recycled row keeps no stale status.
        when(status){
            "sending" -> tvStatus.text = "等待领取"
            "canceled" ->tvStatus.text = "已撤回"
            "expireCanceled" ->tvStatus.text = "已超时撤回"
            "sent" ->tvStatus.text = "赠送成功"
            else -> tvStatus.text = ""
        }

            editMemo.hint = null
            editMemo.setText(memo)

            // Ignore repeated clicks within 800 ms
            imgEdit.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // The timestamp is stored on the view itself, so the 800 ms window applies per
                // view; a view that is Checkable passes regardless of the window.
                if (currentTimeMillis - imgEdit.getLastClickTime() > 800L || imgEdit is Checkable) {
                    imgEdit.setLastClickTime(currentTimeMillis)
                    mOnClickListener?.invoke(position,item)
                }
            }

            val itemView = helper.itemView
            itemView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - itemView.getLastClickTime() > 800L || itemView is Checkable) {
                    itemView.setLastClickTime(currentTimeMillis)
                    // Opens the gift detail screen, passing giftId under the giveGiftCartId extra.
                    mContext.startActivity(
                        Intent(mContext, GiveGiftCartActivity::class.java)
                            .putExtra("giveGiftCartId", giftId)
                    )
                }
            }

        }
    }
}
