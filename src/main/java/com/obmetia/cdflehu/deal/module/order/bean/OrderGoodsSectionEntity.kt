/*
 * Wraps OrderGoodsEntity in the adapter library's SectionEntity so that one list can mix header
 * rows with goods rows.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.chad.library.adapter.base.entity.SectionEntity

class OrderGoodsSectionEntity: SectionEntity<OrderGoodsEntity> {
    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)
    constructor(orderGoodsEntity: OrderGoodsEntity) : super(orderGoodsEntity)
    /**
     * Builds a header row that also carries a goods entity, which the other two constructors only
     * supply separately.
     */
    constructor(isHeader: Boolean, header: String?, orderGoodsEntity: OrderGoodsEntity) : super(isHeader, header) {
        t = orderGoodsEntity
    }
}
