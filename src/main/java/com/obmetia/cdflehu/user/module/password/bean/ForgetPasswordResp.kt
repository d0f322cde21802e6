package com.obmetia.cdflehu.user.module.password.bean

/**
 * 忘记密码响应包
 */
data class ForgetPasswordResp(
    val accessToken: String?,
    val accessTokenExpiresAt: String?,
    val bindKey: String?
)
