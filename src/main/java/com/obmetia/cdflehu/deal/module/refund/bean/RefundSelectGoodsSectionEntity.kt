/*
 * Wraps a goods entity as one row of a sectioned list, either a header with a title or a goods
 * item.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

import com.chad.library.adapter.base.entity.SectionEntity

class RefundSelectGoodsSectionEntity : SectionEntity<RefundSelectGoodsEntity> {

    constructor(isHeader: Boolean, header: String?) : super(isHeader, header)

    constructor(orderGoodsEntity: RefundSelectGoodsEntity) : super(orderGoodsEntity)

    /**
     * Sets t so that a header row also carries its goods entity.
     */
    constructor(isHeader: Boolean, header: String?, refundSelectGoodsEntity: RefundSelectGoodsEntity) : super(isHeader, header) {
        this.t = refundSelectGoodsEntity
    }
}
