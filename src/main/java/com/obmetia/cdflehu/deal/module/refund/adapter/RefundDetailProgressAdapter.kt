/*
 * Draws refund progress steps as a vertical timeline: each row shows the step text, reason and sub
 * text beside a dot, joined to neighbouring rows by connector lines. The row's position decides
 * which connectors and the divider are visible. The first row has no upper line, and the last row
 * has neither a lower line nor a divider. Text and dot colours come from the item's colour string
 * when one is present; otherwise they come from its progress status.
 */
package com.obmetia.cdflehu.deal.module.refund.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.refund.bean.ProgressItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import android.view.View

/**
 * idRes lets callers swap in another row layout; convert looks up the same seven view ids in
 * whichever layout is used.
 */
class RefundDetailProgressAdapter(data: List<ProgressItem>,@LayoutRes idRes:Int = R.layout.refund_detail_progress_item) :
    BaseQuickAdapter<ProgressItem, BaseViewHolder>(idRes, data) {

    override fun convert(helper: BaseViewHolder, item: ProgressItem?) {
        val viewLine1 = helper.getView<View>(R.id.viewLine1)
        val viewLine2 = helper.getView<View>(R.id.viewLine2)
        val viewOval1 = helper.getView<View>(R.id.viewOval1)
        val tvKey = helper.getView<TextView>(R.id.tvKey)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvValue = helper.getView<TextView>(R.id.tvValue)
        val viewDiv = helper.getView<View>(R.id.viewDiv)
        // With three items, row 0 hides viewLine1, row 2 hides viewLine2 and viewDiv, and row 1
        // shows all three, so the lines only connect existing neighbours.
        val layoutPosition = helper.layoutPosition
        viewLine1.visibility =
            if (layoutPosition == 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        viewLine2.visibility =
            if (layoutPosition == itemCount - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
        viewDiv.visibility =
            if (layoutPosition == itemCount - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // For a null item, texts and colours are not touched, so a recycled row keeps whatever the
        // previous binding set.
        if (item != null) {
            tvKey.text = item.progressText
            tvValue.text = item.reason
            tvTime.text = item.progressSubText
            //服务端返回颜色
            if (item.color.isNullOrEmpty()) {
                // "current" uses the db322e colour and oval, "future" uses 777777, and any other
                // status, including null, uses text_03_333333 with the 333333 oval.
                when (item.progressStatus) {
                    "current" -> {
                        tvKey.setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
                        tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
                        tvValue.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_db322e
                            )
                        )
                        viewOval1.setBackgroundResource(R.drawable.shape_db322e_oval)
                    }
                    "future" -> {
                        tvKey.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                        tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                        tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                        viewOval1.setBackgroundResource(R.drawable.shape_777777_oval)
                    }
                    else -> {
                        tvKey.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.text_03_333333
                            )
                        )
                        tvTime.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.text_03_333333
                            )
                        )
                        tvValue.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.text_03_333333
                            )
                        )
                        viewOval1.setBackgroundResource(R.drawable.shape_333333_oval)
                    }
                }
            } else {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for a string it cannot parse.
                tvKey.setTextColor(Color.parseColor(item.color))
                tvTime.setTextColor(Color.parseColor(item.color))
                tvValue.setTextColor(Color.parseColor(item.color))
                // The db322e oval serves only as the shape here, since its colour is replaced by
                // the tint below.
                val shapeDrawable =
                    ContextCompat.getDrawable(mContext, R.drawable.shape_db322e_oval)
                shapeDrawable?.let {
                    // mutate gives this row its own drawable state, so tinting it does not
                    // recolour other rows that load the same oval resource for the "current"
                    // status.
                    val drawable: Drawable = DrawableCompat.wrap(shapeDrawable).mutate()
                    DrawableCompat.setTint(
                        drawable, Color.parseColor(
                            item.color
                        )
                    )
                    viewOval1.background = drawable
                }
            }
        }
    }

}
