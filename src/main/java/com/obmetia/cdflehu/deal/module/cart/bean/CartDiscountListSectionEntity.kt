/*
 * Wraps one Discount in the adapter library's SectionEntity for a sectioned discount list.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.chad.library.adapter.base.entity.SectionEntity

class CartDiscountListSectionEntity(discount: Discount) : SectionEntity<Discount>(discount) {
}
