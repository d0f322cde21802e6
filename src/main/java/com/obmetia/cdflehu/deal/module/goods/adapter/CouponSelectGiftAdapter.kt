/*
 * Lists gifts for CouponGiftSelectDialog in sections and ticks rows whose giftKeyID is found in
 * the dialog's mSelectedGift. Headers show a title and, when isShowGiftType is on, a gift-type
 * tag. A row with giftKeyID "-1" is drawn as a separate no-selection option. Other rows show the
 * gift and, for multi-unit gifts, a quantity counter that reports changes to the dialog's
 * updateSelectedState, which may correct the count.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.widget.CCheckBox
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.view.CouponGiftSelectDialog
import com.obmetia.cdflehu.deal.module.goods.view.GoodsNumView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CouponSelectGiftAdapter(data: List<CouponGiftSectionEntity>?,
                              val dialog: CouponGiftSelectDialog,var isShowGiftType: Boolean = false) :
    BaseSectionQuickAdapter<CouponGiftSectionEntity, BaseViewHolder>(R.layout.coupon_gift_select_item,
        R.layout.coupon_gift_select_head_item, data) {

    /**
     * Title and tag bind only for a non-null header. The tag is hidden whenever isShowGiftType is
     * false or giftType is blank, so a reused header view never keeps an older tag.
     */
    override fun convertHead(helper: BaseViewHolder?, item: CouponGiftSectionEntity?) {


        item?.let {it ->
            it.header?.let {
                helper?.setText(R.id.tvTitle, it)
                helper?.getView<TextView>(R.id.tvGiftType)?.let { tv ->
                    if (isShowGiftType && !item.giftType.isNullOrBlank()){
                        tv.visibility = View.VISIBLE
                        tv.text = item.giftType
                    }else{
                        tv.visibility = View.GONE
                    }
                }

            }

        }


    }
    override fun convert(helper: BaseViewHolder, item: CouponGiftSectionEntity?) {
        item?.let {
            it.t?.run {
                val itemView = helper.getView<View>(R.id.itemView)
                val contentView = helper.getView<View>(R.id.contentView)
                val checkBox = helper.getView<CCheckBox>(R.id.checkBox)
                val goodNumView = helper.getView<GoodsNumView>(R.id.goodNumView)
                // The "-1" row hides the goods content and counter and shows noSelectedView. It
                // ticks noNeedCheckbox when mSelectedGift holds the same giftKeyID. Every view's
                // visibility is set here because row views are reused between positions.
                if (giftKeyID == "-1") {
                    helper.getView<View>(R.id.noSelectedView).visibility = View.VISIBLE
                    itemView.setBackgroundResource(R.drawable.bg_white_radius_4)
                    contentView.visibility = View.GONE

                    if (dialog.mSelectedGift.size > 0) {
                        val selected =
                            dialog.mSelectedGift.firstOrNull { s -> s.giftKeyID == giftKeyID }
                        helper.getView<CCheckBox>(R.id.noNeedCheckbox).isChecked =
                            selected != null
                    } else {
                        helper.getView<CCheckBox>(R.id.noNeedCheckbox).isChecked = false
                    }
                    goodNumView.visibility = View.GONE
                    checkBox.visibility = View.VISIBLE
                    helper.getView<View>(R.id.shadowView).visibility = View.GONE
                    helper.getView<View>(R.id.imgNoStock).visibility = View.GONE
                } else {
                    // The counter appears only when more than one unit may be chosen; its limit is
                    // giftAmount and it starts at giftCount.
                    if (giftAmount > 1) {
                        goodNumView.visibility = View.VISIBLE
                        goodNumView.stock = giftAmount
                        goodNumView.num = giftCount
                    } else {
                        goodNumView.visibility = View.GONE
                    }
                    goodNumView.isShowTips = true
                    goodNumView.fastClickAble = false
                    // A new listener is set on each bind, so changes write to this row's gift and
                    // not to one that a reused view showed earlier.
                    goodNumView.mNumChangeListener = object : GoodsNumView.NumChangeListener {
                        override fun onChange(num: Int, originNum: Int) {
                            // An unchanged count is ignored; otherwise the count is stored and the
                            // dialog updates the selection. A positive return replaces the count
                            // and is shown again. For example, with giftCount 2, the user picks 3
                            // and the dialog returns 2, so the counter shows 2. A return of 0 or
                            // less keeps 3.
                            if (giftCount == num) return
                            this@run.giftCount = num
                            val checkAmount = dialog.updateSelectedState(it.t, true)
                            if (checkAmount > 0) {
                                this@run.giftCount = checkAmount
                                goodNumView.num = this@run.giftCount
                            }
                        }

                        override fun onDelete() {

                        }
                    }


                    helper.getView<View>(R.id.noSelectedView).visibility = View.GONE
                    contentView.visibility = View.VISIBLE
                    val img = helper.getView<AppCompatImageView>(R.id.imgGoods)
                    helper.setText(R.id.tvGoodsName, giftName)
                    helper.setText(R.id.tvPrice, giftPrice)
                    Glide.with(img.context).load(giftPic).into(img)

                    // Ticked only when mSelectedGift has a gift with this giftKeyID; an empty list
                    // unticks it.
                    if (dialog.mSelectedGift.size > 0) {
                        val selected = dialog.mSelectedGift.firstOrNull { s -> s.giftKeyID == giftKeyID }
                        helper.getView<CCheckBox>(R.id.checkBox).isChecked = selected != null
                    } else {
                        helper.getView<CCheckBox>(R.id.checkBox).isChecked = false
                    }

                    // Sets the final visibility after the counter setup above. An on-sale gift in
                    // stock keeps its checkbox and shows the counter unless giftAmount is exactly
                    // 1. Otherwise the row is shaded, marked no-stock and loses its checkbox and
                    // counter.
                    if (onSale && stock > 0) {
                        if (giftAmount == 1) {
                            goodNumView.visibility = View.GONE
                        } else {
                            goodNumView.visibility = View.VISIBLE
                        }
                        helper.getView<View>(R.id.shadowView).visibility = View.GONE
                        helper.getView<View>(R.id.imgNoStock).visibility = View.GONE
                        helper.getView<CCheckBox>(R.id.checkBox).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.shadowView).visibility = View.VISIBLE
                        helper.getView<View>(R.id.imgNoStock).visibility = View.VISIBLE
                        goodNumView.visibility = View.GONE
                        helper.getView<CCheckBox>(R.id.checkBox).visibility = View.GONE
                    }
                }
            }
        }
    }
}
