/*
 * Binds flash sale goods to rows showing the buy price, its label text, an optional market price
 * and the goods picture loaded with Glide.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.home.bean.FSGoodsItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeFlashSaleAdapter(data: MutableList<FSGoodsItem>?,
                           resID: Int = R.layout.item_home_flash_sale_layout) : BaseQuickAdapter<FSGoodsItem, BaseViewHolder>(resID, data) {


    override fun convert(helper: BaseViewHolder, item: FSGoodsItem?) {
        item?.let {
            // The ?. calls skip any view the layout lacks instead of throwing.
            helper.getView<TextView>(R.id.mFlashSaleBuyPrice)?.text = it.buyPrice
            helper.getView<TextView>(R.id.mFlashSaleBuyText)?.text = it.buyPriceText
            // The market price group is shown only for a non-empty price and hidden otherwise, so
            // a recycled row never keeps the previous item's price. For example, a price of ""
            // hides it just as null does.
            if (it.price?.isNotEmpty() == true) {
                helper.getView<TextView>(R.id.mFlashSaleMarketPrice)?.text = it.price
                helper.getView<Group>(R.id.marketPriceView)?.visibility = View.VISIBLE
            } else {
                helper.getView<Group>(R.id.marketPriceView)?.visibility = View.GONE
            }

            Glide.with(mContext).load(it.pic).into(helper.getView<ImageView>(R.id.goodsImg))
        }
    }
}
