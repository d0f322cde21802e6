/*
 * Nullable activity amount and name pair; the amount stays a string.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class PriceItem(val activityAmount: String?, val activityName: String?)
