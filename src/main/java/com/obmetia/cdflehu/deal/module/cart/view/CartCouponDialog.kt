/*
 * Bottom popup that shows the cart's coupon list in a CartCouponView, capped at 80% of the screen
 * height. Its properties can be set before or after the popup is created. Each setter stores the
 * value and forwards it to the inner view if that view can be found, and onCreate pushes the
 * stored values in again once the layout exists. The close icon dismisses the popup. The
 * receive-all text is shown only while hasReceive is true, and tapping it calls onUseClick with
 * two empty strings.
 */
package com.obmetia.cdflehu.deal.module.cart.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.bean.NewCoupon
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

class CartCouponDialog(context: Context) : BottomPopupView(context) {

    var mCouponList: List<NewCoupon>? = null
        set(value) {
            field = value
            // Before the layout is inflated, findViewById finds nothing, so the value is only kept
            // in the field until onCreate applies it.
            findViewById<CartCouponView>(R.id.viewCoupon)?.mCouponList = mCouponList
        }

    var couponUseListener: CartCouponUseListener? = null
        set(value) {
            field = value
            findViewById<CartCouponView>(R.id.viewCoupon)?.couponUseListener = value
        }

    var isSwitch: Boolean = false
        set(value) {
            field = value
            findViewById<CartCouponView>(R.id.viewCoupon)?.isSwitch = isSwitch
        }
    var hasReceive: Boolean = false
        set(value) {
            field = value
            if (hasReceive) {
                findViewById<TextView>(R.id.getAllCoupon)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.getAllCoupon)?.visibility = View.GONE
            }
        }

    override fun getImplLayoutId(): Int = R.layout.cart_coupon_dialog_view

    override fun onCreate() {
        super.onCreate()
        findViewById<CartCouponView>(R.id.viewCoupon)?.isSwitch = isSwitch
        findViewById<CartCouponView>(R.id.viewCoupon)?.mCouponList = mCouponList
        findViewById<CartCouponView>(R.id.viewCoupon)?.couponUseListener = couponUseListener
        findViewById<AppCompatImageView>(R.id.iconClose)?.setOnClickListener {
            dismiss()
        }
        if (hasReceive) {
            findViewById<TextView>(R.id.getAllCoupon).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.getAllCoupon).visibility = View.GONE
        }
        findViewById<TextView>(R.id.getAllCoupon).singleClick {
            couponUseListener?.onUseClick("", "")
        }
    }

    override fun getMaxHeight(): Int {
        // For example, a 2000-pixel screen gives a 1600-pixel cap, and toInt drops any fraction.
        return (XPopupUtils.getScreenHeight(context) * 0.8F).toInt()
    }
}
