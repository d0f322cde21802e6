/*
 * Binds a coupon list for a selection dialog, where a row's checkbox is ticked when its coupon
 * matches the current mCouponID and mCouponVersion. changeItem moves that selection and rebinds
 * all rows.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.obmetia.cdflehu.base.extension.price
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DiscountDialogAdapter(
    data: List<Coupon>,
    var mCouponID: String,
    var mCouponVersion: String,
    resID: Int = R.layout.item_order_confirm_merchant_coupon_dialog,
) : BaseQuickAdapter<Coupon, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: Coupon?) {
        val item = item ?: return
        helper.getView<TextView>(R.id.discountAmount)?.run {
            // A coupon with no amount hides the amount view; otherwise the text is a minus sign
            // before the order_goods_price format of the amount, styled by price().
            if (!item.couponAmount.isNullOrEmpty()) {
                TextUtils.concat("-", SpannableString(String.format(ResourceUtils.getString(R.string.order_goods_price), item.couponAmount)).price()).let { discount ->
                    visibility = View.VISIBLE
                    text = discount
                }
            } else {
                visibility = View.GONE
            }
        }
        helper.getView<TextView>(R.id.discountName)?.run {
            text = item.couponName
        }
        helper.getView<CheckBox>(R.id.checkBox)?.run {
            // Both id and version must match, so the same coupon id with another version stays
            // unchecked.
            isChecked = item.couponID == mCouponID && item.couponVersion == mCouponVersion
        }
    }

    fun changeItem(couponID: String, couponVersion: String) {
        mCouponID = couponID
        mCouponVersion = couponVersion
        // Every row is rebound so that the row checked before is also cleared.
        notifyDataSetChanged()
    }

}
