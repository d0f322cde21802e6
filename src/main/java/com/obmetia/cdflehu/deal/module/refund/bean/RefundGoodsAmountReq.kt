package com.obmetia.cdflehu.deal.module.refund.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * orderId has no default and must be given; refundType starts at 0; orderFrom stays null unless
 * the caller sets it.
 */
@Parcelize
data class RefundGoodsAmountReq(
    val list: List<RefundGoodsIdList>? = null,
    val orderId: String?,
    var refundAmount: String? = null,
    var refundType: Int? = 0,
    var orderFrom: Int? = null
) : Parcelable
