package com.obmetia.cdflehu.user.module.password.bean

/**
 * 更改登录密码请求包网络请求实体
 */
data class ChangePasswordReq(
    val newPassword: String?,
    val originalPassword: String?
)
