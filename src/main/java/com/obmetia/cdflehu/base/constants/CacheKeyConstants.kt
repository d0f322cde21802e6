/*
 * Holds fixed string keys, nested in objects by area, so callers share one constant instead of
 * repeating the raw text. No two keys in the file have the same text.
 */
package com.obmetia.cdflehu.base.constants

object CacheKeyConstants {
    object USER {
        const val USER_SYSTEM_NOTIFICATION_STATUS = "system_notification_status"
    }

    object APP {
        const val SERVER_UUID = "app_server_uuid"
        const val HOME_CONFIG_CACHE = "home_config_cache"
        const val HOME_CONFIG_CACHE_BOTTOM_NAV = "home_config_cache_bottom_nav"
    }

    /**
     * Declares no keys yet.
     */
    object SHOP_GUIDE {
    }

    object DEAL {
        /**
         * 最后调用支付的订单id
         */
        const val DEAL_ORDER_LAST_PAY_ID = "order_last_pay_id"

        /**
         *  推送设置的支付成功引导弹框
         */
        const val PUSH_SETTING_PAY_SUCCESS_DIALOG = "push_setting_pay_success_dialog"

        /**
         * 订单详情——申请退款——推送设置提醒弹框
         */
        const val PUSH_SETTING_REFUND_DIALOG = "push_setting_refund_dialog"
    }
}
