package com.obmetia.cdflehu.user.module.password.bean

/**
 * 获取密码公钥响应包
 */
data class PublicKeyResp(
    val expiresAt: String?,
    val publicKey: String?
)
