/*
 * Holds integer codes for each kind of verification. Each value from 0 to 4 is used exactly once,
 * with 1 given to GIFT_CART_MOBILE.
 */
package com.obmetia.cdflehu.base.constants

object VerifyTypeConstants {
    // 手机一致性验证
    const val MOBILE_CHANGE = 0
    // 会员手机号验证
    const val CDF_MEMBER_MOBILE = 2
    // 账号注销验证
    const val ACCOUNT_REMOVE = 3
    // 绑定会员
    const val CDF_BEIJING_MOBILE = 4
    const val GIFT_CART_MOBILE = 1
}
