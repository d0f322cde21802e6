/*
 * Lists goods that hit a purchase limit, one row each with picture, name and limit message.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.widget.TextView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.widget.roudimage.RoundImageView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderLimitGoodsInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderLimitDialogAdapter(data: List<OrderLimitGoodsInfo>, resID: Int = R.layout.item_order_confirm_limit_goods) : BaseQuickAdapter<OrderLimitGoodsInfo, BaseViewHolder>(resID,data) {
    override fun convert(helper: BaseViewHolder, item: OrderLimitGoodsInfo?) {
        if (item != null) {

            var imageView : RoundImageView = helper.getView(R.id.imgGoods)
            // Glide loads itemPic through the adapter's context, and a request made on rebind
            // replaces the one made for the view's last item.
            Glide.with(mContext).load(item.itemPic).into(imageView)

            var goodsName: TextView? = helper.getView(R.id.tvGoodsName)
            goodsName?.setText(item.itemName.toString())

            var limitMsg: TextView? = helper.getView(R.id.tvLimitMsg)
            // The limit text comes straight from the item with no formatting.
            limitMsg?.setText(item.limitText.toString())

        }

    }
}
