/*
 * Binds NewCoupon entries to coupon rows in a BaseQuickAdapter list, and passes taps on a row back
 * to the screen through CartCouponUseListener. For each row, convert hands a non-null item to
 * bindCouponData, which fills in the title and expiry text. It then sets the amount or discount
 * layout and applies a fixed colour scheme. Next it wires the promotion-goods and use-guide links,
 * and it ends with the status step that decides the action button and the row tap. Views are
 * recycled, so every step sets both the shown and the hidden state of its views.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.bean.NewCoupon
import com.obmetia.cdflehu.deal.module.cart.view.CartCouponUseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CartCouponAdapter(
    data: MutableList<NewCoupon>?,
    resID: Int = R.layout.cart_coupon_item
) : BaseQuickAdapter<NewCoupon, BaseViewHolder>(resID, data) {
    /**
     * Receives the row's callbacks: use clicks with a coupon id, use-guide clicks and
     * promotion-goods clicks. While it is null, taps only record the click tracking event.
     */
    var couponUseListener: CartCouponUseListener? = null

    var isSwitch = false

    /**
     * A null item is skipped, so that row keeps whatever a previous bind put on its views.
     */
    override fun convert(helper: BaseViewHolder, item: NewCoupon?) {
        if (item != null) {
            bindCouponData(item, helper)
        }
    }

    /**
     * 绑定优惠券数据
     */
    @SuppressLint("SetTextI18n")
    private fun bindCouponData(item: NewCoupon, helper: BaseViewHolder) {
        //优惠券名称
        if (!item.couponName.isNullOrEmpty()) {
            // Line breaks in the name are removed so the title reads as one line. The same
            // stripping is applied to the name sent with promotion-goods clicks.
            helper.getView<TextView>(R.id.tvTitle).text = item.couponName?.replace("\n", "")
        }

        //优惠券有效期
        if (!item.couponExpireDay.isNullOrBlank()) {
            // A blank expiry string, such as one made only of spaces, hides the subtitle just as
            // null does.
            helper.setVisible(R.id.tvSubtitle, true)
            helper.getView<TextView>(R.id.tvSubtitle).text = item.couponExpireDay
        } else {
            helper.setVisible(R.id.tvSubtitle, false)
        }

        //优惠券类型
        bindCouponTypeView(item, helper)

        //设置优惠券UI
        setCouponUIState(helper)

        //优惠券参与活动跳转
        bindPromotionView(item, helper)

        //使用指南跳转
        bindUseDetailView(item, helper)

        //优惠券状态
        bindCouponState(item, helper)
    }

    /**
     * 优惠券状态
     */
    @SuppressLint("ResourceAsColor", "SetTextI18n", "UseCompatLoadingForDrawables")
    private fun bindCouponState(item: NewCoupon, helper: BaseViewHolder) {
        // Status "3" and "4" get fixed label text with no use action. Every other status,
        // including null, goes to bindUseButtonState, which shows the server's couponStatusText.
        when {
            /**
             * couponStatus抢光
             */
            item.couponStatus == "3" -> {
                val statusTv: AppCompatTextView = helper.getView(R.id.tvUse)
                // Alpha is set on every branch because a recycled row may still have the 0.6 fade
                // from a status "4" coupon.
                helper.getView<View>(R.id.couponView).alpha = 1f
                statusTv.visibility = View.VISIBLE
                statusTv.text = "券已抢光"
                statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
                // Removing the background and switching to wrap-content width turns the button
                // into plain text, instead of the 48dp red button used for usable coupons.
                statusTv.background = null
                val layoutParams = statusTv.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                // The listeners are replaced with tracking-only ones so a recycled row cannot
                // still fire onUseClick for the coupon it showed before.
                statusTv.setOnClickListener { v ->
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                helper.getView<View>(R.id.couponView).setOnClickListener { v ->
                    SensorsDataAutoTrackHelper.trackViewOnClick(
                        v
                    )
                }
            }
            /**
             * couponStatus敬请期待
             */
            item.couponStatus == "4" -> {
                val statusTv: AppCompatTextView = helper.getView(R.id.tvUse)
                // Status "4" rows are faded to 0.6 alpha, but the label keeps the full red colour.
                helper.getView<View>(R.id.couponView).alpha = 0.6f
                statusTv.visibility = View.VISIBLE
                statusTv.text = "敬请期待"
                val layoutParams = statusTv.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
                statusTv.background = null
                statusTv.setOnClickListener { v ->
                    SensorsDataAutoTrackHelper.trackViewOnClick(
                        v
                    )
                }
                helper.getView<View>(R.id.couponView).setOnClickListener { v ->
                    SensorsDataAutoTrackHelper.trackViewOnClick(
                        v
                    )
                }
            }
            else -> {
                helper.getView<View>(R.id.couponView).alpha = 1f
                // The same object is passed as both item and data, so the couponID checks in the
                // two click lambdas below look at the same coupon.
                bindUseButtonState(item, helper, item)
            }
        }
    }

    /**
     * 使用按钮状态
     */
    @SuppressLint("ResourceAsColor")
    private fun bindUseButtonState(
        item: NewCoupon, helper: BaseViewHolder,
        data: NewCoupon
    ) {
        helper.getView<View>(R.id.tvUse).visibility = View.VISIBLE
        helper.getView<AppCompatTextView>(R.id.tvUse).text = data.couponStatusText
        // Status "2" shows its text as a plain, wrap-width label with no background. Every other
        // status gets the red button background at a fixed 48dp width.
        if (item.couponStatus == "2") {
            helper.getView<AppCompatTextView>(R.id.tvUse).background = null
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e_03))
            helper.getView<View>(R.id.tvUse).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setBackgroundResource(R.drawable.btn_add_cart_bg_red)
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
            helper.getView<View>(R.id.tvUse).layoutParams.width = getDp(48)
        }
        // The button and the whole row trigger the same use action. Nothing is sent when couponID
        // is null, while a null activityID is passed on unchanged.
        helper.getView<View>(R.id.tvUse).setOnClickListener { v ->
            data.couponID?.let { couponID ->
                couponUseListener?.onUseClick(couponID, data.activityID)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        helper.getView<View>(R.id.couponView).setOnClickListener { v ->
            item.couponID?.let { couponID ->
                couponUseListener?.onUseClick(couponID, data.activityID)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * 优惠券类型View
     */
    @SuppressLint("SetTextI18n")
    private fun bindCouponTypeView(item: NewCoupon, helper: BaseViewHolder) {
        // Only true selects the discount layout; false and null both show the amount layout.
        if (item.isDiscount == true) {
            //折扣券
            helper.getView<TextView>(R.id.tvDiscount).text = item.couponAmount ?: ""
            helper.setVisible(R.id.tvDiscount, true)
            helper.setVisible(R.id.tvDiscountUnit, true)
            helper.setVisible(R.id.tvPrice, false)
            helper.setVisible(R.id.tvPriceUnit, false)
        } else {
            //金额
            helper.setVisible(R.id.tvDiscount, false)
            helper.setVisible(R.id.tvDiscountUnit, false)
            helper.setVisible(R.id.tvPrice, true)
            helper.setVisible(R.id.tvPriceUnit, true)

            val couponAmount = item.couponAmount
            // Amounts of four or more characters are drawn at 16dp instead of 28dp so they fit.
            // For example, "1000" is shown at 16dp and "200" at 28dp. A null amount counts as
            // length 0 and shows empty text at 28dp.
            if ((couponAmount?.length ?: 0) >= 4) {
                helper.getView<TextView>(R.id.tvPrice).text = item.couponAmount.toString()
                helper.getView<TextView>(R.id.tvPrice).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            } else {
                helper.getView<TextView>(R.id.tvPrice).text = couponAmount ?: ""
                helper.getView<TextView>(R.id.tvPrice).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            }
        }
    }

    /**
     * 优惠券UI设置
     */
    private fun setCouponUIState(helper: BaseViewHolder) {
        // The colours are the same for every coupon and are reapplied on each bind. The two unit
        // views are set here even when the type step has hidden them.
        helper.getView<ConstraintLayout>(R.id.couponView)
            .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_fff3e1))
        helper.getView<TextView>(R.id.tvTitle)
            .setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
        helper.getView<TextView>(R.id.tvSubtitle)
            .setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
        helper.getView<TextView>(R.id.tvPrice)
            .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
        // The price unit is drawn as an SVG tinted with the price colour, not as text.
        helper.getView<TextView>(R.id.tvPriceUnit)
            .setSvgImageResource(
            R.drawable.svg_icon_price_unit,
            R.color.color_c89922
        )
        helper.getView<TextView>(R.id.tvDiscount)
            .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
        helper.getView<TextView>(R.id.tvDiscountUnit)
            .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
        helper.setTextColor(
            R.id.tvUseDetail,
            ContextCompat.getColor(
                mContext,
                R.color.text_03_333333
            )
        )
        helper.getView<AppCompatImageView>(R.id.imgUseDetail)
            .setSvgImageResource(
            R.drawable.svg_icon_arrow_right,
            R.color.text_03_333333
        )
        helper.setTextColor(
            R.id.tvPromotionGoods,
            ContextCompat.getColor(
                mContext,
                R.color.text_03_333333
            )
        )
        helper.getView<AppCompatImageView>(R.id.imgPromotionGoods)
            .setSvgImageResource(
            R.drawable.svg_icon_arrow_right,
            R.color.text_03_333333
        )
    }

    /**
     * 使用指南
     */
    private fun bindUseDetailView(item: NewCoupon, helper: BaseViewHolder) {
        // The detail string is passed unchanged to onUseGuidClick; this adapter does not read it.
        if (!item.couponDetail.isNullOrEmpty()) {
            helper.getView<AppCompatTextView>(R.id.tvUseDetail).visibility = View.VISIBLE
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).visibility = View.VISIBLE

            helper.getView<AppCompatTextView>(R.id.tvUseDetail).setOnClickListener { v ->
                couponUseListener?.onUseGuidClick(item.couponDetail)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).setOnClickListener { v ->
                couponUseListener?.onUseGuidClick(item.couponDetail)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        } else {
            helper.getView<AppCompatTextView>(R.id.tvUseDetail).visibility = View.GONE
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).visibility = View.GONE
            // Clearing the listeners keeps a hidden, recycled guide link from calling back with
            // another coupon's detail.
            helper.getView<AppCompatTextView>(R.id.tvUseDetail).setOnClickListener(null)
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).setOnClickListener(null)
        }
    }

    /**
     * 参与活动商品
     */
    private fun bindPromotionView(item: NewCoupon, helper: BaseViewHolder) {
        // Only true shows the promotion-goods link; false and null hide it.
        if (item.hasGoods == true) {
            helper.getView<View>(R.id.tvPromotionGoods).visibility = View.VISIBLE
            helper.getView<View>(R.id.imgPromotionGoods).visibility = View.VISIBLE

            helper.getView<AppCompatTextView>(R.id.tvPromotionGoods).setOnClickListener { view ->
                if (item.activityID !== null) {
                    couponUseListener?.onShowPromotionGoods(
                        item.couponName?.replace("\n", "") ?: "",
                        item.activityID
                    )
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            helper.getView<AppCompatImageView>(R.id.imgPromotionGoods).setOnClickListener { view ->
                if (item.activityID !== null) {
                    couponUseListener?.onShowPromotionGoods(
                        item.couponName?.replace("\n", "") ?: "",
                        item.activityID
                    )
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        } else {
            helper.getView<View>(R.id.tvPromotionGoods).visibility = View.GONE
            helper.getView<View>(R.id.imgPromotionGoods).visibility = View.GONE
            // The hidden views get tracking-only listeners, which replace any callback left from a
            // recycled row that had promotion goods.
            helper.getView<AppCompatTextView>(R.id.tvPromotionGoods).setOnClickListener { view ->
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            helper.getView<AppCompatImageView>(R.id.imgPromotionGoods).setOnClickListener { view ->
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }
}
