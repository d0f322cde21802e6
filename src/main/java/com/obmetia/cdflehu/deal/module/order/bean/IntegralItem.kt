/*
 * Describes one integral option, whose selection flag and tip text can change.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class IntegralItem(
    val integralID: String?,
    val integralAmount: String?,
    val integralName: String?,
    var isSelected: Boolean?,
    var integralTip:String?
)
