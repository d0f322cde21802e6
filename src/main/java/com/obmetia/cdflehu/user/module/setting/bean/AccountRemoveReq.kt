/*
 * Request body carrying a mobile number and a verification code, both nullable.
 */
package com.obmetia.cdflehu.user.module.setting.bean

data class AccountRemoveReq(
    /**
     *
     *手机号
     */
    val mobileNo: String?,
    /**
     * 验证码
     */
    val verificationCode: String?
)
