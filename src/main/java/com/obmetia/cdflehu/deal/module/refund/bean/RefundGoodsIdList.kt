/*
 * Pairs one merchantId with its goods ids; goodsList defaults to null, and @Parcelize makes
 * instances Parcelable.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RefundGoodsIdList(
    var goodsIdList: List<String>?,
    val merchantId: String?,
    var goodsList: List<GoodsListItem>? = null
) : Parcelable
