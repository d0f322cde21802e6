/*
 * Binds each gift card entity into a list row, showing its face value sized by digit count, its
 * balance, its expiry date, and a colour scheme and badge chosen by its expired and status flags.
 * Each row has three debounced buttons. Taps on give or usage record log a tracking event and
 * start an activity with the card or its code. A tap on notes logs an event and hands the card's
 * note URL to mOnClickNoteListener. The give button is made visible on every bind and later checks
 * may hide it, so their order decides its final state.
 */
package com.obmetia.cdflehu.deal.module.coupon.adapter

import android.content.Intent
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Checkable
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.coupon.GiveGiftCartActivity
import com.obmetia.cdflehu.deal.module.coupon.GiftCartUsageRecordActivity
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GiftCartListAdapter(data: MutableList<GiftCartEntity>,
                                @LayoutRes res: Int = R.layout.item_gift_cart_item)
    : BaseQuickAdapter<GiftCartEntity, BaseViewHolder>(res, data) {
    /**
     * The hosting screen sets this to receive a card's use-note URL; while it is null, a notes tap
     * is tracked but does nothing else.
     */
    var mOnClickNoteListener: ((item: String) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: GiftCartEntity?) {
        val tvCardName = helper.getView<TextView>(R.id.tvCardName)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvAmount = helper.getView<AppCompatTextView>(R.id.tvAmount)
        val tvRecord = helper.getView<TextView>(R.id.tvRecord)
        val tvNotes = helper.getView<TextView>(R.id.tvNotes)
        val tvExpired = helper.getView<TextView>(R.id.tvExpired)
        val tvGive = helper.getView<TextView>(R.id.tvGive)
        val tvBalance = helper.getView<AppCompatTextView>(R.id.tvBalance)
        val imgAmount = helper.getView<AppCompatImageView>(R.id.imgAmount)
        val tvBalanceText = helper.getView<TextView>(R.id.tvBalanceText)
        val imgBalance = helper.getView<AppCompatImageView>(R.id.imgBalance)
        // This reset is needed because rows are recycled; the expired, zero-balance and status
        // checks below may hide the button again.
        tvGive.visibility = VISIBLE

        item?.let {
            tvCardName.text = it.cardTypeName
            tvTime.text = String.format(mContext.resources.getString(R.string.gift_cart_expire_date), item.expireDate)
            val itemAmount = "${it.faceValue}"
            tvAmount.text = itemAmount
            // Text size shrinks with the face value's string length: "500" gets 28dp, "1000" gets
            // 22dp and "10000" gets 18dp.
            if (itemAmount.length < 4) {
                tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            } else if (itemAmount.length == 4) {
                tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            } else {
                tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            }
            tvBalance.text = it.remainAmount
            // Both branches set every colour and the background, so a recycled row never keeps the
            // styling of a card in the other state.
            if (it.isExpired == true) {
                tvExpired.visibility = VISIBLE
                tvGive.visibility = GONE
                // tvExpired also holds the gifting label set below, so its text is set wherever it
                // is shown.
                tvExpired.text = "已过期"
                helper.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.bg_02_f5f5f5
                    )
                )
                imgAmount.setSvgImageResource(R.drawable.svg_icon_amount, R.color.color_777777)
                tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                tvBalanceText.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                tvBalance.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                imgBalance.setSvgImageResource(R.drawable.svg_icon_amount, R.color.color_777777)
            } else {
                // The badge is hidden here, but the status check below can show it again.
                tvExpired.visibility = GONE
                helper.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_fff3e1
                    )
                )
                imgAmount.setSvgImageResource(R.drawable.svg_icon_amount, R.color.color_c89922)
                tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
                tvBalanceText.setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
                tvBalance.setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
                imgBalance.setSvgImageResource(R.drawable.svg_icon_amount, R.color.color_c89922)
            }
            // The balance string is parsed, so "0" and "0.00" both hide the give button, while a
            // null balance skips this check.
            if (it.remainAmount?.toFloat() == 0.0f) {
                tvGive.visibility = GONE
            }
            // This check runs last, so status "2" replaces the expired text with the gifting label
            // and hides give even on an expired card.
            if (it.status == "2") {
                tvExpired.text = "赠送中"
                tvExpired.visibility = VISIBLE
                tvGive.visibility = GONE
            }

            tvGive.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                // The last click time is stored per view, so a tap on one button never blocks a
                // tap on another.
                if (currentTime - tvGive.lastClickTime > 800 || tvGive is Checkable) {
                    tvGive.lastClickTime = currentTime
                    // The tracking calls in all three listeners require the adapter's context to
                    // be a BaseActivity.
                    DealTrack.givePresentCard(mContext as BaseActivity)
                    // The whole entity goes into the intent, so GiftCartEntity must be Parcelable
                    // or Serializable for this putExtra call to compile.
                    mContext.startActivity(Intent(mContext, GiveGiftCartActivity::class.java)
                        .putExtra("giftCartData", item))
                }
            }

            tvNotes.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - tvNotes.lastClickTime > 800 || tvNotes is Checkable) {
                    tvNotes.lastClickTime = currentTime
                    DealTrack.presentCardNotice(mContext as BaseActivity)
                    // 使用细则url
                    val canUseUrl = item.useNoteUrl
                    // A null note URL skips the callback.
                    canUseUrl?.let {
                        mOnClickNoteListener?.invoke(canUseUrl)
                    }
                }
            }

            tvRecord.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - tvRecord.lastClickTime > 800 || tvRecord is Checkable) {
                    tvRecord.lastClickTime = currentTime
                    DealTrack.presentCardUseHistory(mContext as BaseActivity)
                    // Only the card code is sent to the usage record screen, under the key
                    // "giftCartCode".
                    mContext.startActivity(Intent(mContext, GiftCartUsageRecordActivity::class.java)
                        .putExtra("giftCartCode", item.cardCode))
                }
            }
        }
    }
}
