/*
 * Binds one gift goods row: picture, name, optional rule text, stock state and a group of label
 * chips. The item may be null, and then the rule is hidden, stock counts as zero and the labels
 * are hidden.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsGiftItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.chip.ChipGroup

class GoodsGiftItemAdapter(
    data: List<GoodsGiftItem>?,
    resID: Int = R.layout.goods_detail_gift_item
) : BaseQuickAdapter<GoodsGiftItem, BaseViewHolder>(resID, data) {


    override fun convert(helper: BaseViewHolder, item: GoodsGiftItem?) {
        val giftPic = helper.getView<AppCompatImageView>(R.id.imgGoods)
        val tvGiftRule = helper.getView<TextView>(R.id.tvGiftRule)
        val giftLabelChip = helper.getView<ChipGroup>(R.id.giftLabelChip)
        if (!item?.giftRule.isNullOrEmpty()) {
            tvGiftRule.visibility = View.VISIBLE
            tvGiftRule.text = item?.giftRule
        } else {
            tvGiftRule.visibility = View.GONE
        }
        Glide.with(giftPic.context)
            .load(item?.giftPic)
            .into(giftPic)
        helper.setText(R.id.tvGoodsName, item?.giftName)
        // Missing stock counts as zero. Stock 3 shows the picture fully opaque, while zero or less
        // shows the no-stock mark and dims the picture to 0.2 alpha.
        if ((item?.stock ?: 0) > 0) {
            helper.setVisible(R.id.imgNoStock, false)
            giftPic.alpha = 1f
        } else {
            helper.setVisible(R.id.imgNoStock, true)
            giftPic.alpha = 0.2f
        }
        // Chips are cleared first, because a recycled row would otherwise keep the labels of the
        // item it showed before.
        giftLabelChip.removeAllViews()
        if (!item?.giftLabel.isNullOrEmpty()) {
            item?.giftLabel?.forEach {
                // Each label inflates its own view, whose tvCoupon text holds the label.
                val header = LayoutInflater.from(mContext).inflate(R.layout.item_goods_gift_label_item_layout, null)
                header.findViewById<TextView>(R.id.tvCoupon).text = it
                giftLabelChip?.addView(header)
            }
            giftLabelChip?.visibility = View.VISIBLE
        } else {
            // With no labels the group becomes INVISIBLE, not GONE, so it still takes up its space
            // in the layout.
            giftLabelChip?.visibility = View.INVISIBLE
        }
    }
}
