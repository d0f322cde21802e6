/*
 * Shows a cart's discount breakdown as a sectioned list. Each row shows a discount's name and a
 * negative amount. Header rows draw nothing.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter

import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.bean.CartDiscountListSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DiscountListAdapter(data: List<CartDiscountListSectionEntity>) : BaseSectionQuickAdapter<CartDiscountListSectionEntity, BaseViewHolder>(
    R.layout.cart_discount_info_item_view, 0, data) {

    override fun convertHead(helper: BaseViewHolder, item: CartDiscountListSectionEntity?) {
    }

    /**
     * Entries with no item or no payload are skipped, so the row keeps whatever text it had
     * before. A discountMoney of 5 is shown as -5.
     */
    override fun convert(helper: BaseViewHolder, item: CartDiscountListSectionEntity?) {
        item?.t?.let {
            helper.setText(R.id.tvTitle, it.discountItem)
            helper.setText(R.id.tvValue, "-${it.discountMoney}")
        }
    }

}
