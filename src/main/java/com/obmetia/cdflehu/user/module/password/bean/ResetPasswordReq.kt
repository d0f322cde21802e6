package com.obmetia.cdflehu.user.module.password.bean

/**
 * 忘记密码-重置密码请求体
 */
data class ResetPasswordReq(
    val bindKey: String?,
    val mobileNo: String?,
    val newPassword: String?
)
