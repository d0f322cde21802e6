package com.obmetia.cdflehu.deal.module.order.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.deal.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * @Description 图片网格列表适配器
 */
class GoodsGridLayoutAdapter(data: List<String>?, resID: Int = R.layout.order_logistics_goods_item):
    BaseQuickAdapter<String, BaseViewHolder>(resID, data) {
    /**
     * A null or empty URL clears any pending load and shows the error drawable. Otherwise the same drawable shows while
     * loading and if loading fails.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        if(!item.isNullOrEmpty()){
            val view = helper.getView<ImageView>(R.id.imgGoods)
            Glide.with(mContext).load(item).placeholder(R.drawable.svg_order_goods_error).error(R.drawable.svg_order_goods_error).into(view)
        } else {
            val view = helper.getView<ImageView>(R.id.imgGoods)
            Glide.with(mContext).clear(view)
            view.setImageResource(R.drawable.svg_order_goods_error)
        }
    }
}
