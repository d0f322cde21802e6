/*
 * Binds the cart's coupon strip. The strip is 45 dp tall only when the view model holds a received
 * coupon with a non-blank title. In every other case it collapses to zero height.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter.vh

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.adapter.ItemClickListener
import com.obmetia.cdflehu.deal.module.cart.vm.CartViewModel

class CouponVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Starts collapsed, so the row takes no space until bindData runs.
     */
    init {
        itemView.tag = false
        itemView.layoutParams.height = 0
    }

    fun bindData(listener: ItemClickListener?, mViewModel: CartViewModel?) {
        mViewModel?.mCouponBean?.value?.let {
            if (it.hasReceive && !it.title.isNullOrBlank()) {
                itemView.layoutParams.height = getDp(45)
                itemView.findViewById<TextView>(R.id.tvTips).text = it.title
            } else {
                itemView.layoutParams.height = 0
            }
        } ?: kotlin.run {
            itemView.layoutParams.height = 0
        }
        itemView.setOnClickListener {
            listener?.showCouponDialog()
        }
    }
}
