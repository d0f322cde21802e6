package com.obmetia.cdflehu.user.module.password.bean

/**
 * 忘记密码-验证手机号请求体
 */
data class VerifyMobileCodeReq(
    val mobileCodeType: String?,
    val mobileNo: String?,
    val verificationCode: String?
)
