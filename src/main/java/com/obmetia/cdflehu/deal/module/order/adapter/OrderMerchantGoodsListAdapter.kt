/*
 * Binds a flat list of GoodsItemInfo into goods rows, and also serves as the nested adapter inside
 * OrderMerchantPackageGoodsListAdapter. The isPackage flag, fixed at construction, applies to
 * every row. It prefixes the name with a fixed label and hides both the unit price and the paid
 * price. Each optional line (specs, paid price, integral hint, new customer tip) is shown only
 * when its string is non-empty and hidden otherwise, so recycled rows never keep a stale line.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderMerchantGoodsListAdapter constructor(data: List<GoodsItemInfo>?,val isPackage:Boolean = false,resID: Int = R.layout.order_goods_item_layout) : BaseQuickAdapter<GoodsItemInfo, BaseViewHolder>(resID,data) {
    override fun convert(helper: BaseViewHolder, item: GoodsItemInfo?) {
        val imgGoods = helper.getView<ImageView>(R.id.imgGoods)
        val tvGoodsName = helper.getView<TextView>(R.id.tvGoodsName)
        val tvSpecs = helper.getView<TextView>(R.id.tvSpecs)
        val refundHint = helper.getView<TextView>(R.id.tvRefundHint)
        val tvGoodsPrice = helper.getView<AmountTextView>(R.id.tvGoodsPrice)
        val tvRealPrice = helper.getView<AmountTextView>(R.id.tvRealPrice)
        val tvRealPriceText = helper.getView<TextView>(R.id.tvRealPriceText)
        val tvBuyNumTips = helper.getView<TextView>(R.id.tvBuyNumTips)
        val tvNewCustomerTip = helper.getView<TextView>(R.id.tvNewCustomerTip)
        item?.run {
            Glide.with(mContext)
                .load(smallPic)
                .into(imgGoods)


            // Null parts become empty strings, but the separating spaces stay. For example, null
            // brands, goodsName "A" and a null goodsSubName give "  A " with two leading spaces
            // and one trailing space.
            var goodsNameStr = "${chineseBrandName ?: ""} ${englishBrandName ?: ""} ${goodsName ?: ""} ${goodsSubName ?: ""}"

            if (isPackage)
            {
                goodsNameStr = "商品组合-$goodsNameStr"
                // Because isPackage is fixed per adapter, all rows of one adapter agree, and no
                // path sets this view back to VISIBLE; its text is still assigned below.
                tvGoodsPrice?.visibility = View.GONE
            }
            tvGoodsName.text = goodsNameStr

            if(!specificationString.isNullOrEmpty()){
                tvSpecs?.visibility =  View.VISIBLE
                tvSpecs?.text = specificationString
            }
            else{
                tvSpecs?.visibility =  View.GONE
            }

            tvGoodsPrice?.text = price
            // The paid price and its label always change together, and they are shown only for
            // non-package rows that have a non-empty payPrice.
            if (!payPrice.isNullOrEmpty() && !isPackage){
                tvRealPriceText?.visibility =  View.VISIBLE
                tvRealPrice?.visibility =  View.VISIBLE
                tvRealPrice?.text = payPrice
            }
            else{
                tvRealPrice?.visibility =  View.GONE
                tvRealPriceText?.visibility =  View.GONE
            }

            tvBuyNumTips?.text =String.format(mContext.resources.getString(R.string.order_buy_goods_tips), quantity)
            // TextUtils.isEmpty treats null and "" alike, matching the isNullOrEmpty checks used
            // for the other optional lines.
            if (!TextUtils.isEmpty(integralText)){
                refundHint?.visibility = View.VISIBLE
                refundHint?.text = integralText
            }
            else{
                refundHint?.visibility = View.GONE
            }


            if (!newCustomerTip.isNullOrEmpty()){
                tvNewCustomerTip?.visibility = View.VISIBLE
                tvNewCustomerTip?.text = this.newCustomerTip
            }
            else{
                tvNewCustomerTip?.visibility = View.GONE
            }


        }

    }
}
