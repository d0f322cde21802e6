/*
 * Lists gift goods as section rows, binding each gift's name, price, optional sub-name, picture
 * and stock state. Header rows bind nothing and have no header layout. When canClick is true,
 * tapping a row opens that gift's detail page with its coupon activity IDs and then tells listener
 * which goods was tapped.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.deal.R
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CouponGiftAdapter(data: MutableList<CouponGiftSectionEntity>?, var canClick: Boolean = false) :
    BaseSectionQuickAdapter<CouponGiftSectionEntity, BaseViewHolder>(R.layout.coupon_gift_item, 0, data) {

    var listener: OnPromotionListener? = null

    override fun convertHead(helper: BaseViewHolder?, item: CouponGiftSectionEntity?) {

    }

    override fun convert(helper: BaseViewHolder, item: CouponGiftSectionEntity?) {
        val imgGoods = helper.getView<AppCompatImageView>(R.id.imgGoods)
        helper.setText(R.id.tvGoodsName, item?.t?.giftName)
        helper.setText(R.id.tvPrice, item?.t?.giftPrice)
        val giftNameSubName = item?.t?.giftNameSubName
        // A null or blank sub-name hides the label; otherwise it shows with a leading #, so "red"
        // becomes "#red".
        if (giftNameSubName.isNullOrBlank()) {
            helper.setVisible(R.id.tvGoodsSubName, false)
        } else {
            helper.setVisible(R.id.tvGoodsSubName, true)
            helper.setText(R.id.tvGoodsSubName, "#$giftNameSubName")
        }
        Glide.with(imgGoods.context).load(item?.t?.giftPic).into(imgGoods)
        // Null stock counts as 0, which shows the no-stock mark and dims the picture to 20%
        // opacity.
        if ((item?.t?.stock ?: 0) > 0) {
            helper.setVisible(R.id.imgNoStock, false)
            imgGoods.alpha = 1F
        } else {
            helper.setVisible(R.id.imgNoStock, true)
            imgGoods.alpha = 0.2F
        }
        helper.getView<View>(R.id.contentView).setOnClickListener {
            // Taps do nothing when canClick is false, the item is null or it has no giftID, but
            // they are still tracked below.
            if (canClick && item != null && item.t?.giftID != null) {
                // Keeps only non-empty activity IDs, so coupons with IDs "A", null and "" yield
                // ["A"].
                var couponArray = arrayOf<String>()
                item.t?.merchantCouponList?.forEach { mergedCoupon ->
                    if (!mergedCoupon?.activityID.isNullOrEmpty()) {
                        couponArray = couponArray.plus(mergedCoupon?.activityID.toString())
                    }
                }
                Navigation.toGoodsDetailPage(item.t!!.giftID!!, activityId = couponArray, brandNew = item.t?.brandNew)
                // Runs after navigation; adapterPosition is read at tap time, so it gives the
                // row's current position.
                listener?.onGoodsClick(item.t?.leFoxID?.toString(), item.t?.brandCode, helper.adapterPosition)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
