/*
 * Binds each flash-sale goods item to a list row, setting its image, promotion tag, title, price
 * with an optional tip, stock dimming and up to two activity chips. Tapping the row opens the
 * goods detail page and records a track event. The host sets gid and state on the adapter: state
 * picks the price background when a row binds, and gid is read when a row is clicked.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.AutoSizeTextView
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.FlashGoods
import com.obmetia.cdflehu.shopguide.module.search.bean.ActivityInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.chip.ChipGroup

class FlashSaleAdapter(data: MutableList<FlashGoods>?) :
    BaseQuickAdapter<FlashGoods, BaseViewHolder>(R.layout.flash_goods_item, data) {

    /**
     * gid goes into the click track as a string; state 0 selects the pre-buy price background and
     * any other value the now-buy one, so a changed state shows only after rows rebind.
     */
    var gid: Long = 0
    var state = 0

    override fun convert(helper: BaseViewHolder, item: FlashGoods?) {
        if (item == null) return

        Glide.with(mContext)
            .load(item.pic)
            .placeholder(R.color.bg_02_f5f5f5)
            .into(helper.getView<ImageView>(R.id.img))

        if (item.operateTitle.isNullOrBlank()) {
            helper.setVisible(R.id.tvPromotion, false)
        } else {
            helper.setVisible(R.id.tvPromotion, true)
            helper.setText(R.id.tvPromotion, item.operateTitle)
        }

        // For example, name "Cream" and sub-name "50ml" give "Cream 50ml", while a blank sub-name
        // gives just "Cream".
        val title =
            if (item.goodsSubName.isNullOrBlank()) item.goodsName else "${item.goodsName} ${item.goodsSubName ?: ""}"
        helper.setText(R.id.tvGoodsName, title)
        helper.getView<AutoSizeTextView>(R.id.tvBuyPrice).setTextSize(28f)
        helper.getView<AutoSizeTextView>(R.id.tvBuyPrice).isRemoveFontPadding = true
        // A blank buyPrice falls back to the list price with the tip collapsed to 1 pixel wide;
        // every branch sets the tip width, so a recycled row never keeps the width from its
        // previous item.
        if (item.buyPrice.isNullOrBlank()) {
            helper.setText(R.id.tvBuyPrice, item.price)
            helper.getView<TextView>(R.id.tvBuyPriceTips).layoutParams.width = 1
        } else {
            helper.setText(R.id.tvBuyPrice, item.buyPrice)
            if (item.buyPriceText.isNullOrBlank()) {
                helper.getView<TextView>(R.id.tvBuyPriceTips).layoutParams.width = 1
            } else {
                helper.setText(R.id.tvBuyPriceTips, item.buyPriceText)
                helper.getView<TextView>(R.id.tvBuyPriceTips).layoutParams.width =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // A null stock counts as 0, so such items are dimmed to 20% opacity and show the no-stock
        // label.
        if ((item.stock ?: 0) > 0) {
            helper.getView<View>(R.id.contentView).alpha = 1f
            helper.setVisible(R.id.tvNoStock, false)
        } else {
            helper.getView<View>(R.id.contentView).alpha = 0.2f
            helper.setVisible(R.id.tvNoStock, true)
        }

        // The listener is replaced on every bind and captures this item; a missing goodsID is
        // passed as an empty string.
        helper.getView<View>(R.id.rootView).setOnClickListener {
            Navigation.toGoodsDetailPage(
                item.goodsID ?: "",
                imgUrl = item.pic,
                leFoxId =item.leFoxID, brandNew = item.brandNew
            )
            ShopGuideTrackUtil.trackSecondSalesClick(
                mContext as BaseActivity,
                gid.toString(),
                item.leFoxID
            )
        }

        if (state == 0) {
            helper.getView<AppCompatImageView>(R.id.priceBg)
                .setImageResource(R.mipmap.ic_svg_flash_pre_buy)
        } else {
            helper.getView<AppCompatImageView>(R.id.priceBg)
                .setImageResource(R.mipmap.ic_svg_flash_now_buy)
        }
        setCouponView(helper.getView(R.id.discountChip), item.activityInfo)
    }

    // Shows at most the first two activity names as chips
    private fun setCouponView(discountChip: ChipGroup, merchantCouponList: List<ActivityInfo>?) {
        // Rows are recycled, so chips from the previous item must be removed before adding new
        // ones.
        discountChip.removeAllViews()
        if (merchantCouponList.isNullOrEmpty()) return
        // The return inside this inline forEachIndexed leaves setCouponView itself once index
        // reaches 2, so three activities yield two chips.
        merchantCouponList.forEachIndexed { index, info ->
            if (index > 1) {
                return
            }
            val inflate = LayoutInflater.from(discountChip.context)
                .inflate(R.layout.item_goods_coupon, null)
            inflate.findViewById<TextView>(R.id.tvCoupon).text = info.activityName
            discountChip.addView(inflate)
        }
    }
}
