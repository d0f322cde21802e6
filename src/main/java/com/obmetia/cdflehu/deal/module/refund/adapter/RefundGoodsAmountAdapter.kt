/*
 * Shows refund goods in a sectioned list, where header rows show a package's picture, name, prices
 * and buy count, and item rows show single goods as read-only. The base adapter calls convertHead
 * for header rows and convert for item rows, and both read only the entity's t. The isOutRefund
 * flag is shared state for every item row: when it is true, the buy-count tip is replaced with the
 * ordered and shortage quantities. The item checkbox is always hidden, so nothing in this adapter
 * changes the selection.
 */
package com.obmetia.cdflehu.deal.module.refund.adapter

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.extension.price
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.refund.bean.RefundSelectGoodsSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * isOutRefund is read on each bind, so changing it affects only rows that are bound afterwards;
 * rows already on screen keep their old text until they are bound again.
 */
class RefundGoodsAmountAdapter(data: List<RefundSelectGoodsSectionEntity>, var isOutRefund: Boolean = false) :
    BaseSectionQuickAdapter<RefundSelectGoodsSectionEntity, BaseViewHolder>(
        R.layout.refund_select_goods_item,
        R.layout.item_order_confirm_package_goods_header, data
    ) {
    /**
     * Item rows. If item or its t is null, only the checkbox is hidden, and the other views keep
     * whatever the recycled holder last showed.
     */
    override fun convert(helper: BaseViewHolder, item: RefundSelectGoodsSectionEntity?) {


        val imageView = helper.getView<ImageView>(R.id.imgGoods)
        val tvGoodsName = helper.getView<TextView>(R.id.tvGoodsName)
        val tvSpecs = helper.getView<TextView>(R.id.tvSpecs)
        val tvOriginalPrice = helper.getView<AmountTextView>(R.id.tvGoodsPrice)
        val tvBuyNumTips = helper.getView<TextView>(R.id.tvBuyNumTips)
        val tvRealPrice = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val cbChecked = helper.getView<AppCompatCheckBox>(R.id.checkBox)
        val tvOutStockNum = helper.getView<TextView>(R.id.tvOutStockNum) //库存状态
        val tvRealPriceText:AppCompatTextView = helper.getView(R.id.tvRealPriceText)

        // The checkbox is hidden on every bind, so the isChecked value set below is never visible
        // to the user.
        cbChecked.visibility = View.GONE

        item?.t?.let {
            Glide.with(mContext)
                .load(it.picture)
                .into(imageView)
            tvGoodsName.text = it.goodsName
            if (it.tag.isNullOrEmpty()) {
                tvSpecs.visibility = View.GONE
            } else {
                tvSpecs.visibility = View.VISIBLE
                tvSpecs.text = it.tag
            }

            // Goods whose parentGoods has a non-empty goodsId hide all three price views. Both
            // branches set visibility explicitly because holders are reused across rows.
            if (!it.parentGoods?.goodsId.isNullOrEmpty()) {
                tvRealPrice.visibility = View.GONE
                tvRealPriceText.visibility = View.GONE
                tvOriginalPrice.visibility = View.GONE
            } else {
                tvRealPrice.visibility = View.VISIBLE
                tvRealPriceText.visibility = View.VISIBLE
                tvOriginalPrice.visibility = View.VISIBLE
            }

            cbChecked.isChecked = it.selectRefund
            tvRealPrice.text = SpannableString(it.realPrice).price(11)
            tvOriginalPrice.text = SpannableString(it.originalPrice).price(11)
            val buyNumTip =
                mContext.resources.getString(R.string.order_buy_goods_tips)
            // The quantity is formatted into the order_buy_goods_tips resource string, and this
            // text is overwritten with an empty string just below when isOutRefund is true.
            tvBuyNumTips.text = String.format(buyNumTip, it.quantity)
            // The else branch must hide tvOutStockNum, or a recycled row bound earlier in
            // out-of-stock mode would keep showing it.
            if (isOutRefund) {
                tvOutStockNum.visibility = View.VISIBLE
                tvOutStockNum.text = "下单${it.quantity}件，缺货退${it.shortageQuantity}件"
                tvBuyNumTips.text = ""
            } else {
                tvOutStockNum.visibility = View.GONE
            }
        }
    }

    /**
     * Header rows. The price views are made visible on every bind, whether or not the header has
     * data.
     */
    override fun convertHead(
        helper: BaseViewHolder,
        item: RefundSelectGoodsSectionEntity?
    ) {
        val packageImage = helper.getView<AppCompatImageView>(R.id.packageImage)
        val packageTitle = helper.getView<AppCompatTextView>(R.id.packageTitle)
        val originPrice = helper.getView<AmountTextView>(R.id.packageGoodsPrice)
        val tvRealPriceText = helper.getView<AppCompatTextView>(R.id.tvRealPriceText)
        val tvRealPrice: AmountTextView = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val packageBuyNum = helper.getView<AppCompatTextView>(R.id.packageBuyNum)
        // The 5dp left margin is applied only when the image sits in a ConstraintLayout, and it is
        // reset on every bind, even when item is null.
        val imgLp = packageImage.layoutParams
        if (imgLp is ConstraintLayout.LayoutParams) {
            imgLp.setMargins(5.getDp(), 0, 0, 0)
            packageImage.layoutParams = imgLp
        }
        tvRealPrice.visibility = View.VISIBLE
        tvRealPriceText.visibility = View.VISIBLE
        originPrice.visibility = View.VISIBLE
        item?.t?.let { packageGoods ->
            Glide.with(mContext)
                .load(packageGoods.picture)
                .placeholder(R.drawable.svg_order_goods_error)
                .error(R.drawable.svg_order_goods_error)
                .into(packageImage)
            packageTitle.text = packageGoods.goodsName
            // Null prices become empty strings before formatting, so a header with missing prices
            // still binds.
            originPrice.text = SpannableString(packageGoods.originalPrice ?: "").price(11)
            tvRealPrice.text = SpannableString(packageGoods.realPrice ?: "").price(11)
            val buyNumTip =
                mContext.resources.getString(R.string.order_buy_goods_tips)
            packageBuyNum.text = String.format(buyNumTip, packageGoods.quantity)
        }
    }
}
