/*
 * Holds the seven order status values as lowercase single-word strings.
 */
package com.obmetia.cdflehu.base.constants

object OrderStatusConstants {
    const val ALL = "all"
    const val PREPAY = "prepay"
    const val DELIVERY = "delivery"
    const val RECEIVE = "receive"
    const val REFUND = "refund"
    const val FINISH = "finish"
    const val CLOSE = "close"
}
