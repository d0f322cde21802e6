/*
 * Immutable data class holding three of Card's fields, all non-null, compared by value.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

    data class CardItem(
        /**
         * 预付卡号
         */
        val cardCode: String,
        /**
         * 余额
         */
        val remainAmount: String,
        /**
         * 该预付卡下的预付卡余额期更变状态是否成功
         */
        val stateSyncSuccess: Boolean
    )
