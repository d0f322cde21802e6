/*
 * Holds nullable per-order action flags; only canCancel, canPay and showRefund are var, so callers
 * may change them later.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class OrderOperationInfoEntity(
    var canCancel        : Boolean?,
    val canCheckLogistics :Boolean?,
    val canConfirmReceipt :Boolean?,
    val canDelayReceipt :Boolean?,
    var canPay                :Boolean?,
    val guideRefund :Boolean?, val canRefund    :Boolean?,
    var showRefund :Boolean?,

    val canDrawLottery :Boolean?,

)
