/*
 * Identifies a parent goods entry by id, name and key; every field is nullable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class ParentGoodsItem(
    val goodsId: String?,
    val goodsName: String?,
    val key: String?,
    val leFoxID: Int?
)
