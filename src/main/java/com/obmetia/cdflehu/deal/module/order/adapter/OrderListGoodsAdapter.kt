/*
 * Binds order goods into a sectioned list. Header entries use the package header layout and body
 * entries use the plain goods item layout. The section base adapter calls convertHead for header
 * entries and convert for the rest, and both read the wrapped goods from item.t. Each row shows an
 * image, a name, an original price formatted through the price extension with argument 11, and a
 * quantity line built from the order_buy_goods_tips format string. A null item or wrapped value
 * leaves a recycled body row showing its previous content.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.extension.price
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderListGoodsAdapter(data: List<OrderGoodsSectionEntity>?):BaseSectionQuickAdapter<OrderGoodsSectionEntity, BaseViewHolder>(R.layout.order_goods_item_layout,
        R.layout.item_order_confirm_package_goods_header,data) {
    override fun convert(helper: BaseViewHolder, item: OrderGoodsSectionEntity?) {
        val imgGoods = helper.getView<ImageView>(R.id.imgGoods)
        val tvGoodsName = helper.getView<TextView>(R.id.tvGoodsName)
        val tvSpecs = helper.getView<TextView>(R.id.tvSpecs)
        val tvGoodsPrice = helper.getView<AmountTextView>(R.id.tvGoodsPrice)
        val tvBuyNumTips = helper.getView<TextView>(R.id.tvBuyNumTips)
        item?.t?.run {
            Glide.with(mContext)
                .load(picture)
                .placeholder(R.drawable.svg_order_goods_error)
                .error(R.drawable.svg_order_goods_error)
                .into(imgGoods)
            tvGoodsName.text = goodsName
            // Both branches set visibility because holders are recycled; setting it in only one
            // branch would let a shown or hidden spec line carry over from an earlier row.
            if (tag.isNullOrEmpty()){
                tvSpecs.visibility = View.GONE
            }
            else{
                tvSpecs.visibility= View.VISIBLE
                tvSpecs.text = tag
            }


            // Only goods with no parent goodsId show their unit price. For example, a parentGoods
            // that is null or has goodsId "" keeps the price visible, while any non-empty parent
            // goodsId hides it; the price text below is assigned in both cases.
            if (parentGoods?.goodsId.isNullOrEmpty()){
                tvGoodsPrice.visibility =  View.VISIBLE
            }
            else{
                tvGoodsPrice.visibility =  View.GONE
            }

            tvGoodsPrice.text = SpannableString(originalPrice).price(11)
            tvBuyNumTips.text =String.format(mContext.resources.getString(R.string.order_buy_goods_tips), quantity)
        }



    }

    override fun convertHead(helper: BaseViewHolder, item: OrderGoodsSectionEntity?) {
        val imgGoods = helper.getView<AppCompatImageView>(R.id.packageImage)
        val tvGoodsName = helper.getView<AppCompatTextView>(R.id.packageTitle)
        val tvGoodsPrice = helper.getView<AmountTextView>(R.id.packageGoodsPrice)
        val tvRealPrice = helper.getView<AppCompatTextView>(R.id.tvRealPriceText)
        val tvRealPriceText = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val tvBuyNumTips = helper.getView<AppCompatTextView>(R.id.packageBuyNum)
        // The header's two real-price views are hidden and the original price is shown before any
        // data is read, so these states hold even when item or item.t is null.
        tvRealPriceText.visibility = View.GONE
        tvRealPrice.visibility = View.GONE
        tvGoodsPrice.visibility = View.VISIBLE
        item?.t?.run {
            Glide.with(mContext)
                .load(picture)
                .placeholder(R.drawable.svg_order_goods_error)
                .error(R.drawable.svg_order_goods_error)
                .into(imgGoods)
            tvGoodsName.text = goodsName
            tvGoodsPrice.text = SpannableString(originalPrice).price(11)
            tvBuyNumTips.text =String.format(mContext.resources.getString(R.string.order_buy_goods_tips), quantity)
        }

    }
}
