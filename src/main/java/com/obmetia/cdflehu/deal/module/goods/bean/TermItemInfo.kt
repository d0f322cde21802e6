/*
 * Holds one goods entry as mutable, nullable fields: ID, small picture and selection flag.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class TermItemInfo(
    var goodsID: String?,
    var smallPic: String?,
    var isSelected: Boolean?
)
