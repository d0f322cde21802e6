/*
 * Wraps a GiftItemView as a list row and passes it the section's merchant and the listener. A null
 * section passes a null merchant.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter.vh

import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.deal.module.cart.adapter.ItemClickListener
import com.obmetia.cdflehu.deal.module.cart.bean.CartListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.view.GiftItemView

class GiftVH(itemView: GiftItemView) : RecyclerView.ViewHolder(itemView) {

    fun bindData(item: CartListSectionEntity?, listener: ItemClickListener?) {
        (itemView as GiftItemView).bindData(item?.merchant, listener)
    }

}
