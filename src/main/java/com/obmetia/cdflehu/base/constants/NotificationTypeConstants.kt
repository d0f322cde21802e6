/*
 * Holds the string identifiers for notification kinds. Values are lowercase snake_case, so any
 * comparison must match that exact spelling.
 */
package com.obmetia.cdflehu.base.constants

object NotificationTypeConstants {
    // 系统通知
    const val NOTIFICATION_SYSTEM = "system"
    // 订单物流
    const val NOTIFICATION_ORDER_SHIPPING = "order_shipping"
    // 订单签收
    const val NOTIFICATION_ORDER_SIGN = "order_sign"
    // 退款审核通过
    const val NOTIFICATION_ORDER_REFUND_REVIEW_PASS = "order_refund_review_pass"
}
