/*
 * Binds Goods rows in a brand category. Each row shows the goods name and sub-name joined by a
 * space, and the first picture loaded through Glide.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.adapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods

class BrandCategoryGoodsAdapter(data: MutableList<Goods>) :
    BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_brand_category_goods_item, data) {
    override fun convert(helper: BaseViewHolder, item: Goods?) {
        val imgGoods = helper.getView<AppCompatImageView>(R.id.imgGoods)
        val tvGoodsName = helper.getView<AppCompatTextView>(R.id.tvGoodsName)
        item?.run {
            tvGoodsName.text =goodsName+" "+goodsSubName
            // Uses the first entry of picList. When the list is null or empty, an empty string is
            // passed instead, and the placeholder drawable covers the image while loading.
            val imageUrl = if (picList.isNullOrEmpty()) "" else picList!![0]
            Glide.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(imgGoods)
        }
    }
}
