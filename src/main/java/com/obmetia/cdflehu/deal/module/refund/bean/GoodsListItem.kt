/*
 * Holds one nullable key; @Parcelize generates the Parcelable code so it can go in a Bundle.
 */
package com.obmetia.cdflehu.deal.module.refund.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GoodsListItem(
    val key: String?
): Parcelable
