/*
 * Renders a logistics tracking timeline with one row per track entry. The row at layout position 1
 * gets the marker icon, its own bottom line and highlighted text, while every other row gets a
 * grey dot with connecting lines and grey text. Styling depends only on layoutPosition and
 * itemCount, and each row's content and time are filled from the item afterwards.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsTrackItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderLogisticsAdapter(data: List<OrderLogisticsTrackItem>,resID: Int = R.layout.order_logistics_track_item) : BaseQuickAdapter<OrderLogisticsTrackItem, BaseViewHolder>(resID,data) {
    override fun convert(helper: BaseViewHolder, item: OrderLogisticsTrackItem?) {
        val viewLineTop = helper.getView<View>(R.id.viewLineTop)
        val viewLineBottom = helper.getView<View>(R.id.viewLineBottom)
        val viewOval = helper.getView<View>(R.id.viewOval)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val imgFirst = helper.getView<ImageView>(R.id.imgFirst)
        val viewLineFirstBottom = helper.getView<View>(R.id.viewLineFirstBottom)
        //物流追踪列表 的第一个
        if (helper.layoutPosition == 1) {
            // The plain dot and lower line are set INVISIBLE rather than GONE, so they keep their
            // space and this row stays aligned with the rows below it.
            viewLineTop.visibility = View.GONE
            viewOval.visibility =  View.INVISIBLE
            viewLineBottom.visibility = View.INVISIBLE
            imgFirst.visibility = View.VISIBLE
            viewLineFirstBottom.visibility = View.VISIBLE
            tvTime.setTextColor(ContextCompat.getColor(mContext,R.color.color_db322e))
            tvContent.setTextColor(ContextCompat.getColor(mContext,R.color.color_db322e))
        }
        else{
            viewLineTop.visibility = View.VISIBLE
            viewOval.visibility = View.VISIBLE
            // The bottom line is dropped on the row whose layoutPosition equals itemCount - 1. For
            // example, with an itemCount of 5 the row at position 4 ends the timeline; itemCount
            // is the total reported by the base adapter.
            viewLineBottom.visibility =  if (helper.layoutPosition == itemCount - 1) View.GONE  else View.VISIBLE
            imgFirst.visibility = View.GONE
            viewLineFirstBottom.visibility = View.GONE
            // Every view the highlighted branch changes is reset here, since a recycled holder may
            // last have shown the highlighted row.
            viewOval.setBackgroundResource(R.drawable.shape_777777_oval)
            tvTime.setTextColor(ContextCompat.getColor(mContext,R.color.text_01_999999))
            tvContent.setTextColor(ContextCompat.getColor(mContext,R.color.text_01_999999))

        }

        item?.run {
            tvContent.text = content
            tvTime.text =time
        }
    }
}
