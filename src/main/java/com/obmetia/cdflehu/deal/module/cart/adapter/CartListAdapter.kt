/*
 * Shows the cart as a single RecyclerView list with coupon, merchant, gift and goods rows. Each
 * row's type comes from the entity's itemType. Every row type has its own holder, and binding
 * passes the shared ItemClickListener and the CartViewModel to the holders that use them. The data
 * field is a plain property, so callers must notify the adapter after they replace it.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.adapter.vh.CouponVH
import com.obmetia.cdflehu.deal.module.cart.adapter.vh.GiftVH
import com.obmetia.cdflehu.deal.module.cart.adapter.vh.GoodsVH
import com.obmetia.cdflehu.deal.module.cart.adapter.vh.MerchantVH
import com.obmetia.cdflehu.deal.module.cart.bean.CartAdapterItemType
import com.obmetia.cdflehu.deal.module.cart.bean.CartListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.view.GiftItemView
import com.obmetia.cdflehu.deal.module.cart.vm.CartViewModel

class CartListAdapter constructor(
    var mContext: Context,
    val mViewModel: CartViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: ItemClickListener? = null

    var data: List<CartListSectionEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type that is not COUPON, MERCHANT or GIFT falls back to the goods layout, the
        // same as CONTENT.
        return if (CartAdapterItemType.CONTENT != viewType) {
            if (viewType == CartAdapterItemType.COUPON) {
                val viewPromotion: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.cart_coupon_view, parent, false)
                CouponVH(viewPromotion)
            } else if (viewType == CartAdapterItemType.MERCHANT) {
                val viewBrand: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.cart_merchant_item, parent, false)
                MerchantVH(viewBrand)
            } else if (viewType == CartAdapterItemType.GIFT) {
                // Gift rows use a GiftItemView built in code instead of an inflated layout.
                val viewBrand = GiftItemView(mContext)
                GiftVH(viewBrand)
            } else {
                val contentView: View = LayoutInflater.from(mContext)
                    .inflate(R.layout.cart_goods_item, parent, false)
                GoodsVH(contentView)
            }
        } else {
            val contentView: View = LayoutInflater.from(mContext)
                .inflate(R.layout.cart_goods_item, parent, false)
            GoodsVH(contentView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (data != null) {
            // The holder's class, not the view type, decides how a row is bound, because each type
            // creates exactly one holder class.
            val item: CartListSectionEntity = data!![position]
            if (holder is GoodsVH) {
                // Goods rows get their position and the total row count.
                holder.bindData(position, item, listener, mViewModel, data!!.size)
            }
            if (holder is MerchantVH) {
                holder.bindData(position, item, listener, mViewModel)
            }
            if (holder is GiftVH) {
                holder.bindData(item, listener)
            }
            if (holder is CouponVH) {
                // The coupon row is given no list entity; it binds only the listener and the view
                // model.
                holder.bindData(listener, mViewModel)
            }
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val entity = data?.get(position)
        // With no data, or an entity whose itemType is null, the row is treated as CONTENT and
        // shown with the goods layout.
        return entity?.itemType ?: CartAdapterItemType.CONTENT
    }
}
